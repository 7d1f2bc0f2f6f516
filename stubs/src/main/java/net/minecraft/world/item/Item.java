/*
 * Stand-in for the host's Minecraft item: an id, how many fit in one stack and, for tools, how much
 * damage it takes before it breaks.
 */
package net.minecraft.world.item;

/** A kind of item. */
public final class Item {

    private final String id;
    private final int maxStackSize;
    private final int maxDamage;

    public Item(String id, int maxStackSize, int maxDamage) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    @Override
    public String toString() {
        return id;
    }
}
