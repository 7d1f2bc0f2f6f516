/*
 * Moderation: an op kicks, bans and unbans, mutes and unmutes, warns, freezes, vanishes and
 * broadcasts; a banned player who joins is kicked again, and with broadcast-punishments off the
 * punishment line reaches only the sender.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ModerationTest extends ModTest {

    /**
     * Online means being in the server's player list, whatever the state of the connection.
     */
    private static boolean online(ServerPlayer p) {
        return server.getPlayerList().getPlayers().contains(p);
    }

    @Test
    void kickDisconnectsWithTheDefaultReason() {
        ServerPlayer kit = join("Kit");
        assertEquals(List.of("[Nexus] Kit 已被踢出: 被管理员请出服务器"), run(op("Mia"), "/kick Kit"));
        // The disconnect reason is set at once, but the player leaves the list only after a tick.
        assertEquals("被管理员请出服务器", kit.connection.disconnectReason().getString());
        tick(1);
        assertFalse(online(kit));
    }

    @Test
    void bannedPlayerIsKickedOnEveryJoinUntilUnbanned() throws IOException {
        ServerPlayer bea = op("Bea");
        ServerPlayer ben = join("Ben");
        assertEquals(List.of("[Nexus] Ben 已被封禁: griefing"), run(bea, "/ban Ben griefing"));
        // The ban reason doubles as the disconnect text.
        assertEquals("griefing", ben.connection.disconnectReason().getString());
        tick(1);
        assertTrue(Files.readString(data().resolve("moderation/bans.json")).contains(ben.getUUID().toString()));

        // Rejoining is refused with the same reason; the tick inside join already removes the
        // player.
        ServerPlayer again = join("Ben");
        assertEquals("griefing", again.connection.disconnectReason().getString());
        assertFalse(online(again));

        // The lower-case "ben" still matches, so unban looks names up regardless of case.
        assertEquals(List.of("[Nexus] 已解除 Ben 的封禁。"), run(bea, "/unban ben"));
        ServerPlayer back = join("Ben");
        // A null reason means this connection was never closed.
        assertNull(back.connection.disconnectReason());
        assertTrue(online(back));
    }

    @Test
    void mutedPlayerCannotChatUntilUnmuted() {
        ServerPlayer max = op("Max");
        ServerPlayer moe = join("Moe");
        ServerPlayer lia = join("Lia");
        // A mute without a duration shows ∞, and "-" stands for no reason given.
        assertEquals(List.of("[Nexus] Moe 已被禁言 ∞。原因: -"), run(max, "/mute Moe"));
        int seen = lia.received().size();
        server.chat(moe, "hello");
        assertEquals("[Nexus] 你正在禁言中。", last(moe));
        // The muted message reaches nobody: the sender gets the notice and Lia's count stays the
        // same.
        assertEquals(seen, lia.received().size());

        assertEquals(List.of("[Nexus] 已解除 Moe 的禁言。"), run(max, "/unmute Moe"));
        server.chat(moe, "hello");
        assertTrue(last(lia).endsWith("Moe: hello"), last(lia));
        // The bare number 10 is shown as 10m.
        assertEquals(List.of("[Nexus] Moe 已被禁言 10m。原因: flood"), run(max, "/mute Moe 10 flood"));
    }

    @Test
    void warnTellsThePlayerAndTheSender() {
        ServerPlayer wes = join("Wes");
        assertEquals(List.of("[Nexus] 已警告 Wes: language"), run(op("Ward"), "/warn Wes language"));
        assertEquals("[Nexus] 已警告 Wes: language", last(wes));
    }

    @Test
    void frozenPlayerIsPutBackUntilFreedAgain() {
        ServerPlayer ivy = op("Ivy");
        ServerPlayer fay = join("Fay");
        double x = fay.getX();
        assertEquals(List.of("[Nexus] 已冻结 Fay。"), run(ivy, "/freeze Fay"));
        // While frozen, a 5-block move is undone on the next tick; after the same /freeze toggles
        // it off, the move stays.
        server.move(fay, x + 5, 64, 3.5, null);
        tick(1);
        assertEquals(x, fay.getX());

        assertEquals(List.of("[Nexus] 已解冻 Fay。"), run(ivy, "/freeze Fay"));
        server.move(fay, x + 5, 64, 3.5, null);
        tick(1);
        assertEquals(x + 5, fay.getX());
    }

    @Test
    void vanishToggles() {
        ServerPlayer val = op("Val");
        assertEquals(List.of("[Nexus] 你进入了隐身。"), run(val, "/vanish"));
        assertTrue(val.isInvisible());
        assertEquals(List.of("[Nexus] 你已现身。"), run(val, "/vanish"));
        assertFalse(val.isInvisible());
    }

    @Test
    void broadcastReachesEveryPlayer() {
        ServerPlayer amy = join("Amy");
        run(op("Ann"), "/broadcast Restart at noon");
        assertEquals("[Nexus] [公告] Restart at noon", last(amy));
    }

    @Test
    void punishmentLinesGoOnlyToTheSenderWhenNotBroadcast() throws IOException {
        ServerPlayer pia = op("Pia");
        ServerPlayer ray = join("Ray");
        join("Quin");
        run(pia, "/mute Quin");
        // With the default settings, a third player such as Ray also sees the punishment line.
        assertEquals("[Nexus] Quin 已被禁言 ∞。原因: -", last(ray));

        // The file then holds only this key.
        configure("moderation/moderation.toml", "broadcast-punishments = false\n");
        int seen = ray.received().size();
        assertEquals(List.of("[Nexus] Quin 已被踢出: 被管理员请出服务器"), run(pia, "/kick Quin"));
        // The sender still gets the kick line, but Ray's count does not change.
        assertEquals(seen, ray.received().size());
    }
}
