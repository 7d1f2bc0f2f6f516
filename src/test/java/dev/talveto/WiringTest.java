/*
 * The parts the engine joins: command aliases run their target's command behind the target's
 * permission, a death gives a /back location, chatting keeps a player from being flagged AFK, and
 * chat lines and balance changes reach that day's log files.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talveto.api.NexusAPI;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class WiringTest extends ModTest {

    @Test
    void aliasesRunTheirTargetBehindItsPermission() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        assertEquals(List.of("[Nexus] 余额: 1000 G"), run(alice, "/bal"));
        run(alice, "/tpa Bob");
        assertTrue(run(bob, "/tpyes").contains("[Nexus] 请求已接受。"));
        assertEquals(List.of("Unknown or incomplete command"), run(bob, "/p user Bob group admin"));
        assertEquals("default", NexusAPI.get().permissions().primaryGroup(bob.getUUID()));
    }

    @Test
    void backReturnsToWhereThePlayerDied() {
        ServerPlayer dave = op("Dave");
        server.move(dave, 100.5, 64, 100.5, null);
        run(dave, "/suicide");
        assertEquals(0.5, dave.getX());
        run(dave, "/back");
        assertEquals(100.5, dave.getX());
        assertEquals(100.5, dave.getZ());
    }

    @Test
    void chattingKeepsAPlayerActive() throws Exception {
        configure("afk/afk.toml", "enabled = true\nidle-seconds = 1\nbroadcast = true\n");
        ServerPlayer eve = join("Eve");
        Thread.sleep(800);
        server.chat(eve, "still here");
        Thread.sleep(800);
        tick(1);
        assertFalse(last(eve).contains("Eve 现在离开了"));
        Thread.sleep(700);
        tick(1);
        assertEquals("[Nexus] Eve 现在离开了。", last(eve));
    }

    @Test
    void chatAndPaymentsReachTodaysLogs() throws Exception {
        ServerPlayer frank = join("Frank");
        join("Gina");
        server.chat(frank, "hello log");
        run(frank, "/pay Gina 5");
        String day = LocalDate.now().toString();
        assertTrue(Files.readString(data().resolve("logging/chat-" + day + ".log")).contains("Frank: hello log"));
        String economy = Files.readString(data().resolve("logging/economy-" + day + ".log"));
        assertTrue(economy.contains("Frank: 995 G") && economy.contains("Gina: 1005 G"), economy);
    }
}
