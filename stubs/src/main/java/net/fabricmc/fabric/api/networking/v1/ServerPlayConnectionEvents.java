/*
 * Stand-in for the host's Fabric API connection events: a player joined, a player left.
 */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Player connection events. */
public final class ServerPlayConnectionEvents {

    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    private ServerPlayConnectionEvents() {}

    /** A player is in the game. */
    @FunctionalInterface
    public interface Join {
        void onJoin(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    /** A player left. */
    @FunctionalInterface
    public interface Disconnect {
        void onDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
