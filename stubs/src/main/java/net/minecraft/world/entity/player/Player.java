/*
 * Stand-in for the host's Minecraft player: name, abilities, food, inventory with the main hand in
 * slot 0, a head slot and an ender chest.
 */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;

/** A player. */
public abstract class Player extends LivingEntity {

    private final String name;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();
    private final SimpleContainer enderChest = new SimpleContainer(27);
    private ItemStack head = ItemStack.EMPTY;

    protected Player(UUID uuid, String name) {
        super(uuid);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChest;
    }

    /** Adds the stack to the inventory; false when some of it did not fit (left in the stack). */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(0);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD ? head : getMainHandItem();
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.HEAD) head = stack;
        else inventory.setItem(0, stack);
    }
}
