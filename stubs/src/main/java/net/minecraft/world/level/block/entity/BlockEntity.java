/*
 * Stand-in for the host's Minecraft block entity (chests, furnaces); the flat stand-in worlds have
 * none, so the break event passes null.
 */
package net.minecraft.world.level.block.entity;

/** Extra data of a block. */
public abstract class BlockEntity {
}
