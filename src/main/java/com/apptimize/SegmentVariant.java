package com.apptimize;

import java.util.List;

/**
 * A variant of a test segment: its id, name and index, the audience conditions on top of the segment's,
 * and the effects it applies.
 */
public class SegmentVariant {

    private final long id;
    private final String name;
    private final int index;
    private final List<Condition> audience;
    private final List<BuildFlags> effects;

    SegmentVariant(final long id, final String name, final int index, final List<Condition> audience,
                   final List<BuildFlags> effects) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.audience = audience;
        this.effects = effects;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public List<Condition> getAudience() {
        return audience;
    }

    public List<BuildFlags> getEffects() {
        return effects;
    }
}
