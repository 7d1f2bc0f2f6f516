/*
 * Stand-in for the host's Fabric Loader. The host starts it with the game folder; it reads every
 * fabric.mod.json on the class path for the mods' ids, versions and entrypoints, and adds the game
 * itself as the "minecraft" mod. getEntrypoints creates one instance of each listed class.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The mod loader. */
public final class FabricLoader {

    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Entrypoint key to the class names listed under it, in class path order. */
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        mods.put("minecraft", new ModContainer("minecraft", "26.3"));
        try {
            ClassLoader cl = FabricLoader.class.getClassLoader();
            for (URL url : Collections.list(cl.getResources("fabric.mod.json"))) {
                try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    mods.put(id, new ModContainer(id, json.get("version").getAsString()));
                    if (!json.has("entrypoints")) continue;
                    for (var e : json.getAsJsonObject("entrypoints").entrySet()) {
                        for (JsonElement name : e.getValue().getAsJsonArray()) {
                            entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(name.getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    /** Starts the loader for a game folder (the host does this once). */
    public static FabricLoader init(Path gameDir) {
        instance = new FabricLoader(gameDir);
        return instance;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** A new instance of every class listed under the key, each as the given type. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create entrypoint " + name, e);
            }
        }
        return out;
    }
}
