/*
 * Stand-in for the host's Minecraft chat type, of which the chat event only passes the bound
 * sender name.
 */
package net.minecraft.network.chat;

/** Kinds of chat. */
public final class ChatType {

    private ChatType() {}

    /** A chat type bound to a sender. */
    public record Bound(Component name) {
    }
}
