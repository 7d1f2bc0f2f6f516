/*
 * Stand-in for the host's Minecraft player list: the online players in join order, the ops (by id
 * or name), and the join and leave steps that fire Fabric's connection events.
 */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who is online. */
public final class PlayerList {

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<NameAndId> ops = new CopyOnWriteArraySet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }

    public int getPlayerCount() {
        return players.size();
    }

    /** The online player with this name (any case), or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public boolean isOp(NameAndId who) {
        for (NameAndId op : ops) {
            if (op.id().equals(who.id()) || op.name().equalsIgnoreCase(who.name())) return true;
        }
        return false;
    }

    public void op(NameAndId who) {
        if (!isOp(who)) ops.add(who);
    }

    public void deop(String name) {
        ops.removeIf(op -> op.name().equalsIgnoreCase(name));
    }

    /** Sends a system message to every player and the console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message);
        server.sendSystemMessage(message);
    }

    /** A player connects: added to the list and their level, then JOIN fires. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().players().add(player);
        System.out.println(player.getScoreboardName() + " joined the game");
        for (var l : ServerPlayConnectionEvents.JOIN.listeners()) l.onJoin(player.connection, null, server);
    }

    /** A player leaves: DISCONNECT fires, then they are taken off the list and their level. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        for (var l : ServerPlayConnectionEvents.DISCONNECT.listeners()) l.onDisconnect(player.connection, server);
        players.remove(player);
        player.level().players().remove(player);
        System.out.println(player.getScoreboardName() + " left the game");
    }
}
