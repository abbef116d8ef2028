/*
 * Holds one immutable experiment configuration and, through the static notifyEnrollmentChanges,
 * compares an old and a new configuration to fire listener callbacks. That method takes each
 * config's ids, looks up their candidates in that config's own experiment state, and reports every
 * unenrollment with a reason before it reports any enrollment. Enrollment is reported only for
 * tests that are new or whose variant changed. The instance queries read the snapshot's data and
 * return empty results when that data is not an ExperimentData.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances never change after construction, because every collection is copied into an
 * unmodifiable wrapper.
 */
public class ExperimentConfig {
    /**
     * @param oldConfig unenrolls you from things in this config
     * @param newConfig enrolls you in things in this config
     * @param experimentListener the impl of 'enroll' and 'unenroll'
     */
    public static void notifyEnrollmentChanges(final ExperimentConfig oldConfig,
                                               final ExperimentConfig newConfig,
                                               final ExperimentListener experimentListener) {
        final Set<Long> previousIds = new HashSet<Long>();
        // A null oldConfig counts as empty, so each candidate in the new config is reported as a
        // fresh enrollment.
        if (oldConfig != null) previousIds.addAll(oldConfig.getIds());

        final Set<Long> newIds = new HashSet<Long>();
        final Set<Long> newCandidateIds = new HashSet<Long>();
        final Set<Long> allIds = new HashSet<Long>();

        if (newConfig != null) {
            newIds.addAll(newConfig.getIds());

            final ExperimentData experimentState = newConfig.getExperimentState();
            // allIds holds the test id of every candidate in the new state, so a previous test
            // that is missing from it is treated as stopped.
            if (experimentState != null) for (final Candidate candidate : experimentState.getCandidates()) allIds.add(candidate.getTestId());
        }

        new HashSet<Long>(previousIds).removeAll(newIds);

        final Set<String> winningNames = newConfig != null ? newConfig.getWinningNames() : new HashSet<String>();
        // Each config's candidates are looked up in that config's own experiment state, not in the
        // other config's state.
        final List<Candidate> previousCandidates = oldConfig != null ? oldConfig.getVariantsForIds(previousIds) : new ArrayList<Candidate>();
        final List<Candidate> newCandidates = newConfig != null ? newConfig.getVariantsForIds(newIds) : new ArrayList<Candidate>();
        for (Candidate c : newCandidates) newCandidateIds.add(c.getTestId());

        final Set<Long> changedIds = new HashSet<Long>();
        final Set<Long> reindexedIds = new HashSet<Long>();

        for (Candidate previous : previousCandidates) {
            reindexedIds.add(previous.getTestId());

            // Branch order matters: the winner check comes first, so a test whose segment has a
            // pending variant is reported as EXPERIMENT_WINNER_SELECTED even if it has also left
            // the new state.
            if (winningNames.contains(previous.getSegmentName())) {
                experimentListener.onUnenrolled(previous, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!allIds.contains(previous.getTestId())) {
                experimentListener.onUnenrolled(previous, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (newCandidateIds.contains(previous.getTestId()) && newIds.contains(previous.getVariantId())) {
                // the same variant is still assigned, nothing to unenroll
            } else if (newCandidateIds.contains(previous.getTestId())) {
                // For example, if test 5 was on variant 10 and 10 is not in newIds while test 5
                // still has a new candidate, the listener gets VARIANT_CHANGED and 5 is added to
                // changedIds so it is enrolled again below.
                experimentListener.onUnenrolled(previous, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                changedIds.add(previous.getTestId());
            } else {
                // The test still exists in the new state, but this config has no new candidate for
                // it.
                experimentListener.onUnenrolled(previous, Apptimize.UnenrollmentReason.OTHER);
            }
        }

        final Set<Long> allTestIdsInOldConfig = new HashSet<Long>();
        for (Candidate each : previousCandidates) allTestIdsInOldConfig.add(each.getTestId());

        for (Candidate next : newCandidates) {
            // Tests present in both configs with an unchanged variant get no callback, so each
            // change is reported once.
            if (!allTestIdsInOldConfig.contains(next.getTestId()) || changedIds.contains(next.getTestId())){
                experimentListener.onEnrolled(next);
            }
        }
    }

    private final List<ConfigEntry> experiments;

    private final ExperimentContext snapshot;
    private final Map<String, KeyedVariable> variantsByName;
    private final Map<String, KeyedVariable> pendingVariants;
    private final Set<String> names;
    private final Set<Long> ids;
    private final Map<String, Long> variantIdsByName;

    /**
     * Arguments are copied, so later changes the caller makes to its collections never reach this
     * config.
     */
    public ExperimentConfig(
            final ExperimentContext snapshot,
            final Map<String, KeyedVariable> variantsByName,
            final Map<String, KeyedVariable> pendingVariants,
            final Map<String, Long> variantIdsByName,
            final Set<Long> ids,
            final Set<String> names,
            final List<ConfigEntry> experiments) {
        this.snapshot = snapshot;
        this.variantsByName = Collections.unmodifiableMap(new HashMap<String, KeyedVariable>(variantsByName));
        this.pendingVariants = Collections.unmodifiableMap(new HashMap<String, KeyedVariable>(pendingVariants));
        this.variantIdsByName = Collections.unmodifiableMap(new HashMap<String, Long>(variantIdsByName));
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
        this.names = Collections.unmodifiableSet(new HashSet<String>(names));
        this.experiments = Collections.unmodifiableList(new ArrayList<ConfigEntry>(experiments));
        Diagnostics.record(strings[0], this.experiments);

        // A null snapshot or a null collection argument ends construction with a
        // NullPointerException.
        if (snapshot == null || variantsByName == null || pendingVariants == null
        || variantIdsByName == null || ids == null || names == null) throw new NullPointerException();
    }

    /**
     * Returns null when there is no snapshot or its data is some other StateNode type, and callers
     * treat null as no state.
     */
    public ExperimentData getExperimentState() {
        final ExperimentContext snapshot = getSnapshot();
        if (snapshot == null) return null;

        final StateNode metaData = snapshot.getData();
        if (!(metaData instanceof ExperimentData)) return null;

        return (ExperimentData) metaData;
    }

    /**
     * Adds one candidate per id, in the set's iteration order, and returns an empty list when
     * there is no experiment state.
     */
    public List<Candidate> getVariantsForIds(final Set<Long> ids) {
        final List<Candidate> candidates = new ArrayList<Candidate>();

        final ExperimentData metaData = getExperimentState();
        if (metaData == null) return candidates;

        for (final long id : ids) {
            candidates.add(metaData.getCandidate(id));
        }
        return candidates;
    }

    /**
     * Collects the name of each segment that has at least one variant equal to a pending variant.
     * Segments with a null variant list are skipped, and break stops at the first match in each
     * segment.
     */
    public Set<String> getWinningNames() {
        final Set<String> winningNames = new HashSet<String>();

        final ExperimentData metaData = getExperimentState();
        if (metaData == null) return winningNames;

        final Collection<KeyedVariable> pending = getPendingVariants().values();
        for (final Segment segment : metaData.getSegments()) {
            if (segment.getVariants() != null) for (final SegmentVariant variant : segment.getVariants()) {
                if (pending.contains(variant)) {
                    winningNames.add(segment.getName());
                    break;
                }
            }
        }
        return winningNames;
    }

    /**
     * Each call records a diagnostic mark before it returns the unmodifiable list.
     */
    public List<ConfigEntry> getExperiments() {
        Diagnostics.mark(strings[1]);
        return experiments;
    }

    public ExperimentContext getSnapshot() {
        return snapshot;
    }


    /**
     * This getter and the ones below return the unmodifiable copies made in the constructor.
     */
    public Map<String, KeyedVariable> getVariantsByName() {
        return variantsByName;
    }

    public Map<String, KeyedVariable> getPendingVariants() {
        return pendingVariants;
    }

    public Set<String> getNames() {
        return names;
    }

    public Map<String, Long> getVariantIdsByName() {
        return variantIdsByName;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public static final String simpleName = ExperimentConfig.class.getSimpleName();
    /**
     * These labels are decoded once, when the class loads, and are passed to Diagnostics in the
     * constructor and in getExperiments.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
    };

    // Strings are stored XOR-encoded and decoded when the class loads.
    private static String decode(final String encoded) {
        // The key repeats every five characters, so the character at index 7 is XORed with key[2].
        final int[] key = {98, 106, 54, 127, 127};
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
        }
        return new String(chars).intern();
    }
}
