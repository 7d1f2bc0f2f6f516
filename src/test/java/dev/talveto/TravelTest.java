/*
 * Travel: spawn, homes, warps, /tpa and its answers, /back, /rtp, /tp and /tphere, the first-join
 * trip to spawn and spawn protection; the rules behind them: the warmup (ops skip it, moving
 * cancels it), the cooldown, the home limit counting only new names, tpa expiry and rtp finding no
 * safe spot or being off.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The warmup is 3 s, which is 60 ticks; every test that changes a file writes back the base text
 * set up below, so the next test sees no cooldown and no first-join trip.
 */
class TravelTest extends ModTest {

    /**
     * The teleport file with cooldown 0, used both as the base for edits and for restoring.
     */
    private static String teleport;
    /**
     * The original spawn file text, edited per test.
     */
    private static String spawn;

    @BeforeAll
    static void noCooldownNoFirstJoinTrip() throws Exception {
        // Each replace works only if the default file holds exactly these lines.
        teleport = Files.readString(data().resolve("teleport/teleport.toml")).replace("cooldown-seconds = 5", "cooldown-seconds = 0");
        spawn = Files.readString(data().resolve("spawn/spawn.toml"));
        configure("teleport/teleport.toml", teleport);
        configure("spawn/spawn.toml", spawn.replace("teleport-on-first-join = true", "teleport-on-first-join = false"));
    }

    /**
     * Checks exact X and Z, and the failure message names the player and the axis.
     */
    private static void at(ServerPlayer p, double x, double z) {
        assertEquals(x, p.getX(), p.getScoreboardName() + " x");
        assertEquals(z, p.getZ(), p.getScoreboardName() + " z");
    }

    /**
     * Joins the player and moves them to X and Z at Y 64.
     */
    private static ServerPlayer joinAt(String name, double x, double z) {
        ServerPlayer p = join(name);
        server.move(p, x, 64, z, null);
        return p;
    }

    private static void spawnAt(double x, double z) {
        // The vanilla op command runs before the join, so Sully joins as an operator, then sets
        // the spawn where he stands.
        server.command(null, "op Sully");
        run(joinAt("Sully", x, z), "/setspawn");
    }

    private static void await(ServerPlayer p, String text) throws InterruptedException {
        // Up to 2000 rounds of one tick plus 2 ms of sleep, giving time to replies that arrive
        // after work done off the tick; the assertion after fails with the text.
        for (int i = 0; i < 2000 && !texts(p.received()).contains(text); i++) {
            tick(1);
            Thread.sleep(2);
        }
        assertTrue(texts(p.received()).contains(text), text);
    }

    @Test
    void setspawnAndSpawn() throws Exception {
        // Deleting the stored spawn and reloading means no spawn is set, whatever earlier tests
        // did.
        Files.deleteIfExists(data().resolve("spawn/spawn.json"));
        server.command(null, "talveto reload");
        ServerPlayer op = op("Selma");
        assertEquals(List.of("[Nexus] 尚未设置出生点，请让管理员执行 /setspawn。"), run(op, "/spawn"));
        server.move(op, 20.5, 64, 20.5, null);
        assertEquals(List.of("[Nexus] 已设置世界出生点。"), run(op, "/setspawn"));
        ServerPlayer p = joinAt("Sven", -5.5, 3.5);
        // Contains, not equals, because the warmup line comes in the same reply.
        assertTrue(run(p, "/spawn").contains("[Nexus] 已传送到出生点。"));
        // 60 ticks cover the 3 s warmup.
        tick(60);
        at(p, 20.5, 20.5);
    }

    @Test
    void warmupDelaysTheTripButNotForOps() {
        ServerPlayer p = join("Wendy");
        // The home is the join point 0.5, 0.5, as the later position checks show.
        run(p, "/sethome");
        server.move(p, 30.5, 64, 0.5, null);
        // The welcome line is returned at once, though the move itself waits for the warmup.
        assertEquals(List.of("[Nexus] 将在 3 秒后传送，请不要移动。", "[Nexus] 欢迎回家：home"), run(p, "/home"));
        // After 59 ticks the player has not moved; the 60th tick moves them.
        tick(59);
        at(p, 30.5, 0.5);
        tick(1);
        at(p, 0.5, 0.5);
        ServerPlayer op = op("Oswald");
        run(op, "/sethome");
        server.move(op, 30.5, 64, 0.5, null);
        // Oswald gets no warmup line and is home before any tick.
        assertEquals(List.of("[Nexus] 欢迎回家：home"), run(op, "/home"));
        at(op, 0.5, 0.5);
    }

