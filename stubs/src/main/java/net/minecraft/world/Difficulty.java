/*
 * Stand-in for the host's Minecraft difficulty levels.
 */
package net.minecraft.world;

import java.util.Locale;

/** A difficulty. */
public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
