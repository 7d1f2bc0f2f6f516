package dev.talveto.api.kit;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Kit service: loadout bundles with per-player cooldowns.
 */
public interface KitService {

    /** @return the kit names. */
    Set<String> kitNames();

    /**
     * Gives {@code player} the kit.
     */
    Optional<String> give(ServerPlayer player, String kitName);

    /**
     * @return remaining cooldown for the kit.
     */
    long remainingCooldown(UUID playerId, String kitName);
}
