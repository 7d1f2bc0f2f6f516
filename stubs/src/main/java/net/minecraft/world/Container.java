/*
 * Stand-in for the host's Minecraft container: numbered item slots.
 */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Item slots. */
public interface Container {

    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
