/*
 * Stand-in for the host's Minecraft identifier: a namespace and a path, written "namespace:path".
 */
package net.minecraft.resources;

/** A namespaced id such as minecraft:stone. */
public record Identifier(String namespace, String path) {

    /** Parses "ns:path", or "path" in the minecraft namespace; other characters than [a-z0-9_.-/] are refused. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        String ns = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = colon < 0 ? text : text.substring(colon + 1);
        if (ns.isEmpty() || path.isEmpty() || !ns.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid identifier: " + text);
        }
        return new Identifier(ns, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
