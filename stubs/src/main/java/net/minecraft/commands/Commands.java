/*
 * Stand-in for the host's Minecraft command manager: the dispatcher, the builders mods use, and the
 * vanilla commands op, deop, time, weather and stop, each for the console or ops, printing its
 * result as the game does. A command's syntax error reaches the source as failure feedback.
 */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;

/** The server's commands. */
public final class Commands {

    /** Which kind of server commands are registered for. */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(MinecraftServer server) {
        // Only whole tick counts and the four named times are accepted here, whereas the game's
        // time argument also reads values with a d, s or t suffix.
        LiteralArgumentBuilder<CommandSourceStack> time = literal("time").requires(Commands::consoleOrOp);
        var set = literal("set");
        for (var e : Map.of("day", 1000, "noon", 6000, "night", 13000, "midnight", 18000).entrySet()) {
            set.then(literal(e.getKey()).executes(c -> setTime(c.getSource(), e.getValue())));
        }
        set.then(argument("time", IntegerArgumentType.integer(0))
                .executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        dispatcher.register(time.then(set));

        var weather = literal("weather").requires(Commands::consoleOrOp);
        for (MinecraftServer.Weather w : MinecraftServer.Weather.values()) {
            String name = w.name().toLowerCase();
            weather.then(literal(name).executes(c -> {
                server.setWeather(w);
                c.getSource().sendSuccess(() -> Component.literal("Set the weather to " + name), true);
                return 1;
            }));
        }
        dispatcher.register(weather);

        // Any word is opped under its offline id, whether or not that player exists, whereas the
        // game resolves the name to a real profile and refuses unknown names.
        dispatcher.register(literal("op").requires(Commands::consoleOrOp)
                .then(argument("targets", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "targets");
                    server.getPlayerList().op(new NameAndId(NameAndId.offlineId(name), name));
                    c.getSource().sendSuccess(() -> Component.literal("Made " + name + " a server operator"), true);
                    return 1;
                })));
        dispatcher.register(literal("deop").requires(Commands::consoleOrOp)
                .then(argument("targets", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "targets");
                    server.getPlayerList().deop(name);
                    c.getSource().sendSuccess(() -> Component.literal("Made " + name + " no longer a server operator"), true);
                    return 1;
                })));
        dispatcher.register(literal("stop").requires(Commands::consoleOrOp).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
            server.halt();
            return 1;
        }));
    }

    /**
     * Here any op passes, and the console always does, whereas the game checks each command
     * against its own permission level.
     */
    private static boolean consoleOrOp(CommandSourceStack s) {
        return s.getPlayer() == null || s.getServer().getPlayerList().isOp(s.getPlayer().nameAndId());
    }

    private static int setTime(CommandSourceStack source, int ticks) {
        source.getServer().setDayTime(ticks);
        source.sendSuccess(() -> Component.literal("Set the time to " + ticks), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, with or without its leading slash. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
