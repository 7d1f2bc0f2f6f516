/*
 * Stand-in for the host's Minecraft equipment slots: the ones the mod uses.
 */
package net.minecraft.world.entity;

/** Where an item is worn or held. */
public enum EquipmentSlot { MAINHAND, HEAD }
