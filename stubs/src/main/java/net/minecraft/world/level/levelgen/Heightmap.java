/*
 * Stand-in for the host's Minecraft height maps: only the kind the mod asks for.
 */
package net.minecraft.world.level.levelgen;

/** Height map kinds. */
public final class Heightmap {

    private Heightmap() {}

    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
