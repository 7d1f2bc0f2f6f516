/*
 * Stand-in for the host's Minecraft game modes.
 */
package net.minecraft.world.level;

import java.util.Locale;

/** A game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
