/*
 * Base of the tests: the stand-in server boots the mod once per test class (each class runs in its
 * own JVM, since Fabric's events and NexusHooks are static) in a temporary game folder. The helpers
 * join players, run their commands and chat, tick the server and read what a player received.
 */
package dev.talveto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

public abstract class ModTest {

    @TempDir
    static Path gameDir;
    protected static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = Main.boot(gameDir);
    }

    @AfterAll
    static void shutDown() {
        server.stop();
    }

    /** The mod's data folder. */
    protected static Path data() {
        return gameDir.resolve("mods/talveto");
    }

    protected static ServerPlayer join(String name) {
        ServerPlayer p = server.join(name);
        server.tick();
        return p;
    }

    protected static ServerPlayer op(String name) {
        server.command(null, "op " + name);
        return join(name);
    }

    /** Runs the command as the player (null: the console) and gives the texts the player then received. */
    protected static List<String> run(ServerPlayer player, String command) {
        List<Component> inbox = player == null ? server.consoleMessages() : player.received();
        int before = inbox.size();
        server.command(player, command);
        return texts(inbox.subList(before, inbox.size()));
    }

    /** The last text the player received. */
    protected static String last(ServerPlayer player) {
        List<Component> inbox = player.received();
        return inbox.isEmpty() ? "" : inbox.get(inbox.size() - 1).getString();
    }

    protected static List<String> texts(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    protected static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** Replaces a settings file under the data folder and reloads the mod as a server owner would. */
    protected static void configure(String file, String text) throws IOException {
        Files.writeString(data().resolve(file), text, StandardCharsets.UTF_8);
        server.command(null, "talveto reload");
    }
}
