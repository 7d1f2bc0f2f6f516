/*
 * Stand-in for the host's Minecraft tab list packet: the header and footer of the player list.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Sets the tab list header and footer. */
public record ClientboundTabListPacket(Component header, Component footer) implements Packet {
}
