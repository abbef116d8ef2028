package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the user in one variant of each test: of the variants that pass the filters, the one with the
 * highest hash of app key, user and variant (so the same user keeps the same variant while the others stay).
 */
class FlatteningVisitor extends FilteringVisitor {
    final String appKey;
    final String userKey;
    private final List<Candidate> current = new ArrayList<Candidate>();

    FlatteningVisitor(String appKey, String userKey, VariantVisitor target) {
        super(target);
        this.appKey = appKey;
        this.userKey = userKey;
    }

    @Override
    public boolean collect(Candidate candidate) {
        if (!current.isEmpty() && !current.get(0).getTestId().equals(candidate.getTestId())) {
            flush();
        }
        if (passes(candidate)) {
            current.add(candidate);
        }
        return true;
    }

    @Override
    public void done() {
        flush();
        super.done();
    }

    private void flush() {
        Candidate chosen = null;
        long best = Long.MIN_VALUE;
        for (Candidate candidate : current) {
            final long weight = mix((appKey + "/" + userKey + "/" + candidate.getVariantId()).hashCode());
            if (chosen == null || weight > best) {
                chosen = candidate;
                best = weight;
            }
        }
        current.clear();
        if (chosen != null) {
            target.collect(chosen);
        }
    }

    // spreads close hash codes over the whole range (the 64-bit finalizer of MurmurHash3)
    private static long mix(long h) {
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return h;
    }
}
