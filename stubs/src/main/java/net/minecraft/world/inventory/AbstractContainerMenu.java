/*
 * Stand-in for the host's Minecraft container menu: an open window with an id.
 */
package net.minecraft.world.inventory;

/** An open menu. */
public abstract class AbstractContainerMenu {

    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }
}
