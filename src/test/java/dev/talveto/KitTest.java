/*
 * Kits: /kit hands out a kit's items and drops what does not fit, refuses a kit on cooldown, one
 * without its permission and an unknown name; /kits lists the kits; first-join kits are given once
 * per player.
 */
package dev.talveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class KitTest extends ModTest {

    /**
     * Gives each non-empty slot's text in slot order, such as "32 minecraft:cooked_beef".
     */
    private static List<String> items(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (!s.isEmpty()) out.add(s.toString());
        }
        return out;
    }

    @Test
    void kitGivesItsItems() {
        ServerPlayer amy = op("Amy");
        // Joining hands out the first-join kit, so slots 0–35 are emptied first to leave only the
        // vip items in the list.
        for (int i = 0; i < 36; i++) amy.getInventory().setItem(i, ItemStack.EMPTY);
        assertEquals(List.of("[Nexus] 已领取礼包 vip。"), run(amy, "/kit vip"));
        assertEquals(List.of("32 minecraft:cooked_beef", "1 minecraft:iron_sword (damage 0/250)",
                "1 minecraft:iron_pickaxe (damage 0/250)", "2 minecraft:golden_apple"), items(amy));
    }

    @Test
    void cooldownPermissionAndUnknownKitRefused() {
        ServerPlayer ben = join("Ben");
        List<String> before = items(ben);
        // Ben got the starter kit when he joined, so its cooldown is already running; the pattern
        // accepts 86399 or 86400 because a second may pass between the join and the command.
        assertTrue(run(ben, "/kit starter").get(0).matches("\\[Nexus] 礼包冷却中，剩余 86(399|400) 秒。"));
        assertEquals(List.of("[Nexus] 你没有权限。"), run(ben, "/kit vip"));
        assertEquals(List.of("[Nexus] 没有这个礼包。"), run(ben, "/kit nothing"));
        // None of the three refusals changed the inventory.
        assertEquals(before, items(ben));
        // Granting talveto.kit.vip unlocks the kit, and claiming it again right away hits its
        // cooldown.
        run(null, "perm user Ben add talveto.kit.vip");
        assertEquals(List.of("[Nexus] 已领取礼包 vip。"), run(ben, "/kit vip"));
        assertTrue(run(ben, "/kit vip").get(0).startsWith("[Nexus] 礼包冷却中"));
    }

    @Test
    void itemsThatDoNotFitAreDropped() {
        ServerPlayer cal = op("Cal");
        var stone = BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:cobblestone"));
        // 35 full slots leave only slot 35 free, so the first vip item lands there and the
        // remaining three are dropped.
        for (int i = 0; i < 35; i++) cal.getInventory().setItem(i, new ItemStack(stone, 64));
        cal.getInventory().setItem(35, ItemStack.EMPTY);
        List<ItemStack> dropped = cal.level().droppedItems();
        // The dropped list only grows during the class, so n marks where this test's drops begin.
        int n = dropped.size();
        run(cal, "/kit vip");
        assertEquals("32 minecraft:cooked_beef", cal.getInventory().getItem(35).toString());
        assertEquals(List.of("1 minecraft:iron_sword (damage 0/250)", "1 minecraft:iron_pickaxe (damage 0/250)",
                "2 minecraft:golden_apple"), dropped.subList(n, dropped.size()).stream().map(ItemStack::toString).toList());
    }

    @Test
    void kitsListed() {
        assertEquals(List.of("[Nexus] 可用礼包: starter, vip"), run(join("Dan"), "/kits"));
    }

    @Test
    void firstJoinKitOncePerPlayer() throws Exception {
        ServerPlayer eve = join("Eve");
        assertEquals(List.of("16 minecraft:bread", "1 minecraft:wooden_sword (damage 0/59)",
                "1 minecraft:wooden_pickaxe (damage 0/59)", "1 minecraft:wooden_axe (damage 0/59)", "16 minecraft:torch"),
                items(eve));
        server.quit(eve);
        // A second join under the same name gets no items because the first-join file already
        // holds Eve's UUID.
        assertEquals(List.of(), items(join("Eve")));
        assertTrue(Files.readString(data().resolve("kits/first-join.json")).contains(eve.getUUID().toString()));
    }
}
