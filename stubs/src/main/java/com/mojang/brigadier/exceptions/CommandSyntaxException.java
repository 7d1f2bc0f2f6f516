/*
 * Stand-in for the host's Brigadier: the error for bad command input.
 * It carries only a player-facing message.
 */
package com.mojang.brigadier.exceptions;

/** Thrown when a command cannot be parsed or refuses to run. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }
}
