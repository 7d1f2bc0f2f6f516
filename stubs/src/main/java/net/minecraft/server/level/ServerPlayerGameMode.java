/*
 * Stand-in for the host's Minecraft game mode holder of a player.
 */
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode a player is in. */
public final class ServerPlayerGameMode {

    private GameType type = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return type;
    }

    void set(GameType type) {
        this.type = type;
    }
}