    @Test
    void movingCancelsTheWarmup() {
        ServerPlayer p = join("Moe");
        run(p, "/sethome");
        server.move(p, 30.5, 64, 0.5, null);
        run(p, "/home");
        tick(5);
        // A one-block move after 5 ticks is noticed on the next tick and cancels the trip.
        server.move(p, 31.5, 64, 0.5, null);
        tick(1);
        assertEquals("[Nexus] 你移动了，传送已取消。", last(p));
        // Well past 60 ticks the player is still where they moved to.
        tick(60);
        at(p, 31.5, 0.5);
    }

    @Test
    void cooldownRefusesUntilItRunsOut() throws Exception {
        configure("teleport/teleport.toml", teleport.replace("cooldown-seconds = 0", "cooldown-seconds = 1"));
        ServerPlayer p = join("Cody");
        run(p, "/sethome");
        String warmup = "[Nexus] 将在 3 秒后传送，请不要移动。";
        assertEquals(warmup, run(p, "/home").get(0));
        // A second /home right away falls inside the 1 s cooldown.
        assertTrue(run(p, "/home").get(0).startsWith("[Nexus] 冷却中，还需 "));
        // The cooldown runs in wall-clock time, so after 1000 ms /home is accepted again.
        Thread.sleep(1000);
        assertEquals(warmup, run(p, "/home").get(0));
        configure("teleport/teleport.toml", teleport);
    }

    @Test
    void homesSetListUseDelete() {
        ServerPlayer op = op("Hilda");
        assertEquals(List.of("[Nexus] 家 home 已保存。"), run(op, "/sethome"));
        server.move(op, 10.5, 64, 10.5, null);
        // The name Base is stored and echoed in lowercase.
        assertEquals(List.of("[Nexus] 家 base 已保存。"), run(op, "/sethome Base"));
        // Homes are listed in the order they were saved.
        assertEquals(List.of("[Nexus] 你的家: home, base"), run(op, "/homes"));
        server.move(op, -10.5, 64, 7.5, null);
        // Hilda is moved before any tick, so no warmup applies to her.
        run(op, "/home base");
        at(op, 10.5, 10.5);
        assertEquals(List.of("[Nexus] 已删除家 base。"), run(op, "/delhome base"));
        assertEquals(List.of("[Nexus] 没有名为 base 的家。"), run(op, "/home base"));
    }

    @Test
    void homeLimitCountsOnlyNewNames() {
        ServerPlayer p = join("Lima");
        for (String h : List.of("a", "b", "c")) run(p, "/sethome " + h);
        assertEquals(List.of("[Nexus] 家数量已达上限 3。"), run(p, "/sethome d"));
        // B matches the existing b, so it overwrites and is not counted against the limit of 3.
        assertEquals(List.of("[Nexus] 家 b 已保存。"), run(p, "/sethome B"));
        run(p, "/delhome a");
        // Deleting a frees a slot for d.
        assertEquals(List.of("[Nexus] 家 d 已保存。"), run(p, "/sethome d"));
    }

    @Test
    void warpsSetListUseDelete() {
        ServerPlayer op = op("Wade");
        server.move(op, 50.5, 64, 50.5, null);
        // The reply echoes Market, while the warp is stored and listed in lowercase.
        assertEquals(List.of("[Nexus] 传送点 Market 已设置。"), run(op, "/setwarp Market"));
        assertEquals(List.of("[Nexus] 传送点: market"), run(op, "/warps"));
        server.move(op, 0.5, 64, 0.5, null);
        assertEquals(List.of("[Nexus] 已传送到 market。"), run(op, "/warp market"));
        at(op, 50.5, 50.5);
        assertEquals(List.of("[Nexus] 已删除传送点 market。"), run(op, "/delwarp market"));
        assertEquals(List.of("[Nexus] 不存在传送点 market。"), run(op, "/warp market"));
        // Walt has no added permission, so /setwarp is unknown to him.
        assertEquals(List.of("Unknown or incomplete command"), run(join("Walt"), "/setwarp x"));
    }

