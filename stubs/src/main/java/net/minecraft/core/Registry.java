/*
 * Stand-in for the host's Minecraft registry: entries by id, with a default for unknown ids.
 */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Entries by id. */
public final class Registry<T> {

    private final Map<Identifier, T> entries = new LinkedHashMap<>();
    private final T defaultValue;

    public Registry(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T register(String id, T value) {
        entries.put(Identifier.parse(id), value);
        return value;
    }

    /** The entry, or the default (air for items) when the id is unknown. */
    public T getValue(Identifier id) {
        return entries.getOrDefault(id, defaultValue);
    }
}
