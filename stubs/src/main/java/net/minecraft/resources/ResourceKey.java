/*
 * Stand-in for the host's Minecraft resource key: a typed identifier, such as a dimension's.
 */
package net.minecraft.resources;

/** A key naming one entry, e.g. the dimension minecraft:overworld. */
public record ResourceKey<T>(Identifier identifier) {

    public static <T> ResourceKey<T> create(String id) {
        return new ResourceKey<>(Identifier.parse(id));
    }
}
