/*
 * Stand-in for the host's Minecraft play connection of one player. There is no network: sent
 * packets are kept (the last tab list), the latency is 0, and a disconnect prints its reason and
 * removes the player on the server's next tick, as the real connection closes after the packet.
 */
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection. */
public final class ServerGamePacketListenerImpl {

    public final ServerPlayer player;
    private ClientboundTabListPacket lastTabList;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public int latency() {
        return 0;
    }

    public void send(Packet packet) {
        if (packet instanceof ClientboundTabListPacket tab) lastTabList = tab;
    }

    public void disconnect(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        System.out.println(player.getScoreboardName() + " lost connection: " + reason.getString());
        player.level().getServer().execute(() -> player.level().getServer().getPlayerList().remove(player));
    }

    public ClientboundTabListPacket lastTabList() {
        return lastTabList;
    }

    /** Null while connected. */
    public Component disconnectReason() {
        return disconnectReason;
    }
}
