/*
 * Permissions: groups gate the commands, /perm user info|group|add|remove, /perm groups and its
 * aliases /rank and /p, group meta for the home and claim limits and the claim radius; the rules
 * behind them: wildcards, inheritance and the default group every player has, meta from the
 * heaviest group, and the op-has-star and console-is-admin flags.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PermissionTest extends ModTest {

    /**
     * The reply a player gets for a command their groups do not allow.
     */
    private static final List<String> UNKNOWN = List.of("Unknown or incomplete command");

    @BeforeAll
    static void addGroups() throws Exception {
        // Runs after ModTest.boot, since JUnit runs a superclass's @BeforeAll first; the groups
        // are appended to the shipped file and loaded once for the whole class.
        configure("permissions/groups.toml", Files.readString(data().resolve("permissions/groups.toml")) + """

                [groups.star]
                permissions = ["*"]

                [groups.eco]
                permissions = ["talveto.command.e*"]

                [groups.heir]
                inherit = ["eco"]

                [groups.bare]
                weight = 5

                [groups.small]
                weight = 10
                [groups.small.meta]
                homes = 1
                claims = 1
                claim-radius = 5

                [groups.heavy]
                weight = 10
                inherit = ["large"]
                [groups.heavy.meta]
                homes = 2

                [groups.large]
                weight = 5
                [groups.large.meta]
                homes = 9

                [groups.light]
                weight = -1
                [groups.light.meta]
                homes = 9
                """);
    }

    private static ServerPlayer inGroup(String name, String group) {
        ServerPlayer p = join(name);
        // The group is set from the console, and info then shows only that group, so it replaces
        // the player's group rather than adding one.
        server.command(null, "perm user " + name + " group " + group);
        return p;
    }

    @Test
    void groupsGateCommands() {
        ServerPlayer p = join("Gus");
        assertEquals(List.of("[Nexus] 余额: 1000 G"), run(p, "/balance"));
        assertEquals(UNKNOWN, run(p, "/eco give Gus 1"));
        assertEquals(List.of("[Nexus] 已给予 Gus 1 G。"), run(op("Otto"), "/eco give Gus 1"));
    }

    @Test
    void userInfoAndGroup() {
        join("Ivy");
        assertEquals(List.of("[Nexus] Ivy 组:default 前缀:[玩家] "), run(null, "perm user Ivy info"));
        // "VIP" is stored as vip, so group names are matched regardless of case.
        assertEquals(List.of("[Nexus] 已将 Ivy 的权限组设为 vip。"), run(null, "perm user Ivy group VIP"));
        assertEquals(List.of("[Nexus] 未知权限组 nobody。"), run(null, "perm user Ivy group nobody"));
        assertEquals(List.of("[Nexus] Ivy 组:vip 前缀:[VIP] "), run(null, "perm user Ivy info"));
    }

    @Test
    void userNodesAddAndRemove() {
        ServerPlayer p = join("Ned");
        assertEquals(List.of("[Nexus] 已授予 Ned 节点 talveto.command.eco。"), run(null, "perm user Ned add talveto.command.eco"));
        assertEquals(List.of("[Nexus] 已将 Ned 的余额设为 7 G。"), run(p, "/eco set Ned 7"));
        assertEquals(List.of("[Nexus] 已移除 Ned 节点 talveto.command.eco。"), run(null, "perm user Ned remove talveto.command.eco"));
        assertEquals(UNKNOWN, run(p, "/eco set Ned 8"));
    }

    @Test
    void groupsListedThroughPermRankAndP() {
        ServerPlayer op = op("Pam");
        // Groups are listed in file order: the three shipped ones, then the appended ones in the
        // order they were written.
        List<String> groups = List.of("权限组: default, vip, admin, star, eco, heir, bare, small, heavy, large, light");
        assertEquals(groups, run(op, "/perm groups"));
        assertEquals(groups, run(op, "/rank groups"));
        assertEquals(groups, run(op, "/p groups"));
        ServerPlayer p = join("Pia");
        // The aliases are gated the same way as /perm.
        assertEquals(UNKNOWN, run(p, "/rank groups"));
        assertEquals(UNKNOWN, run(p, "/p groups"));
    }

    @Test
    void groupMetaGivesLimitsAndRadius() {
        ServerPlayer p = inGroup("Mia", "small");
        assertEquals(List.of("[Nexus] 家 a 已保存。"), run(p, "/sethome a"));
        assertEquals(List.of("[Nexus] 家数量已达上限 1。"), run(p, "/sethome b"));
        server.move(p, 5000.5, 64, 5000.5, null);
        // claim-radius 5 gives 2 × 5 + 1 = 11 blocks on a side; the far-off position keeps the
        // claim clear of others.
        assertTrue(run(p, "/claim").get(0).startsWith("[Nexus] 已圈地 11x11。"));
        server.move(p, 6000.5, 64, 6000.5, null);
        // The small group's claims = 1 stops a second claim even though it is far from the first.
        assertEquals(List.of("[Nexus] 领地数量已达上限。"), run(p, "/claim"));
    }

    @Test
    void wildcardsInheritanceAndTheDefaultGroup() {
        ServerPlayer star = inGroup("Sid", "star");
        assertEquals(List.of("[Nexus] 已将 Sid 的余额设为 3 G。"), run(star, "/eco set Sid 3"));
        ServerPlayer eco = inGroup("Eli", "eco");
        assertEquals(List.of("[Nexus] 已将 Eli 的余额设为 4 G。"), run(eco, "/eco set Eli 4"));
        // talveto.command.e* covers eco but not setwarp.
        assertEquals(UNKNOWN, run(eco, "/setwarp x"));
        ServerPlayer heir = inGroup("Hal", "heir");
        assertEquals(List.of("[Nexus] 已将 Hal 的余额设为 5 G。"), run(heir, "/eco set Hal 5"));
        assertEquals(List.of("[Nexus] 余额: 5 G"), run(heir, "/balance"));
        ServerPlayer bare = inGroup("Bo", "bare");
        // bare grants no nodes, so only what the default group gives is left: /balance works, /eco
        // does not.
        assertEquals(List.of("[Nexus] 余额: 1000 G"), run(bare, "/balance"));
        assertEquals(UNKNOWN, run(bare, "/eco set Bo 6"));
    }

    @Test
    void metaComesFromTheHeaviestGroup() {
        ServerPlayer heavy = inGroup("Hank", "heavy");
        run(heavy, "/sethome a");
        run(heavy, "/sethome b");
        // heavy's own homes = 2 outweighs the 9 it would inherit from large.
        assertEquals(List.of("[Nexus] 家数量已达上限 2。"), run(heavy, "/sethome c"));
        ServerPlayer light = inGroup("Lee", "light");
        for (String h : List.of("a", "b", "c")) run(light, "/sethome " + h);
        // The limit shown is 3 rather than light's 9, because light's weight of -1 loses to
        // another group the player has.
        assertEquals(List.of("[Nexus] 家数量已达上限 3。"), run(light, "/sethome d"));
    }

    @Test
    void opAndConsoleFlags() throws Exception {
        ServerPlayer op = op("Olga");
        String core = Files.readString(data().resolve("core/general.toml"));
        configure("core/general.toml", core.replace("op-has-star = true", "op-has-star = false"));
        // Without op-has-star the op loses /eco, while the console keeps it.
        assertEquals(UNKNOWN, run(op, "/eco set Olga 1"));
        assertEquals(List.of("[Nexus] 已将 Olga 的余额设为 2 G。"), run(null, "eco set Olga 2"));
        // This configure starts again from the original text, so op-has-star is true once more and
        // only the console loses its rights.
        configure("core/general.toml", core.replace("console-is-admin = true", "console-is-admin = false"));
        assertEquals(UNKNOWN, run(null, "eco set Olga 3"));
        assertEquals(List.of("[Nexus] 已将 Olga 的余额设为 4 G。"), run(op, "/eco set Olga 4"));
        // The restore is written directly and reloaded by the op, which works because op-has-star
        // is back to true.
        Files.writeString(data().resolve("core/general.toml"), core);
        assertEquals(List.of("[Nexus] 配置已重载。"), run(op, "/talveto reload"));
        assertEquals(List.of("[Nexus] 已将 Olga 的余额设为 5 G。"), run(null, "eco set Olga 5"));
    }
}
