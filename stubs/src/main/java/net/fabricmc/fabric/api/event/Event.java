/*
 * Stand-in for the host's Fabric API event: listeners in registration order, which the host
 * invokes one after another.
 */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event that listeners register to. */
public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listeners, in registration order (for the host). */
    public List<T> listeners() {
        return listeners;
    }
}
