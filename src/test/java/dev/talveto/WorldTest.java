/*
 * World commands: /ptime with each time word, a number and an unknown word, /day and /night;
 * /weather with each kind and an unknown one, also for a non-op granted its node, /sun; /difficulty with each value and an unknown one.
 * Time and weather go through the server's own commands.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;

import org.junit.jupiter.api.Test;

class WorldTest extends ModTest {

    @Test
    void timeWords() {
        ServerPlayer ada = op("Ada");
        ServerLevel level = ada.level();
        // Map.of iterates in no fixed order, so each entry must hold alone; every word sets an
        // absolute time, NOON checks case-insensitive matching with a lower-cased echo, and 4321
        // shows a number is taken as the exact time.
        for (var e : Map.of("day", 1000L, "NOON", 6000L, "night", 13000L, "midnight", 18000L, "4321", 4321L).entrySet()) {
            assertEquals(List.of("[Nexus] 时间已设置为 " + e.getKey().toLowerCase() + "。"), run(ada, "/ptime " + e.getKey()));
            // The key is the failure message, naming which word set the wrong time.
            assertEquals(e.getValue(), level.getDayTime(), e.getKey());
        }
        // An unknown word such as dusk must leave the time as it was; its reply is not checked.
        long time = level.getDayTime();
        run(ada, "/ptime dusk");
        assertEquals(time, level.getDayTime());
        // /day and /night are shortcuts that give the same reply and times as /ptime day (1000)
        // and /ptime night (13000).
        assertEquals(List.of("[Nexus] 时间已设置为 day。"), run(ada, "/day"));
        assertEquals(1000L, level.getDayTime());
        assertEquals(List.of("[Nexus] 时间已设置为 night。"), run(ada, "/night"));
        assertEquals(13000L, level.getDayTime());
    }

    @Test
    void weatherKinds() {
        ServerPlayer bob = op("Bob");
        ServerLevel level = bob.level();
        run(bob, "/weather rain");
        // Rain alone must not bring thunder.
        assertTrue(level.isRaining() && !level.isThundering());
        assertEquals(List.of("[Nexus] 天气已设置为 sun。"), run(bob, "/weather sun"));
        assertFalse(level.isRaining());
        run(bob, "/weather thunder");
        assertTrue(level.isThundering());
        run(bob, "/weather clear");
        assertFalse(level.isRaining());
        // Upper-case STORM is echoed in lower case and turns thunder on, like thunder.
        assertEquals(List.of("[Nexus] 天气已设置为 storm。"), run(bob, "/weather STORM"));
        assertTrue(level.isThundering());
        // /sun replies with clear, while /weather sun replies with sun.
        assertEquals(List.of("[Nexus] 天气已设置为 clear。"), run(bob, "/sun"));
        assertFalse(level.isRaining());
        // snow acts as an unknown word: after clear it stays dry, and after the storm below
        // thunder is still on.
        run(bob, "/weather snow");
        assertFalse(level.isRaining());
        run(bob, "/weather storm");
        run(bob, "/weather snow");
        assertTrue(level.isThundering());
        ServerPlayer cal = join("Cal");
        // A non-op given this node through the perm command may then set weather just as an op
        // does.
        run(null, "perm user Cal add talveto.command.weather");
        assertEquals(List.of("[Nexus] 天气已设置为 sun。"), run(cal, "/weather sun"));
        assertFalse(level.isRaining());
    }

    @Test
    void difficultyValues() {
        ServerPlayer cy = op("Cy");
        Map<String, Difficulty> words = Map.ofEntries(Map.entry("peaceful", Difficulty.PEACEFUL),
                Map.entry("p", Difficulty.PEACEFUL), Map.entry("0", Difficulty.PEACEFUL), Map.entry("easy", Difficulty.EASY),
                Map.entry("e", Difficulty.EASY), Map.entry("1", Difficulty.EASY), Map.entry("normal", Difficulty.NORMAL),
                Map.entry("n", Difficulty.NORMAL), Map.entry("2", Difficulty.NORMAL), Map.entry("HARD", Difficulty.HARD),
                Map.entry("h", Difficulty.HARD), Map.entry("3", Difficulty.HARD));
        for (var e : words.entrySet()) {
            // Setting the opposite end first (easy before a hard word, hard otherwise) proves the
            // word changed the difficulty, e.g. p goes from hard to peaceful.
            run(cy, "/difficulty " + (e.getValue() == Difficulty.HARD ? "easy" : "hard"));
            // The reply uses the serialized name, so HARD, h and 3 all reply alike.
            assertEquals(List.of("[Nexus] 难度: " + e.getValue().getSerializedName()), run(cy, "/difficulty " + e.getKey()));
            assertEquals(e.getValue(), cy.level().getDifficulty(), e.getKey());
        }
        run(cy, "/difficulty normal");
        // Out-of-range 4 and unknown insane must both leave NORMAL in place.
        run(cy, "/difficulty 4");
        assertEquals(Difficulty.NORMAL, cy.level().getDifficulty());
        run(cy, "/difficulty insane");
        assertEquals(Difficulty.NORMAL, cy.level().getDifficulty());
    }
}
