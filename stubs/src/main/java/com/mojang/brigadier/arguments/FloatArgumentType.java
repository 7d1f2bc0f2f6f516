/*
 * Stand-in for the host's Brigadier: float arguments.
 * Reads one plain decimal word and checks it against a range.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A float within [min, max]. */
public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        String token = reader.readUnquotedWord();
        if (!token.matches(DoubleArgumentType.DECIMAL)) {
            throw new CommandSyntaxException("Invalid float '" + token + "'");
        }
        float value = Float.parseFloat(token);
        return NumberRange.check("Float", value, min, max);
    }
}
