/*
 * Stand-in for the host's Minecraft block: an id, whether it is solid, its fluid and its tags. The
 * stand-in's flat worlds hold only stone and air.
 */
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A kind of block. */
public final class Block {

    public static final Block AIR = new Block("minecraft:air", false, Fluids.EMPTY, Set.of());
    public static final Block STONE = new Block("minecraft:stone", true, Fluids.EMPTY, Set.of());

    private final String id;
    private final boolean solid;
    private final Fluid fluid;
    private final Set<TagKey<Block>> tags;
    private final BlockState state = new BlockState(this);

    private Block(String id, boolean solid, Fluid fluid, Set<TagKey<Block>> tags) {
        this.id = id;
        this.solid = solid;
        this.fluid = fluid;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        return state;
    }

    public boolean solid() {
        return solid;
    }

    public Fluid fluid() {
        return fluid;
    }

    public Set<TagKey<Block>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return id;
    }
}
