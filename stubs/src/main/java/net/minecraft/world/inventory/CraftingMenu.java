/*
 * Stand-in for the host's Minecraft crafting menu: a crafting grid window.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A crafting window. */
public final class CraftingMenu extends AbstractContainerMenu {

    public CraftingMenu(int id, Inventory inventory) {
        super(id);
    }
}
