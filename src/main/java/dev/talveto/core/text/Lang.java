/*
 * Language table loaded from a TOML file, or created from the supplied defaults when missing.
 * Nested tables are flattened into dot-separated keys in a concurrent map. Messages are looked up
 * by key, placeholders are filled by Texts.apply, and the result is rendered to a Component, with
 * or without the prefix.
 */
package dev.talveto.core.text;

import dev.talveto.core.config.SimpleToml;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/**
 * 极简语言文件加载器：嵌套的 TOML 表展平为点分隔的键。
 * 字符串中使用 &COLOR 颜色码（由 Texts 渲染）。
 */
public final class Lang {

    private final Map<String, String> map = new ConcurrentHashMap<>();
    /**
     * This built-in prefix is used whenever the loaded file has no top-level prefix key.
     */
    private static final String BUILT_IN_PREFIX = "&8[&aNexus&8] &r";
    private String prefix = BUILT_IN_PREFIX;

    /** 加载（不存在则用内置默认写出并加载）。 */
    public void load(Path file, String defaults) {
        SimpleToml toml = SimpleToml.loadOrCreate(file, defaults);
        // The map is cleared first, so on reload keys removed from the file disappear instead of
        // keeping old text.
        map.clear();
        flatten("", toml.root(), map);
        prefix = getRaw("prefix", BUILT_IN_PREFIX);
    }

    /** 获取原始字符串，不存在返回 fallback。 */
    public String getRaw(String key, String fallback) {
        return map.getOrDefault(key, fallback);
    }

    /** 获取渲染后的前缀+消息。 */
    public Component line(String key, String... kv) {
        // A missing key falls back to the key text itself, so the player sees the key. The prefix
        // is prepended after placeholder substitution, so kv is never applied to it.
        return Texts.of(prefix + Texts.apply(getRaw(key, key), kv));
    }

    /** 获取渲染后的消息（不带前缀）。 */
    public Component raw(String key, String... kv) {
        return Texts.of(Texts.apply(getRaw(key, key), kv));
    }

    public String prefix() {
        return prefix;
    }

    @SuppressWarnings("unchecked")
    private static void flatten(String prefix, Map<String, Object> node, Map<String, String> out) {
        for (Map.Entry<String, Object> e : node.entrySet()) {
            // A table chat holding the key join becomes the key chat.join, and top-level entries
            // keep their bare names.
            String key = prefix.isEmpty() ? e.getKey() : prefix + "." + e.getKey();
            if (e.getValue() instanceof Map<?, ?> nested) {
                flatten(key, (Map<String, Object>) nested, out);
            } else {
                // Non-table values such as numbers or booleans are stored through String.valueOf,
                // so they can be read back as text.
                out.put(key, String.valueOf(e.getValue()));
            }
        }
    }
}
