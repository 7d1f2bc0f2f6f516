/*
 * Player commands: /fly and /god kept on rejoin, god blocking all damage and /suicide, /heal and
 * /feed, every /gamemode word and shortcut, /speed scaling, /nick in chat, /repair and /hat,
 * /enderchest and /workbench with their aliases, /seen, /near's range, /list, and the last-seen
 * times in player/seen.json.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/**
 * The helpers that use `server` in these test classes are static, so server state is shared across
 * a class's tests and each test uses player names of its own.
 */
class PlayerTest extends ModTest {

    @Test
    void flyAndGodKeptOnRejoin() {
        ServerPlayer al = op("Al");
        assertEquals(List.of("[Nexus] 已开启飞行。"), run(al, "/fly"));
        assertEquals(List.of("[Nexus] 无敌已开启。"), run(al, "/god"));
        // Quitting and joining again checks that both flags come back from what the mod stored,
        // not from the old player object.
        server.quit(al);
        // A rejoin yields a new ServerPlayer, so the variable must be reassigned before the
        // ability flags are read.
        al = join("Al");
        assertTrue(al.getAbilities().mayfly);
        assertTrue(al.getAbilities().invulnerable);
        // A second use of each command toggles it off, and the reply changes with the state.
        assertEquals(List.of("[Nexus] 已关闭飞行。"), run(al, "/fly"));
        assertEquals(List.of("[Nexus] 无敌已关闭。"), run(al, "/god"));
        assertFalse(al.getAbilities().mayfly);
        assertFalse(al.getAbilities().invulnerable);
    }

    @Test
    void godBlocksAllDamageAndSuicide() {
        ServerPlayer bo = op("Bo");
        // Moving to x 50.5 makes a later respawn show up as a change of X.
        server.move(bo, 50.5, 64, 50.5, null);
        run(bo, "/god");
        // With god on, 5 points of generic damage and /suicide both leave health at 20 and X at
        // 50.5, so nothing got through.
        bo.hurtServer(bo.level(), bo.damageSources().generic(), 5);
        run(bo, "/suicide");
        assertEquals(20, bo.getHealth());
        assertEquals(50.5, bo.getX());
        // God is toggled off, so the same 5 damage now takes health from 20 to 15.
        run(bo, "/god");
        bo.hurtServer(bo.level(), bo.damageSources().generic(), 5);
        assertEquals(15, bo.getHealth());
        assertEquals(List.of("[Nexus] 你休息了。"), run(bo, "/suicide"));
        // Health is full again and X is 0.5, not 50.5: the player died and came back elsewhere,
        // unlike the god case above.
        assertEquals(20, bo.getHealth());
        assertEquals(0.5, bo.getX());
    }

    @Test
    void healAndFeed() {
        // Both players start at health 4 and food 3, so /heal on oneself and /heal on a named
        // target each prove a full restore to 20.
        ServerPlayer di = op("Di"), ed = join("Ed");
        for (ServerPlayer p : List.of(di, ed)) {
            p.setHealth(4);
            p.getFoodData().setFoodLevel(3);
        }
        assertEquals(List.of("[Nexus] 已恢复生命与饱食。"), run(di, "/heal"));
        assertEquals(20, di.getHealth());
        assertEquals(20, di.getFoodData().getFoodLevel());
        run(di, "/heal Ed");
        assertEquals(20, ed.getHealth());
        assertEquals(20, ed.getFoodData().getFoodLevel());
        // Only food is lowered, so /feed is checked on hunger alone.
        di.getFoodData().setFoodLevel(3);
        assertEquals(List.of("[Nexus] 已填饱肚子。"), run(di, "/feed"));
        assertEquals(20, di.getFoodData().getFoodLevel());
    }

