/*
 * Stand-in for the host's Brigadier: the root of the command tree.
 * It has an empty name, no command and is usable by every source.
 */
package com.mojang.brigadier.tree;

/** The tree root; top-level commands are its children. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true, null);
    }
}
