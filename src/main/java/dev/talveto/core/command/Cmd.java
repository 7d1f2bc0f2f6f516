/*
 * Static helpers that keep Brigadier command code short. They build literals, check permission
 * nodes through the NexusAPI permission service, read typed arguments from the context, and send
 * localized feedback. Feedback goes through Lang, so keys get the prefix and placeholder
 * substitution. The helpers return the int Brigadier expects: ok and text return 1, fail returns
 * 0.
 */
package dev.talveto.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.talveto.api.NexusAPI;
import dev.talveto.core.mc.Players;
import dev.talveto.core.text.Lang;
import dev.talveto.core.text.Texts;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * 命令小工具（Brigadier）。统一 "builder + 权限节点 + 语言消息" 写法。
 */
public final class Cmd {

    private Cmd() {}

    public static LiteralArgumentBuilder<CommandSourceStack> lit(String name) {
        return Commands.literal(name);
    }

    /**
     * The node string is passed unchanged to the permissions service, and the answer comes
     * entirely from that service.
     */
    public static boolean check(CommandSourceStack src, String node) {
        return NexusAPI.get().permissions().has(src, node);
    }

    /**
     * kv is passed to Lang.line for placeholder substitution, and the message is sent as success
     * feedback to the command source.
     */
    public static int ok(CommandContext<CommandSourceStack> ctx, String key, String... kv) {
        Players.send(ctx.getSource(), lang().line(key, kv));
        return 1;
    }

    /**
     * It returns 0 so Brigadier counts the command as unsuccessful, and the message goes out
     * through sendFailure instead of success feedback.
     */
    public static int fail(CommandContext<CommandSourceStack> ctx, String key, String... kv) {
        Players.fail(ctx.getSource(), lang().line(key, kv));
        return 0;
    }

    /**
     * The string is rendered with Texts directly and skips Lang, so it gets no prefix and no
     * placeholder substitution.
     */
    public static int text(CommandContext<CommandSourceStack> ctx, String colored) {
        Players.send(ctx.getSource(), Texts.of(colored));
        return 1;
    }

    /**
     * It throws CommandSyntaxException when the source is not a player, for example the console,
     * and Brigadier reports that as a command error.
     */
    public static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().getPlayerOrException();
    }

    public static ServerPlayer playerArg(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        return EntityArgument.getPlayer(ctx, name);
    }

    public static String word(CommandContext<CommandSourceStack> ctx, String name) {
        return StringArgumentType.getString(ctx, name);
    }

    public static int integer(CommandContext<CommandSourceStack> ctx, String name) {
        return IntegerArgumentType.getInteger(ctx, name);
    }

    /**
     * The engine is looked up on every call rather than cached, so the engine must be available
     * before any command that sends feedback runs.
     */
    public static Lang lang() {
        return NexusAPI.requireEngine().lang();
    }
}
