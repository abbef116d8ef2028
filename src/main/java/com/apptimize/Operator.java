/*
 * Names for condition operators, parsed from text; any name that matches no constant becomes
 * INVALID.
 */
package com.apptimize;

/**
 * The operators a targeting {@link Condition} can apply.
 */
enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES_REGEX,
    NOT_MATCHES_REGEX,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    IN_VERSION_RANGE,
    IN,
    NOT_IN,
    INTERSECTS,
    AND,
    OR,
    NOT,
    IS_UNDEFINED,
    IS_DEFINED,
    IS_NULL,
    IS_NOT_NULL,
    HAS_KEY,
    MISSING_KEY,
    IS_VALID_OPERATOR,
    IS_INVALID_OPERATOR,
    INVALID;

    /**
     * Matches each constant's toString, which is the declared name here, exactly and
     * case-sensitively, so "equals" or null gives INVALID rather than an exception.
     */
    static Operator fromString(final String name) {
        for (final Operator operator : values()) {
            if (operator.toString().equals(name)) {
                return operator;
            }
        }
        return INVALID;
    }
}
