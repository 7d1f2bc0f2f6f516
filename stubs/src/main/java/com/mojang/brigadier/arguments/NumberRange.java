/*
 * Stand-in for the host's Brigadier: the range check the number argument types share.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Refuses a parsed number outside its bounds. */
final class NumberRange {

    private NumberRange() {}

    /** The value when min <= value <= max (no upper bound when max is null). */
    static <T extends Comparable<T>> T check(String kind, T value, T min, T max) throws CommandSyntaxException {
        if (value.compareTo(min) < 0) {
            throw new CommandSyntaxException(kind + " must not be less than " + min + ", found " + value);
        }
        if (max != null && value.compareTo(max) > 0) {
            throw new CommandSyntaxException(kind + " must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
