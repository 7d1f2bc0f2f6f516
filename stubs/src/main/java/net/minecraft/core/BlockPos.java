/*
 * Stand-in for the host's Minecraft block position: three whole coordinates.
 */
package net.minecraft.core;

/** The position of one block. */
public record BlockPos(int getX, int getY, int getZ) {

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos below() {
        return new BlockPos(getX, getY - 1, getZ);
    }

    public BlockPos above() {
        return new BlockPos(getX, getY + 1, getZ);
    }
}
