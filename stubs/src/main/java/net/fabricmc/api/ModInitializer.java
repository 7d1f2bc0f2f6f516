/*
 * Stand-in for the host's Fabric Loader main entrypoint type.
 */
package net.fabricmc.api;

/** A mod's main entrypoint; the host calls onInitialize once, before the server starts. */
@FunctionalInterface
public interface ModInitializer {

    void onInitialize();
}
