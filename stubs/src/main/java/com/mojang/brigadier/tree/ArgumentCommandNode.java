/*
 * Stand-in for the host's Brigadier: an argument node.
 * Its type parses a value, stored in the context under the node's name.
 */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.function.Predicate;

/** A node matched by parsing an argument of type {@code T}. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command,
                               Predicate<S> requirement, CommandNode<S> redirect) {
        super(name, command, requirement, redirect);
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }
}