    @Test
    void everyGameModeWordAndShortcut() {
        ServerPlayer fy = op("Fy");
        // The keys cover digits, one- and two-letter forms, full words and one uppercase word, so
        // SPECTATOR in capitals must match as well.
        Map<String, GameType> words = Map.ofEntries(Map.entry("0", GameType.SURVIVAL), Map.entry("1", GameType.CREATIVE),
                Map.entry("2", GameType.ADVENTURE), Map.entry("3", GameType.SPECTATOR), Map.entry("s", GameType.SURVIVAL),
                Map.entry("c", GameType.CREATIVE), Map.entry("a", GameType.ADVENTURE), Map.entry("sp", GameType.SPECTATOR),
                Map.entry("survival", GameType.SURVIVAL), Map.entry("creative", GameType.CREATIVE),
                Map.entry("adventure", GameType.ADVENTURE), Map.entry("SPECTATOR", GameType.SPECTATOR));
        for (var e : words.entrySet()) {
            // /gms resets to survival each round, so every non-survival word must produce a real
            // change; the survival entries check only that the reply and mode agree.
            run(fy, "/gms");
            assertEquals(List.of("[Nexus] 游戏模式: " + e.getValue().getName()), run(fy, "/gamemode " + e.getKey()));
            // The third argument names the word that failed.
            assertEquals(e.getValue(), fy.gameMode.getGameModeForPlayer(), e.getKey());
        }
        run(fy, "/gma");
        // An unknown word such as hardcore answers with ? and leaves the ADVENTURE mode set by
        // /gma in place.
        assertEquals(List.of("[Nexus] 游戏模式: ?"), run(fy, "/gamemode hardcore"));
        assertEquals(GameType.ADVENTURE, fy.gameMode.getGameModeForPlayer());
        run(fy, "/gm c");
        assertEquals(GameType.CREATIVE, fy.gameMode.getGameModeForPlayer());
        for (var e : Map.of("gms", GameType.SURVIVAL, "gma", GameType.ADVENTURE, "gmsp", GameType.SPECTATOR,
                "gmc", GameType.CREATIVE).entrySet()) {
            run(fy, "/" + e.getKey());
            assertEquals(e.getValue(), fy.gameMode.getGameModeForPlayer(), e.getKey());
        }
        // Gil has no added permission here, and even the shortcut answers with the "Unknown"
        // command reply for him.
        assertTrue(run(join("Gil"), "/gmc").get(0).startsWith("Unknown"));
    }

    @Test
    void speedScalesByTen() {
        ServerPlayer hu = op("Hu");
        // The speed scales by ten: 2 / 10 = 0.2, applied to both walking and flying.
        assertEquals(List.of("[Nexus] 速度设为 2.0。"), run(hu, "/speed 2"));
        assertEquals(0.2f, hu.getAbilities().getWalkingSpeed(), 1e-6);
        assertEquals(0.2f, hu.getAbilities().getFlyingSpeed(), 1e-6);
        // The top value 10 gives 10 / 10 = 1.0.
        run(hu, "/speed 10");
        assertEquals(1f, hu.getAbilities().getWalkingSpeed(), 1e-6);
        // 0 is not applied literally: flying speed reads 0.01, a floor above zero.
        run(hu, "/speed 0");
        assertEquals(0.01f, hu.getAbilities().getFlyingSpeed(), 1e-6);
        // After /speed 11, walking speed still reads the 0.01 from /speed 0, so a value above 10
        // does not take effect.
        run(hu, "/speed 11");
        assertEquals(0.01f, hu.getAbilities().getWalkingSpeed(), 1e-6);
    }

    @Test
    void nickShownInChatUntilCleared() {
        ServerPlayer io = op("Io");
        // The nickname may contain a space and is taken whole.
        assertEquals(List.of("[Nexus] 昵称已改为 Captain Io。"), run(io, "/nick Captain Io"));
        server.chat(io, "ahoy");
        // The speaker receives their own chat line, which shows the nickname in place of the name.
        assertEquals("[玩家] Captain Io: ahoy", last(io));
        // /nick with no argument clears the nickname, and chat shows the plain name again.
        assertEquals(List.of("[Nexus] 昵称已清除。"), run(io, "/nick"));
        server.chat(io, "ahoy");
        assertEquals("[玩家] Io: ahoy", last(io));
    }

