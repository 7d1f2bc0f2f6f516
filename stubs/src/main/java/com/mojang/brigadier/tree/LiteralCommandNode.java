/*
 * Stand-in for the host's Brigadier: a fixed-word node.
 * It matches when the next input word equals its name.
 */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

/** A node matched by its literal name. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }

    public String getLiteral() {
        return getName();
    }
}
