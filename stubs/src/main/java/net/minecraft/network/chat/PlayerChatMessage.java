/*
 * Stand-in for the host's Minecraft signed chat message; the stand-in only keeps its text.
 */
package net.minecraft.network.chat;

/** A chat message a player sent. */
public record PlayerChatMessage(Component decoratedContent) {
}
