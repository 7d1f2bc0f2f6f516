/*
 * Appends timestamped lines to per-day text files under the logging folder, one file per kind:
 * chat, commands and economy. Callers use the three public methods, and each one checks the master
 * switch and its own flag from logging.toml, then passes the line to write, which picks today's
 * file and appends to it. Nothing is written until load has set the folder.
 */
package dev.talveto.modules.logging;

import com.mojang.brigadier.CommandDispatcher;

import dev.talveto.core.config.SimpleToml;
import dev.talveto.core.module.NexusModule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;

/**
 * 按天分文件写日志。
 * 聊天、命令、经济事件通过公开方法记录。
 */
public final class LoggingModule implements NexusModule {

    /**
     * Null before load, and write returns early while it is.
     */
    private Path dir;
    private boolean enabled = true;
    private boolean logChat = true;
    private boolean logCommands = true;
    private boolean logEconomy = true;

    @Override public String id() { return "logging"; }

    @Override
    public void load(Path root) {
        SimpleToml toml = SimpleToml.loadOrCreate(root.resolve("logging/logging.toml"),
                "enabled = true\n"
                        + "log-chat = true\n"
                        + "log-commands = true\n"
                        + "log-economy = true\n"
                        + "# 日志写在 logging/ 目录，按日期切分\n");
        this.enabled = toml.getBool("enabled", true);
        this.logChat = toml.getBool("log-chat", true);
        this.logCommands = toml.getBool("log-commands", true);
        this.logEconomy = toml.getBool("log-economy", true);
        this.dir = root.resolve("logging");
    }

    /**
     * Every line goes to disk as soon as it is logged, so there is nothing left to flush.
     */
    @Override public void save() { /* nothing to persist */ }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext ctx) {
        // no commands
    }

    /** 记录玩家聊天。 */
    public void chat(String player, String message) {
        // Lines take the form name: text in that day's chat file.
        if (enabled && logChat) write("chat", player + ": " + message);
    }

    /** 记录命令执行。 */
    public void command(String player, String command) {
        if (enabled && logCommands) write("commands", player + " issued " + command);
    }

    /** 记录经济交易。 */
    public void economy(String line) {
        if (enabled && logEconomy) write("economy", line);
    }

    private void write(String kind, String line) {
        if (dir == null) return;
        try {
            // LocalDate.toString gives ISO yyyy-MM-dd, so each kind moves to a new file at local
            // midnight, named like commands-yyyy-MM-dd.log.
            Path file = dir.resolve(kind + "-" + LocalDate.now() + ".log");
            // Called on every write, so a deleted folder is created again; it does nothing if the
            // folder exists.
            Files.createDirectories(dir);
            String stamp = DateTimeFormatter.ofPattern("HH:mm:ss")
                    .format(LocalDateTime.now());
            // CREATE with APPEND starts a new file or adds to the end of the existing one; I/O
            // errors are swallowed, so a failed write is dropped without reaching the caller.
            Files.writeString(file, "[" + stamp + "] " + line + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException ignored) { }
    }
}