    @Test
    void tpaRequestsAnsweredOrDenied() {
        ServerPlayer tara = join("Tara");
        ServerPlayer uma = joinAt("Uma", 70.5, -29.5);
        assertEquals(List.of("[Nexus] 不能向自己发送请求。"), run(tara, "/tpa Tara"));
        assertEquals(List.of("[Nexus] 已向 Uma 发送传送请求。"), run(tara, "/tpa Uma"));
        assertEquals("[Nexus] Tara 想传送到你身边。/tpaccept 或 /tpdeny", last(uma));
        assertEquals(List.of("[Nexus] 请求已接受。"), run(uma, "/tpaccept"));
        // An accepted request still waits out the 60-tick warmup, then moves Tara to Uma.
        tick(60);
        at(tara, 70.5, -29.5);
        server.move(uma, -70.5, 64, 9.5, null);
        // /tpahere reverses the direction, so Tara goes to Uma's new spot.
        run(uma, "/tpahere Tara");
        assertEquals("[Nexus] Uma 想让你传送到他身边。/tpaccept 或 /tpdeny", last(tara));
        run(tara, "/tpyes");
        tick(60);
        at(tara, -70.5, 9.5);
        run(tara, "/tpa Uma");
        // /tpno is accepted as an alias for /tpdeny; the denial is also sent to the requester, and
        // the request is gone afterwards.
        assertEquals(List.of("[Nexus] 请求已拒绝。"), run(uma, "/tpno"));
        assertEquals("[Nexus] 请求已拒绝。", last(tara));
        assertEquals(List.of("[Nexus] 没有待处理的传送请求。"), run(uma, "/tpaccept"));
    }

    @Test
    void tpaExpires() throws Exception {
        configure("teleport/teleport.toml", teleport.replace("tpa-timeout-seconds = 60", "tpa-timeout-seconds = 1"));
        ServerPlayer a = join("Ezra");
        ServerPlayer b = joinAt("Enid", 12.5, 12.5);
        run(a, "/tpa Enid");
        // The timeout counts wall-clock time; after 1010 ms and one tick, the request is no longer
        // found.
        Thread.sleep(1010);
        tick(1);
        assertEquals(List.of("[Nexus] 没有待处理的传送请求。"), run(b, "/tpaccept"));
        tick(60);
        // Ezra never left his join point.
        at(a, 0.5, 0.5);
        configure("teleport/teleport.toml", teleport);
    }

    @Test
    void backAfterTeleportAndDeath() {
        ServerPlayer op = op("Bea");
        assertEquals(List.of("[Nexus] 没有可返回的位置。"), run(op, "/back"));
        server.move(op, 15.5, 64, 15.5, null);
        joinAt("Bob", -3.5, 0.5);
        // /tp stores Bea's position before the move, which /back returns to.
        run(op, "/tp Bob");
        assertEquals(List.of("[Nexus] 已返回上一位置。"), run(op, "/back"));
        at(op, 15.5, 15.5);
        server.move(op, -40.5, 64, 40.5, null);
        // Death stores the place of death: the respawn is at 0.5, 0.5, and /back leads to -40.5,
        // 40.5.
        run(op, "/suicide");
        at(op, 0.5, 0.5);
        run(op, "/back");
        at(op, -40.5, 40.5);
    }

    @Test
    void rtpFindsASafeSpot() throws Exception {
        ServerPlayer op = op("Rita");
        // The reply comes at once, and the search ends later, hence await.
        assertEquals(List.of("[Nexus] 正在寻找安全位置…"), run(op, "/rtp"));
        await(op, "[Nexus] 随机传送完成。");
        // The distance from the join point must fall between 199 and 2501, and the landing is at Y
        // 64.
        double d = Math.hypot(op.getX() - 0.5, op.getZ() - 0.5);
        assertTrue(d >= 199 && d <= 2501, "distance " + d);
        assertEquals(64, op.getY());
    }

