/*
 * Name-keyed store of warp locations that can be listed, looked up by name, set and deleted, with
 * deletion reporting a boolean.
 */
package dev.talveto.api.warp;

import dev.talveto.api.location.NexusLocation;

import java.util.Map;
import java.util.Optional;

/**
 * 传送点（warp）服务。
 */
public interface WarpService {

    Map<String, NexusLocation> all();

    Optional<NexusLocation> get(String name);

    void set(String name, NexusLocation location);

    boolean delete(String name);
}
