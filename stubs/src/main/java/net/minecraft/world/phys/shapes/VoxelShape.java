/*
 * Stand-in for the host's Minecraft collision shape: in the stand-in a block is either a full cube
 * or has no shape.
 */
package net.minecraft.world.phys.shapes;

/** A collision shape. */
public record VoxelShape(boolean isEmpty) {
}
