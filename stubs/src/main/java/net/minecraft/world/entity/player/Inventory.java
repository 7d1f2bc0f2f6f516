/*
 * Stand-in for the host's Minecraft player inventory: 36 slots, slot 0 is the main hand. add fills
 * stacks of the same item first, then empty slots, and leaves in the stack what did not fit.
 */
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A player's inventory. */
public final class Inventory extends SimpleContainer {

    public Inventory() {
        super(36);
    }

    /** Adds the stack; true when all of it fitted, otherwise its count is what is left. */
    public boolean add(ItemStack stack) {
        int max = stack.getItem().getMaxStackSize();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
                ItemStack in = getItem(i);
                if (pass == 0 && !in.isEmpty() && in.getItem() == stack.getItem() && in.getCount() < max) {
                    int move = Math.min(max - in.getCount(), stack.getCount());
                    in.setCount(in.getCount() + move);
                    stack.setCount(stack.getCount() - move);
                } else if (pass == 1 && in.isEmpty()) {
                    ItemStack put = stack.copy();
                    put.setCount(Math.min(max, stack.getCount()));
                    setItem(i, put);
                    stack.setCount(stack.getCount() - put.getCount());
                }
            }
        }
        return stack.isEmpty();
    }
}
