/*
 * Stand-in for the host's Brigadier: a cursor over the command input.
 * Argument types read their tokens from it.
 */
package com.mojang.brigadier;

/** Input string with a read cursor. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    /** The whole input. */
    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /** True while characters remain after the cursor. */
    public boolean canRead() {
        return cursor < string.length();
    }

    /** The character at the cursor. */
    public char peek() {
        return string.charAt(cursor);
    }

    /** Moves the cursor one character forward. */
    public void skip() {
        cursor++;
    }

    /** Reads up to (not including) the next space or the end of input. */
    public String readUnquotedWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** The input from the cursor to the end. */
    public String getRemaining() {
        return string.substring(cursor);
    }
}
