/*
 * Stand-in for the host's Brigadier: the command callback.
 * A command runs against a parsed context and returns an int result.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Action run when a command node is executed. */
@FunctionalInterface
public interface Command<S> {
    /** Runs the command and returns its result. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
