/*
 * The core: /talveto reload (and /nc) rereading the files, /talveto help, the addons listed under
 * "talveto:addon" (one that throws does not stop the next), NexusAPI for other mods, the
 * NexusHooks listeners, and the tick scheduler's timing, order and cancelling.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talveto.api.NexusAPI;
import dev.talveto.api.addon.NexusAddon;
import dev.talveto.api.hook.NexusHooks;
import dev.talveto.api.schedule.SchedulerService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class CoreTest extends ModTest {

    /**
     * Throws from its ready callback; addonsRunAfterStartEvenWhenOneThrows depends on
     * RecordingAddon still receiving the API despite this failure.
     */
    public static class FailingAddon implements NexusAddon {
        @Override
        public void onNexusReady(NexusAPI api) {
            throw new IllegalStateException("addon failure");
        }
    }

    public static class RecordingAddon implements NexusAddon {
        /**
         * The fields are static because the mod creates the addon instance itself, so the test
         * reads what was recorded without holding that instance.
         */
        static NexusAPI api;
        static boolean ready;

        @Override
        public void onNexusReady(NexusAPI api) {
            RecordingAddon.api = api;
            // Records whether the API already reports itself ready while the callback runs.
            ready = NexusAPI.isReady();
        }
    }

    @Test
    void reloadRereadsTheFiles() throws Exception {
        ServerPlayer op = op("Rolf");
        String eco = Files.readString(data().resolve("economy/economy.toml"));
        // The currency symbol is swapped in the file text without configure, so the reload under
        // test is the one issued through the /nc alias.
        Files.writeString(data().resolve("economy/economy.toml"), eco.replace("\"G\"", "\"$\""));
        assertEquals(List.of("[Nexus] 配置已重载。"), run(op, "/nc reload"));
        assertEquals(List.of("[Nexus] 余额: 1000 $"), run(op, "/balance"));
        // After the reload, the permissions service still maps the op's UUID to the name Rolf.
        assertEquals("Rolf", NexusAPI.requireEngine().permissions().lastName(op.getUUID()));
        // The original text is restored and reloaded through /talveto, so both command names get
        // checked.
        Files.writeString(data().resolve("economy/economy.toml"), eco);
        assertEquals(List.of("[Nexus] 配置已重载。"), run(op, "/talveto reload"));
        assertEquals(List.of("[Nexus] 余额: 1000 G"), run(op, "/balance"));
        // A player without the permission gets the generic unknown-command reply, the same as for
        // a command that does not exist.
        assertEquals(List.of("Unknown or incomplete command"), run(join("Ria"), "/talveto reload"));
    }

    @Test
    void helpListsTheCommands() {
        assertEquals(List.of("TalveTo 常用命令:", "/spawn /home /sethome /tpa /back /rtp /warp /kit starter",
                "/balance /pay /claim /rules /msg /afk", "管理: /setspawn /setwarp /gamemode /ban /mute /eco /perm"),
                run(join("Hedy"), "/talveto help"));
    }

    @Test
    void addonsRunAfterStartEvenWhenOneThrows() {
        // The addon was handed the very instance that NexusAPI.get returns.
        assertSame(NexusAPI.get(), RecordingAddon.api);
        assertTrue(RecordingAddon.ready);
    }

    @Test
    void apiGivesTheServicesTheCommandsUse() {
        ServerPlayer p = join("Abel");
        NexusAPI api = NexusAPI.get();
        assertTrue(NexusAPI.isReady());
        api.economy().deposit(p.getUUID(), 25, "test");
        // The API deposit shows up in the command's output: 1000 + 25 = 1025.
        assertEquals(List.of("[Nexus] 余额: 1025 G"), run(p, "/balance"));
        // Granting this one node lets a non-op player use /setwarp.
        api.permissions().addUserPermission(p.getUUID(), "talveto.command.setwarp");
        assertEquals(List.of("[Nexus] 传送点 abel 已设置。"), run(p, "/setwarp abel"));
        assertTrue(api.warps().get("abel").isPresent());
    }

    @Test
    void hooksSeeJoinQuitTeleportChatClaimAndBalance() {
        List<String> seen = new ArrayList<>();
        NexusHooks h = NexusHooks.INSTANCE;
        // Every listener filters by name because all joins, chats and teleports on the server
        // reach it.
        h.onJoin(p -> { if (p.getScoreboardName().equals("Hugo")) seen.add("join"); });
        h.onQuit(p -> { if (p.getScoreboardName().equals("Hugo")) seen.add("quit"); });
        // Returning false vetoes the teleport, so Vera's /tp to Hugo below leaves her at 40.5.
        h.beforeTeleport((p, from, to, type) -> !p.getScoreboardName().equals("Vera"));
        h.afterTeleport((p, from, to, type) -> {
            // Hugo's /tp to Vera ends at x 40.5, which is logged as "after tp 40".
            if (p.getScoreboardName().equals("Hugo")) seen.add("after " + type + " " + (int) to.x);
            return true;
        });
        h.onChat((p, msg, out) -> {
            if (!p.getScoreboardName().equals("Hugo")) return true;
            // The listener rewrites the outgoing text through the buffer and returns false for
            // "veto", so Vera gets exactly one new line, ending in "HELLO".
            out.replace(0, out.length(), msg.toUpperCase());
            return !msg.equals("veto");
        });
        h.onClaim((p, action, loc) -> { if (p.getScoreboardName().equals("Hugo")) seen.add("claim " + action); });
        ServerPlayer hugo = join("Hugo");
        // This listener needs Hugo's UUID, so it can only be registered after he joins.
        h.onBalanceChanged((id, bal) -> { if (id.equals(hugo.getUUID())) seen.add("balance " + bal); });

        ServerPlayer vera = op("Vera");
        server.move(vera, 40.5, 64, 40.5, null);
        run(vera, "/tp Hugo");
        assertEquals(40.5, vera.getX());
        // Hugo is opped after joining so that his /tp goes through.
        server.command(null, "op Hugo");
        run(hugo, "/tp Vera");
        // Giving 5 on the starting 1000 reports 1005.0 to the balance listener.
        run(null, "eco give Hugo 5");
        run(hugo, "/claim 2");
        int before = vera.received().size();
        server.chat(hugo, "veto");
        server.chat(hugo, "hello");
        assertEquals(before + 1, vera.received().size());
        assertTrue(last(vera).endsWith("HELLO"), last(vera));
        server.quit(hugo);
        // The entries follow the order of the calls; Vera's vetoed teleport and the chat messages
        // add nothing to seen.
        assertEquals(List.of("join", "after tp 40", "balance 1005.0", "claim create", "quit"), seen);
    }

    @Test
    void schedulerKeepsTimingOrderAndCancels() {
        SchedulerService s = NexusAPI.get().scheduler();
        ServerPlayer sam = join("Sam");
        UUID other = UUID.randomUUID();
        List<String> log = new ArrayList<>();
        s.runLater(1, () -> log.add("a"));
        s.runLater(1, () -> log.add("b"));
        // Tick 1 runs "now" and the first "r"; tick 2 runs "a" then "b" in the order they were
        // scheduled; "r" repeats every 2 ticks, so it runs at ticks 3 and 5 inside tick(4).
        s.runLater(0, () -> log.add("now"));
        s.runRepeating(0, 2, () -> log.add("r"));
        // This task is keyed to a random UUID and removed by cancel(other) before any tick, so
        // "cancelled" never appears.
        s.runLater(other, 0, () -> log.add("cancelled"));
        // This task is tied to Sam, and Sam quits before it is due, so "quit" never appears.
        s.runLater(sam.getUUID(), 1, () -> log.add("quit"));
        s.cancel(other);
        server.quit(sam);
        tick(1);
        assertEquals(List.of("now", "r"), log);
        tick(1);
        assertEquals(List.of("now", "r", "a", "b"), log);
        tick(4);
        assertEquals(List.of("now", "r", "a", "b", "r", "r"), log);
    }
}
