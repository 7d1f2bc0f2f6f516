/*
 * Stand-in for the host's Minecraft item stack: an item, a count and the damage a tool has taken.
 */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** A stack of items. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(BuiltInRegistries.AIR, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || item == BuiltInRegistries.AIR;
    }

    public boolean isDamageableItem() {
        return item.getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, item.getMaxDamage()));
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        return c;
    }

    /**
     * Unlike Minecraft, whose stack text is just the count and the item, this stub prints "empty"
     * for empty stacks and adds a tool's damage.
     */
    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        return count + " " + item + (isDamageableItem() ? " (damage " + damage + "/" + item.getMaxDamage() + ")" : "");
    }
}