    @Test
    void repairAndHat() {
        ServerPlayer jo = op("Jo");
        ItemStack sword = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:iron_sword")), 1);
        // The sword is damaged by 100 and put in hotbar slot 0, which the later getMainHandItem
        // checks read as the held item.
        sword.setDamageValue(100);
        jo.getInventory().setItem(0, sword);
        assertEquals(List.of("[Nexus] 手持物品已修复。"), run(jo, "/repair"));
        assertEquals(0, jo.getMainHandItem().getDamageValue());
        // /hat moves the held item to the head slot even when it is a sword, and leaves the hand
        // empty.
        assertEquals(List.of("[Nexus] 已戴上帽子。"), run(jo, "/hat"));
        assertEquals("minecraft:iron_sword", jo.getItemBySlot(EquipmentSlot.HEAD).getItem().toString());
        assertTrue(jo.getMainHandItem().isEmpty());
    }

    @Test
    void enderChestAndWorkbenchOpen() {
        ServerPlayer ka = op("Ka");
        // Each row opens one menu and then the other, so each command is seen replacing an open
        // menu; the second row uses the aliases.
        for (String[] pair : new String[][] {{"/enderchest", "/craft"}, {"/ec", "/workbench"}}) {
            run(ka, pair[0]);
            // The titles compare as translation keys.
            assertEquals("container.enderchest", ka.menuTitle().getString());
            // assertSame shows the chest menu wraps the player's own ender chest container, not a
            // separate one.
            assertSame(ka.getEnderChestInventory(), ((ChestMenu) ka.containerMenu()).getContainer());
            run(ka, pair[1]);
            assertEquals("container.crafting", ka.menuTitle().getString());
        }
    }

    @Test
    void seenNearAndList() {
        ServerPlayer lu = op("Lu"), mo = join("Mo"), ny = join("Ny"), ol = join("Ol");
        server.move(lu, 500, 64, 500, null);
        // Mo is 12 east and 5 south of Lu: sqrt(144 + 25) = 13, shown as 13m.
        server.move(mo, 512, 64, 505, null);
        // Ny at z 564 is 64 away and is left out of the list.
        server.move(ny, 500, 64, 564, null);
        // Ol shares Lu's coordinates but is in the nether, and is not listed.
        server.move(ol, 500, 64, 500, Level.NETHER);
        assertEquals(List.of("[Nexus] 附近玩家: Mo(13m)"), run(lu, "/near"));
        // At 63.5 Ny is listed as 63m, so the cut lies between 63.5 and 64, and distances are
        // rounded down.
        server.move(ny, 500, 64, 563.5, null);
        assertEquals(List.of("[Nexus] 附近玩家: Mo(13m), Ny(63m)"), run(lu, "/near"));
        assertEquals(List.of("[Nexus] Mo 最后在线: online"), run(lu, "/seen Mo"));
        server.quit(mo);
        // After Mo quits, a lowercase lookup still finds him; the reply echoes the name as typed
        // and shows the time in the form yyyy-MM-dd HH:mm.
        List<String> seen = run(lu, "/seen mo");
        assertTrue(seen.size() == 1 && seen.get(0).matches("\\[Nexus] mo 最后在线: \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"), seen.toString());
        assertEquals(List.of("[Nexus] 找不到玩家 Nobody。"), run(lu, "/seen Nobody"));
        List<String> list = run(ny, "/list");
        // The count is read from the live player list rather than fixed, since other joins in this
        // class may still be online.
        assertTrue(list.get(0).startsWith("在线 (" + server.getPlayerList().getPlayerCount() + "): "), list.toString());
        // Ol in the nether is listed, and Mo is gone after quitting.
        assertTrue(list.get(0).contains("Lu") && list.get(0).contains("Ol") && !list.get(0).contains("Mo"));
    }

    @Test
    void lastSeenKeptInFile() throws Exception {
        // Taking the time before the join means the stored stamp must fall between this value and
        // the check.
        long before = System.currentTimeMillis();
        ServerPlayer pi = join("Pi");
        server.quit(pi);
        // The file is read right after the quit, with no stop, and is keyed by UUID string with
        // epoch milliseconds as the value.
        var json = JsonParser.parseString(Files.readString(data().resolve("player/seen.json"))).getAsJsonObject();
        long seen = json.get(pi.getUUID().toString()).getAsLong();
        assertTrue(seen >= before && seen <= System.currentTimeMillis());
    }
}
