/*
 * Stand-in for the host's Minecraft level: one flat world, stone below y=64 and air from y=64 up,
 * with the blocks players have broken kept as changes.
 */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A world. */
public abstract class Level {

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft:the_nether");
    /** The first air block above the flat ground. */
    public static final int SURFACE = 64;
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = changed.get(pos);
        if (s != null) return s;
        return (pos.getY() < SURFACE && pos.getY() >= MIN_Y ? Block.STONE : Block.AIR).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        changed.put(pos, state);
    }

    /** The y just above the highest block that is not air in the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return MIN_Y;
    }
}
