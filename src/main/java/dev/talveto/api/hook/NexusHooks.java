/*
 * Keeps an in-process listener registry with one list per event kind. Registration methods append
 * to the matching list, and the fire methods walk that list synchronously in insertion order.
 * There is no way to remove a listener. Join, quit, balance, after-teleport and claim events only
 * notify. Before-teleport and chat are veto events: dispatch stops at the first listener that
 * returns false and reports false to the caller.
 */
package dev.talveto.api.hook;

import dev.talveto.api.location.NexusLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Typed event-hook registry for developer extensions.
 *
 * <p>Listeners run synchronously in registration order.</p>
 */
public final class NexusHooks {

    /** Singleton. */
    public static final NexusHooks INSTANCE = new NexusHooks();

    /**
     * Each list is appended to by exactly one register method and read by exactly one fire method.
     */
    private final List<BiConsumer<UUID, Double>> balanceChanged = new ArrayList<>();
    private final List<Consumer<ServerPlayer>> playerJoined = new ArrayList<>();
    private final List<Consumer<ServerPlayer>> playerQuit = new ArrayList<>();
    private final List<TeleportListener> beforeTeleport = new ArrayList<>();
    private final List<TeleportListener> afterTeleport = new ArrayList<>();
    private final List<ChatListener> chat = new ArrayList<>();
    private final List<ClaimListener> claim = new ArrayList<>();

    /**
     * The private constructor means INSTANCE is the only registry, so every extension registers
     * into and fires from the same lists.
     */
    private NexusHooks() {}

    // --- Registration ---

    public void onBalanceChanged(BiConsumer<UUID, Double> listener) { balanceChanged.add(listener); }
    public void onJoin(Consumer<ServerPlayer> listener) { playerJoined.add(listener); }
    public void onQuit(Consumer<ServerPlayer> listener) { playerQuit.add(listener); }
    public void beforeTeleport(TeleportListener listener) { beforeTeleport.add(listener); }
    public void afterTeleport(TeleportListener listener) { afterTeleport.add(listener); }
    public void onChat(ChatListener listener) { chat.add(listener); }
    public void onClaim(ClaimListener listener) { claim.add(listener); }

    // --- Dispatch ---

    public void fireBalance(UUID id, double balance) {
        // The double is boxed for the BiConsumer. If a listener throws, the exception propagates
        // and the remaining listeners are skipped.
        for (var l : balanceChanged) l.accept(id, balance);
    }
    public void fireJoin(ServerPlayer player) {
        for (var l : playerJoined) l.accept(player);
    }
    public void fireQuit(ServerPlayer player) {
        for (var l : playerQuit) l.accept(player);
    }
    /**
     * Short-circuits on the first veto. With listeners A→true, B→false, C, the loop calls A and B,
     * never reaches C, and returns false. An empty list returns true.
     */
    public boolean fireBeforeTeleport(ServerPlayer player, NexusLocation from, NexusLocation to, String type) {
        for (var l : beforeTeleport) {
            if (!l.onTeleport(player, from, to, type)) return false;
        }
        return true;
    }
    public void fireAfterTeleport(ServerPlayer player, NexusLocation from, NexusLocation to, String type) {
        // Return values are ignored here; after the move, listeners can no longer cancel it.
        for (var l : afterTeleport) l.onTeleport(player, from, to, type);
    }
    /**
     * Every listener gets the same StringBuilder, so edits made by earlier listeners are visible
     * to later ones. After a veto, no further listener sees it.
     */
    public boolean fireChat(ServerPlayer player, String message, StringBuilder formatted) {
        for (var l : chat) {
            if (!l.onChat(player, message, formatted)) return false;
        }
        return true;
    }
    public void fireClaim(ServerPlayer player, String action, NexusLocation location) {
        for (var l : claim) l.onClaim(player, action, location);
    }

    // --- Functional interfaces ---

    /** Intercepts teleports. Return true to allow, false to cancel. */
    @FunctionalInterface
    public interface TeleportListener {
        boolean onTeleport(ServerPlayer player, NexusLocation from, NexusLocation to, String type);
    }

    /** Inspects chat. Return true to allow, false to cancel. */
    @FunctionalInterface
    public interface ChatListener {
        /**
         * Return true to let the message through; formatted may be changed in place to alter the
         * output.
         */
        boolean onChat(ServerPlayer player, String message, StringBuilder formatted);
    }

    /** Notified of claim actions. */
    @FunctionalInterface
    public interface ClaimListener {
        void onClaim(ServerPlayer player, String action, NexusLocation location);
    }
}
