package dev.talveto.api.home;

import dev.talveto.api.location.NexusLocation;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Home service: per-player named home locations.
 */
public interface HomeService {

    /** @return all homes for {@code playerId}. */
    Map<String, NexusLocation> homes(UUID playerId);

    /** @return home by name, or empty if missing. */
    Optional<NexusLocation> get(UUID playerId, String home);

    /**
     * Creates or overwrites a home.
     *
     * @return true on success.
     */
    boolean set(UUID playerId, String home, NexusLocation location);

    /** deletes a home. @return true if existed and was removed. */
    boolean delete(UUID playerId, String home);

    /** @return max homes allowed for {@code playerId}. */
    int limit(UUID playerId);
}
