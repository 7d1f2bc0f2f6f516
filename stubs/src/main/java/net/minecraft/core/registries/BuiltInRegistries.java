/*
 * Stand-in for the host's Minecraft built-in registries: the item registry with air, the items the
 * mod's default kits name and a few tools. Swords, pickaxes and axes take damage.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

/** Built-in registries. */
public final class BuiltInRegistries {

    public static final Item AIR = new Item("minecraft:air", 64, 0);
    public static final Registry<Item> ITEM = new Registry<>(AIR);

    static {
        ITEM.register("minecraft:air", AIR);
        for (String food : new String[] {"bread", "cooked_beef", "golden_apple", "torch", "cobblestone"}) {
            ITEM.register("minecraft:" + food, new Item("minecraft:" + food, 64, 0));
        }
        String[][] tools = {{"wooden", "59"}, {"stone", "131"}, {"iron", "250"}, {"diamond", "1561"}};
        for (String[] tier : tools) {
            for (String kind : new String[] {"sword", "pickaxe", "axe"}) {
                String id = "minecraft:" + tier[0] + "_" + kind;
                ITEM.register(id, new Item(id, 1, Integer.parseInt(tier[1])));
            }
        }
        ITEM.register("minecraft:iron_helmet", new Item("minecraft:iron_helmet", 1, 0));
    }

    private BuiltInRegistries() {}
}
