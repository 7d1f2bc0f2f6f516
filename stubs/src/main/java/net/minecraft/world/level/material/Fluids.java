/*
 * Stand-in for the host's Minecraft fluid list.
 */
package net.minecraft.world.level.material;

/** The fluids. */
public final class Fluids {

    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid LAVA = new Fluid("lava");

    private Fluids() {}
}
