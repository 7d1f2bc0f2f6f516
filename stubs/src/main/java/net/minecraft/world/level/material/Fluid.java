/*
 * Stand-in for the host's Minecraft fluid, which the stand-in also uses as a block's fluid state.
 */
package net.minecraft.world.level.material;

/** A fluid: empty or lava. */
public final class Fluid {

    private final String name;

    Fluid(String name) {
        this.name = name;
    }

    public boolean is(Fluid other) {
        return this == other;
    }

    public boolean isEmpty() {
        return this == Fluids.EMPTY;
    }

    @Override
    public String toString() {
        return name;
    }
}
