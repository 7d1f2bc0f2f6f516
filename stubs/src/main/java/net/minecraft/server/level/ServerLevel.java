/*
 * Stand-in for the host's Minecraft server level: a flat level that belongs to a server and knows
 * the players in it. Day time, weather and difficulty belong to the server.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A level on the server. */
public final class ServerLevel extends Level {

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Item stacks thrown on the ground, in the order they were dropped. */
    private final List<ItemStack> dropped = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public List<ItemStack> droppedItems() {
        return dropped;
    }

    public long getDayTime() {
        return server.dayTime();
    }

    public boolean isRaining() {
        return server.weather() != MinecraftServer.Weather.CLEAR;
    }

    public boolean isThundering() {
        return server.weather() == MinecraftServer.Weather.THUNDER;
    }

    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    @Override
    public String toString() {
        return dimension().identifier().toString();
    }
}
