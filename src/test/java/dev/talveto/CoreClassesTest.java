/*
 * The mod's core classes as its modules use them: the TOML reader behind the language table and the
 * settings files (dotted keys, multi-line arrays, negative numbers, a broken file), placeholders in
 * replies, the JSON data files behind homes and warps, and places whose world is not loaded.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * All tests in this class share one booted server and data folder, so a settings file a test
 * rewrites stays rewritten for the tests after it unless that test puts it back.
 */
class CoreClassesTest extends ModTest {

    @Test
    void dottedLanguageKeysGiveFilledRepliesInTheChosenLanguage() throws IOException {
        ServerPlayer p = join("Cora");
        // With no name given, /sethome saves a home called "home", and the reply comes in the
        // default Chinese language table.
        assertEquals(List.of("[Nexus] 家 home 已保存。"), run(p, "/sethome"));
        try {
            // configure replaces the whole file with this single line before reloading, so the
            // language key is the only setting this file then holds.
            configure("core/general.toml", "language = \"en_us\"\n");
            assertEquals(List.of("[Nexus] Home base saved."), run(p, "/sethome base"));
        } finally {
            // Restoring zh_cn in finally keeps the Chinese replies that the other tests expect,
            // even when the English assertion fails.
            configure("core/general.toml", "language = \"zh_cn\"\n");
        }
    }

    @Test
    void settingsFilesReadArraysAndNegativesAndFallBackWhenBroken() throws IOException {
        ServerPlayer p = join("Eve");
        List<String> rules = run(p, "/rules");
        // Index 0 holds a line that comes before the numbered rules, so rule 5 sits at index 5 of
        // the six lines.
        assertEquals(6, rules.size());
        assertEquals("5. 听从管理员安排，有问题找 OP。", rules.get(5));

        // The array spans several lines, has a comment after one element and a trailing comma;
        // both words must still be read for the masking below to hold.
        configure("chat/chat.toml", "blocked-words = [\n  \"apple\", # fruit\n  \"pear\",\n]\n");
        server.chat(p, "apple and pear");
        // Each blocked word becomes three asterisks whatever its length: "apple" (5 letters) and
        // "pear" (4) both show as "***".
        assertTrue(last(p).endsWith(": *** and ***"), last(p));

        // With a negative warmup, /home takes effect at once, so the position check right after it
        // needs no ticks to see the player back at the spawn x of 0.5.
        configure("teleport/teleport.toml", "warmup-seconds = -1\n");
        run(p, "/sethome");
        server.move(p, 40.5, 64, 40.5, null);
        run(p, "/home");
        assertEquals(0.5, p.getX());

        configure("economy/economy.toml", "starting-balance = 5.0\n");
        // Finn joins after the change, so he starts with 5; a whole amount prints without
        // decimals.
        assertEquals(List.of("[Nexus] 余额: 5 G"), run(join("Finn"), "/balance"));
        // min-pay now holds a value that is not a number, and Gil starts with 1000 rather than 5,
        // so the whole file falls back to its defaults, not only the bad key.
        configure("economy/economy.toml", "starting-balance = 5.0\nmin-pay = oops\n");
        assertEquals(List.of("[Nexus] 余额: 1000 G"), run(join("Gil"), "/balance"));
    }

    @Test
    void homeIsWrittenToItsDataFileAndReadBack() throws IOException {
        ServerPlayer p = op("Gus");
        server.move(p, 10.5, 64, -20.5, null);
        run(p, "/sethome base");
        // The file maps each player's UUID string to that player's homes by name, each with a
        // world and coordinates.
        Path file = data().resolve("homes/data.json");
        JsonObject all = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        JsonObject base = all.getAsJsonObject(p.getUUID().toString()).getAsJsonObject("base");
        assertEquals("minecraft:overworld", base.get("world").getAsString());
        assertEquals(-20.5, base.get("z").getAsDouble());

        // Only x is edited; after the reload the teleport lands at 30.5 while keeping the stored z
        // of -20.5, so homes are read back from disk. Gus is an op because /talveto reload is
        // refused to other players.
        base.addProperty("x", 30.5);
        Files.writeString(file, all.toString());
        run(p, "/talveto reload");
        run(p, "/home base");
        assertEquals(30.5, p.getX());
        assertEquals(-20.5, p.getZ());
    }

    @Test
    void warpIntoAWorldThatIsNotLoadedDoesNotMoveThePlayer() throws IOException {
        ServerPlayer p = op("Hal");
        server.move(p, 100.5, 64, 100.5, null);
        run(p, "/setwarp far");
        run(p, "/setwarp hot");
        // Both warps were saved at (100.5, 64, 100.5) in the overworld; only their world fields
        // are then rewritten in the file.
        Path file = data().resolve("warps/warps.json");
        JsonObject warps = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        warps.getAsJsonObject("far").addProperty("world", "minecraft:nowhere");
        warps.getAsJsonObject("hot").addProperty("world", "minecraft:the_nether");
        Files.writeString(file, warps.toString());
        run(p, "/talveto reload");

        // Moving away first makes any teleport visible in the x check.
        server.move(p, 0.5, 64, 0.5, null);
        run(p, "/warp far");
        // "far" names a dimension the server does not have, so the player keeps x 0.5 and stays in
        // the overworld.
        assertEquals(0.5, p.getX());
        assertEquals("minecraft:overworld", p.level().dimension().identifier().toString());
        run(p, "/warp hot");
        // "hot" names the loaded nether, and the stored coordinates are used there unchanged.
        assertEquals(100.5, p.getX());
        assertEquals("minecraft:the_nether", p.level().dimension().identifier().toString());
    }
}
