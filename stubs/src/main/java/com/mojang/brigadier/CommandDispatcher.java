/*
 * Stand-in for the host's Brigadier: the command registry and runner.
 * It holds the command tree, walks it word by word over the input and runs the matched command.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registers commands and executes input strings against them. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the command under the root (merging with an existing one) and returns the node now in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        CommandNode<S> inTree = root.getChild(node.getName());
        return inTree instanceof LiteralCommandNode<S> literal ? literal : node;
    }

    /** Parses {@code input} (no leading slash) and runs the matched command, returning its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (!reader.canRead()) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
            node = matchChild(from, reader, source, arguments);
            if (reader.canRead()) {
                reader.skip(); // the single space after the token
            }
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** Finds the child of {@code parent} matching the token at the cursor and moves past it. */
    private CommandNode<S> matchChild(CommandNode<S> parent, StringReader reader, S source,
                                      Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedWord();
        CommandNode<S> literal = parent.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            return literal;
        }
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(argument.getName(), value);
                    return argument;
                }
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw firstError != null ? firstError : new CommandSyntaxException(UNKNOWN);
    }
}
