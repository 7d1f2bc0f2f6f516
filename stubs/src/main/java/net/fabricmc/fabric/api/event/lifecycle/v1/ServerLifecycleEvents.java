/*
 * Stand-in for the host's Fabric API server lifecycle events: starting, started, stopping and
 * stopped.
 */
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Server lifecycle events. */
public final class ServerLifecycleEvents {

    public static final Event<Lifecycle> SERVER_STARTING = new Event<>();
    public static final Event<Lifecycle> SERVER_STARTED = new Event<>();
    public static final Event<Lifecycle> SERVER_STOPPING = new Event<>();
    public static final Event<Lifecycle> SERVER_STOPPED = new Event<>();

    private ServerLifecycleEvents() {}

    /** A listener of one lifecycle step. */
    @FunctionalInterface
    public interface Lifecycle {
        void on(MinecraftServer server);
    }
}
