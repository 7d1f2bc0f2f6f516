/*
 * Stand-in for the host's Fabric API packet sender; the stand-in has no network, so joins hand
 * none.
 */
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets to a client. */
public interface PacketSender {
}
