/*
 * Stand-in for the host's Brigadier: double arguments.
 * Reads one plain decimal word and checks its lower bound.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A double no smaller than min. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    /** Plain decimal notation only (no NaN, Infinity, exponents or suffixes). */
    static final String DECIMAL = "[-+]?(\\d+\\.?\\d*|\\.\\d+)";

    private final double min;

    private DoubleArgumentType(double min) {
        this.min = min;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        String token = reader.readUnquotedWord();
        if (!token.matches(DECIMAL)) {
            throw new CommandSyntaxException("Invalid double '" + token + "'");
        }
        double value = Double.parseDouble(token);
        return NumberRange.check("Double", value, min, null);
    }
}
