/*
 * Stand-in for the host's Brigadier: the contract of an argument type.
 * A type reads one token at the reader's cursor and turns it into a value.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses a command argument of type {@code T}. */
public interface ArgumentType<T> {
    /** Reads a token from the cursor (normally up to the next space) and returns its value. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
