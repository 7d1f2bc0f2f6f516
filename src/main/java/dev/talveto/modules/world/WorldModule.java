/*
 * Registers commands for time, weather and difficulty, each behind its own permission node checked
 * through Cmd.check. Time and weather commands turn their argument into a vanilla command string
 * and run it through Players.console, while difficulty is set directly on the server. The enabled
 * flag is set in load and only read in registerCommands, so load must run first for a disabled
 * config to suppress all six commands.
 */
package dev.talveto.modules.world;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import dev.talveto.core.command.Cmd;
import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.mc.Players;
import dev.talveto.core.module.NexusModule;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.Difficulty;

/**
 * 世界模块：时间/天气/难度。
 * 时间与天气通过委托给服务器本身的命令（/time、/weather）实现。
 */
public final class WorldModule implements NexusModule {

    private boolean enabled = true;

    @Override
    public String id() { return "world"; }

    @Override
    public void load(Path root) {
        SimpleToml c = SimpleToml.loadOrCreate(root.resolve("world/world.toml"),
                """
                enabled = true
                """);
        enabled = c.getBool("enabled", true);
    }

    @Override
    public void save() {}

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        if (!enabled) return;

        dispatcher.register(Commands.literal("ptime")
                .requires(s -> Cmd.check(s, "talveto.command.time"))
                .then(Commands.argument("value", StringArgumentType.word())
                        .executes(c -> {
                            // Locale.ROOT keeps lower-casing independent of the server's default
                            // locale, so "NIGHT" becomes "night" on any host.
                            String v = StringArgumentType.getString(c, "value").toLowerCase(Locale.ROOT);
                            // The four named values map to themselves and any other word passes
                            // through, so "/ptime 6000" runs "time set 6000" and the vanilla time
                            // command decides whether it is valid.
                            String arg = switch (v) {
                                case "day" -> "day";
                                case "noon" -> "noon";
                                case "night" -> "night";
                                case "midnight" -> "midnight";
                                default -> v;
                            };
                            Players.console(c.getSource().getServer(), "time set " + arg);
                            // The reply echoes the lowered input v.
                            return Cmd.ok(c, "world.time", "time", v);
                        })));

        // /day and /night are fixed shortcuts sharing the time permission and reply key.
        dispatcher.register(Commands.literal("day").requires(s -> Cmd.check(s, "talveto.command.time"))
                .executes(c -> {
                    Players.console(c.getSource().getServer(), "time set day");
                    return Cmd.ok(c, "world.time", "time", "day");
                }));
        dispatcher.register(Commands.literal("night").requires(s -> Cmd.check(s, "talveto.command.time"))
                .executes(c -> {
                    Players.console(c.getSource().getServer(), "time set night");
                    return Cmd.ok(c, "world.time", "time", "night");
                }));

        dispatcher.register(overriding(dispatcher, Commands.literal("weather")
                .requires(s -> Cmd.check(s, "talveto.command.weather"))
                .then(Commands.argument("kind", StringArgumentType.word())
                        .executes(c -> {
                            String k = StringArgumentType.getString(c, "kind").toLowerCase(Locale.ROOT);
                            // Aliases collapse onto the three vanilla names: "sun" runs "weather
                            // clear" and "storm" runs "weather thunder"; any other word yields
                            // null.
                            String vanilla = switch (k) {
                                case "clear", "sun" -> "clear";
                                case "rain" -> "rain";
                                case "thunder", "storm" -> "thunder";
                                default -> null;
                            };
                            // Unknown kinds fail before any console command runs, reporting the
                            // rejected word under the same world.weather key.
                            if (vanilla == null) return Cmd.fail(c, "world.weather", "weather", k);
                            Players.console(c.getSource().getServer(), "weather " + vanilla);
                            // The reply uses the word the player typed, so "/weather storm"
                            // reports "storm".
                            return Cmd.ok(c, "world.weather", "weather", k);
                        }))));

        dispatcher.register(Commands.literal("sun").requires(s -> Cmd.check(s, "talveto.command.weather"))
                .executes(c -> {
                    Players.console(c.getSource().getServer(), "weather clear");
                    return Cmd.ok(c, "world.weather", "weather", "clear");
                }));

        dispatcher.register(overriding(dispatcher, Commands.literal("difficulty")
                .requires(s -> Cmd.check(s, "talveto.command.difficulty"))
                .then(Commands.argument("value", StringArgumentType.word())
                        .executes(c -> {
                            String v = StringArgumentType.getString(c, "value").toLowerCase(Locale.ROOT);
                            // Each level accepts its name, first letter or number, so "H", "hard"
                            // and "3" all select HARD after lower-casing.
                            Difficulty d = switch (v) {
                                case "peaceful", "p", "0" -> Difficulty.PEACEFUL;
                                case "easy", "e", "1" -> Difficulty.EASY;
                                case "normal", "n", "2" -> Difficulty.NORMAL;
                                case "hard", "h", "3" -> Difficulty.HARD;
                                default -> null;
                            };
                            if (d == null) return Cmd.fail(c, "world.difficulty", "value", v);
                            // The difficulty is applied with the forced flag set, and the reply
                            // uses the serialized name, so "/difficulty 3" reports "hard".
                            c.getSource().getServer().setDifficulty(d, true);
                            return Cmd.ok(c, "world.difficulty", "value", d.getSerializedName());
                        }))));
    }

    /**
     * A node registered over the server's own command of the same name keeps that command's
     * requirement, so the built-in node is taken out first and its subcommands are kept under this
     * one; the permission node then decides who may use it, and "weather clear" still reaches the
     * server's command.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> overriding(
            CommandDispatcher<CommandSourceStack> dispatcher, LiteralArgumentBuilder<CommandSourceStack> command) {
        CommandNode<CommandSourceStack> builtIn = dispatcher.getRoot().getChild(command.getLiteral());
        if (builtIn != null) {
            dispatcher.getRoot().getChildren().remove(builtIn);
            builtIn.getChildren().forEach(command::then);
        }
        return command;
    }
}
