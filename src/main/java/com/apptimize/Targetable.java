package com.apptimize;

import java.util.List;

/**
 * A part of the metadata that conditions select users for: its segment's conditions and its own audience's.
 */
public interface Targetable {

    List<Condition> getSegmentConditions();

    /**
     * Kept apart from the segment's conditions, so a caller can tell the two sets apart.
     */
    List<Condition> getAudienceConditions();
}
