/*
 * Stand-in for the host's Brigadier: the fluent base of node builders.
 * It collects built children, a command, a requirement and a redirect, then builds a node.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Fluent builder of a command node; {@code T} is the concrete builder type. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> redirect;

    protected abstract T getThis();

    /** Builds a child node and adds it. */
    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    /** Adds a child node that is already built. */
    public T then(CommandNode<S> argument) {
        arguments.add(argument);
        return getThis();
    }

    /** Sets the command run when input ends at this node. */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Sets who may use this node. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** Makes further input continue with the target's children. */
    public T redirect(CommandNode<S> target) {
        this.redirect = target;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    /** Builds the node with its children. */
    public abstract CommandNode<S> build();

    /** Adds the collected children to {@code node}. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> argument : arguments) {
            node.addChild(argument);
        }
        return node;
    }
}
