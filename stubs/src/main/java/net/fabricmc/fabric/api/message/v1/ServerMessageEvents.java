/*
 * Stand-in for the host's Fabric API chat event: any listener that answers false stops the
 * vanilla broadcast of the message.
 */
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

/** Chat message events. */
public final class ServerMessageEvents {

    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();

    private ServerMessageEvents() {}

    /** Decides whether the server broadcasts a chat message. */
    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
