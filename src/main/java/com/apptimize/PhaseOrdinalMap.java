package com.apptimize;

/*package*/class PhaseOrdinalMap {
    

    static final int[] ordinalMap;

    static {
        ordinalMap = new int[Phase.values().length];

        try {
            ordinalMap[Phase.FOURTH.ordinal()] = 1;
        } catch (java.lang.NoSuchFieldError error) {
            // No such ordinal (shouldn't happen)
        }

        try {
            ordinalMap[Phase.THIRD.ordinal()] = 2;
        } catch (java.lang.NoSuchFieldError error) {
            // No such ordinal (shouldn't happen)
        }

        try {
            ordinalMap[Phase.FIRST.ordinal()] = 3;
        } catch (java.lang.NoSuchFieldError error) {
            // No such ordinal (shouldn't happen)
        }

    }
}
