/*
 * Stand-in for the host's Minecraft menu provider: what a player opens, and its title.
 */
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Opens a menu with a title. */
public interface MenuProvider extends MenuConstructor {

    Component getDisplayName();
}
