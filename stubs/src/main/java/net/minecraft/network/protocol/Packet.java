/*
 * Stand-in for the host's Minecraft network packet.
 */
package net.minecraft.network.protocol;

/** Something sent to a client. */
public interface Packet {
}
