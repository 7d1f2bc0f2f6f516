/*
 * Stand-in for the host's Minecraft menu constructor.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Builds the menu a player opens. */
@FunctionalInterface
public interface MenuConstructor {

    AbstractContainerMenu createMenu(int id, Inventory inventory, Player player);
}
