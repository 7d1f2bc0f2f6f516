/*
 * Stand-in for the host's Fabric Loader mod container, with its metadata and version.
 */
package net.fabricmc.loader.api;

/** A loaded mod. */
public final class ModContainer {

    private final ModMetadata metadata;

    ModContainer(String id, String version) {
        this.metadata = new ModMetadata(id, new Version(version));
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    /** A mod's metadata. */
    public record ModMetadata(String getId, Version getVersion) {
    }

    /** A mod's version. */
    public record Version(String getFriendlyString) {
    }
}
