/*
 * Stand-in for the host's Minecraft player name and id pair, used by the ops list.
 */
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A player's id and name. */
public record NameAndId(UUID id, String name) {

    /** The offline-mode id of a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
