/*
 * Stand-in for the host's Minecraft chest menu: a view on a container of chest rows.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A chest window. */
public final class ChestMenu extends AbstractContainerMenu {

    private final Container container;

    private ChestMenu(int id, Container container) {
        super(id);
        this.container = container;
    }

    public static ChestMenu threeRows(int id, Inventory inventory, Container container) {
        return new ChestMenu(id, container);
    }

    public Container getContainer() {
        return container;
    }
}
