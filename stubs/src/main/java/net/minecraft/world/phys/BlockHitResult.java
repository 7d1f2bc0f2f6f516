/*
 * Stand-in for the host's Minecraft hit result: the block a player clicked.
 */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** The block a use action hit. */
public record BlockHitResult(BlockPos getBlockPos) {
}
