/*
 * Stand-in for the host's Minecraft block state: the block at a position, with the questions the
 * mod asks of it answered from the block's kind.
 */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The state of one block. */
public final class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isSolid() {
        return block.solid();
    }

    public boolean liquid() {
        return !block.fluid().isEmpty();
    }

    public Fluid getFluidState() {
        return block.fluid();
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag);
    }

    public boolean isAir() {
        return block == Block.AIR;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(!block.solid());
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
