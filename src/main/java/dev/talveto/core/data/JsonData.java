/*
 * Reads and writes the mod's JSON data files with Gson. loadObject never fails: a missing,
 * unreadable or malformed file, or one whose top level is not an object, yields a fresh empty
 * JsonObject, and only real read or parse errors are logged. save creates the parent folders and
 * writes pretty-printed UTF-8 JSON; its errors are logged rather than thrown, so one failing file
 * does not stop the others from being saved.
 */
package dev.talveto.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.talveto.TalveTo;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** JSON 数据文件读写（Gson）：读取失败返回空对象，写入失败只记录日志。 */
public final class JsonData {

    /**
     * HTML escaping is off so that & color codes and < > stay readable in the saved files instead
     * of turning into unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonData() {}

    /** 读取 JSON 对象；文件不存在、无法读取或顶层不是对象时返回空对象。 */
    public static JsonObject loadObject(Path file) {
        if (!Files.exists(file)) return new JsonObject();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (element.isJsonObject()) return element.getAsJsonObject();
            // An empty file parses as JSON null and is treated as a fresh start without a warning.
            if (!element.isJsonNull()) TalveTo.LOGGER.warn("数据文件 {} 顶层不是 JSON 对象，按空数据处理", file);
        } catch (Exception e) {
            TalveTo.LOGGER.error("无法读取数据文件 {}，按空数据处理", file, e);
        }
        return new JsonObject();
    }

    /** 写出 JSON（UTF-8，带缩进），自动创建上级目录；出错只记录日志。 */
    public static void save(Path file, JsonObject json) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TalveTo.LOGGER.error("无法保存数据文件 {}", file, e);
        }
    }
}