    @Test
    void rtpFailsWithoutASafeSpotOrWhenOff() throws Exception {
        // With rtp-min-y at 100, the Y 64 ground seen above no longer qualifies, so no spot is
        // found.
        configure("teleport/teleport.toml", teleport.replace("rtp-min-y = 48", "rtp-min-y = 100"));
        ServerPlayer op = op("Ross");
        run(op, "/rtp");
        await(op, "[Nexus] 附近没有安全落点，请重试。");
        at(op, 0.5, 0.5);
        // When rtp is disabled, the /tpr alias gives the same message right away.
        configure("teleport/teleport.toml", teleport.replace("rtp-enabled = true", "rtp-enabled = false"));
        assertEquals(List.of("[Nexus] 附近没有安全落点，请重试。"), run(op, "/tpr"));
        configure("teleport/teleport.toml", teleport);
    }

    @Test
    void tpAndTphereAtOnce() {
        ServerPlayer nia = join("Nia");
        ServerPlayer ulla = joinAt("Ulla", -80.5, 0.5);
        // Both nodes are granted, and each command moves the player with no ticks.
        server.command(null, "perm user Nia add talveto.command.tp");
        server.command(null, "perm user Nia add talveto.command.tphere");
        assertEquals(List.of("[Nexus] 已传送。"), run(nia, "/tp Ulla"));
        at(nia, -80.5, 0.5);
        server.move(nia, 90.5, 64, 0.5, null);
        assertEquals(List.of("[Nexus] 已传送。"), run(nia, "/tphere Ulla"));
        at(ulla, 90.5, 0.5);
    }

    @Test
    void firstJoinGoesToSpawnOnce() throws Exception {
        spawnAt(300.5, 300.5);
        // Writing back the original text turns the first-join trip on.
        configure("spawn/spawn.toml", spawn);
        ServerPlayer p = join("Fiona");
        // 11 ticks are enough for the first-join trip to finish.
        tick(11);
        at(p, 300.5, 300.5);
        server.quit(p);
        // On the second join Fiona stays at 0.5, 0.5, since her first join is already recorded.
        p = join("Fiona");
        tick(11);
        at(p, 0.5, 0.5);
        configure("spawn/spawn.toml", spawn.replace("teleport-on-first-join = true", "teleport-on-first-join = false"));
    }

    @Test
    void spawnProtectionWithinTheRadius() throws Exception {
        // The spawn is set on block -500, -500.
        spawnAt(-499.5, -499.5);
        ServerPlayer p = join("Nora");
        int seen = p.received().size();
        // Block -490, -488 is 10 and 12 away: sqrt(244), about 15.6, is under 16, so the break is
        // refused in the name of Spawn.
        assertFalse(server.breakBlock(p, new BlockPos(-490, 63, -488)));
        assertTrue(texts(p.received().subList(seen, p.received().size())).contains("[Nexus] 这里属于 Spawn 的领地。"));
        // Block -488, -488 is 12 and 12 away: about 16.97, over 16, so the area is round, not
        // square.
        assertTrue(server.breakBlock(p, new BlockPos(-488, 63, -488)));
        assertTrue(server.breakBlock(op("Opal"), new BlockPos(-500, 63, -500)));
        // The current file is read, so the other settings stay as they are and only the radius
        // changes.
        configure("spawn/spawn.toml", Files.readString(data().resolve("spawn/spawn.toml"))
                .replace("spawn-protection-radius = 16", "spawn-protection-radius = 4"));
        assertTrue(server.breakBlock(p, new BlockPos(-490, 62, -488)));
        // Block -496, -500 is exactly 4 away and refused, so the edge is inside.
        assertFalse(server.breakBlock(p, new BlockPos(-496, 63, -500)));
        // Block -497, -497 is 3 and 3 away: about 4.24, over 4, so the break is allowed.
        assertTrue(server.breakBlock(p, new BlockPos(-497, 63, -497)));
        configure("spawn/spawn.toml", spawn.replace("teleport-on-first-join = true", "teleport-on-first-join = false"));
    }
}
