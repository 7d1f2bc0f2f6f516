/*
 * Small TOML reader for the mod's settings and language files, with no TOML library behind it.
 * loadOrCreate writes the built-in default text when the file is missing, then parses the file.
 * If the file cannot be read or has a syntax error, the error is logged and the default text is
 * parsed instead, so a broken edit never leaves a module without settings. The parser is a single
 * recursive-descent pass over the whole text. It covers comments, quoted strings with escapes,
 * integers, floats, booleans, arrays that may span lines, [a.b] table headers and dotted keys.
 * Tables come back as LinkedHashMap in file order, arrays as List, integers as Long and floats as
 * Double. Anything else counts as a syntax error.
 */
package dev.talveto.core.config;

import dev.talveto.TalveTo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** 极简 TOML 读取器：文件不存在时写出缺省内容，读取或解析失败时回退到缺省内容。 */
public final class SimpleToml {

    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d(_?\\d)*");
    private static final Pattern FLOAT =
            Pattern.compile("[+-]?\\d(_?\\d)*(\\.\\d(_?\\d)*)?([eE][+-]?\\d(_?\\d)*)?");

    private final Map<String, Object> root;

    private SimpleToml(Map<String, Object> root) {
        this.root = root;
    }

    /** 读取配置；不存在则先写出缺省内容。读取或解析失败时记录错误并使用缺省内容。 */
    public static SimpleToml loadOrCreate(Path file, String defaults) {
        try {
            if (!Files.exists(file)) {
                Path parent = file.toAbsolutePath().getParent();
                if (parent != null) Files.createDirectories(parent);
                Files.writeString(file, defaults, StandardCharsets.UTF_8);
            }
            return new SimpleToml(new Parser(Files.readString(file, StandardCharsets.UTF_8)).document());
        } catch (Exception e) {
            TalveTo.LOGGER.error("无法读取配置 {}，使用缺省值", file, e);
        }
        try {
            return new SimpleToml(new Parser(defaults).document());
        } catch (RuntimeException e) {
            // Only reachable if the built-in text itself is broken; getters then return their
            // fallbacks.
            TalveTo.LOGGER.error("配置 {} 的缺省内容无法解析", file, e);
            return new SimpleToml(new LinkedHashMap<>());
        }
    }

    /** 顶层表（保持文件顺序）。 */
    public Map<String, Object> root() {
        return root;
    }

    /** 取子表；不存在或不是表时返回空表。 */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getTable(String key) {
        return get(key) instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
    }

    public String getString(String key, String def) {
        return get(key) instanceof String s ? s : def;
    }

    public boolean getBool(String key, boolean def) {
        return get(key) instanceof Boolean b ? b : def;
    }

    public int getInt(String key, int def) {
        return get(key) instanceof Number n ? n.intValue() : def;
    }

    /** 整数值也按浮点数读取。 */
    public double getDouble(String key, double def) {
        return get(key) instanceof Number n ? n.doubleValue() : def;
    }

    /** 取字符串数组；不存在时返回空列表，非字符串元素经 String.valueOf 转换。 */
    public List<String> getStringList(String key) {
        List<String> out = new ArrayList<>();
        if (get(key) instanceof List<?> list) {
            for (Object o : list) out.add(String.valueOf(o));
        }
        return out;
    }

    private Object get(String key) {
        return root.get(key);
    }

    /** 单趟递归下降解析器；语法错误抛出 IllegalArgumentException（带行号）。 */
    private static final class Parser {
        private final String src;
        private int pos;

        Parser(String text) {
            // Files saved with Windows line ends read like any other.
            this.src = text.replace("\r\n", "\n");
        }

        Map<String, Object> document() {
            Map<String, Object> root = new LinkedHashMap<>();
            Map<String, Object> current = root;
            while (true) {
                skipBlank(true);
                if (pos >= src.length()) return root;
                if (peek() == '[') {
                    pos++;
                    skipBlank(false);
                    List<String> path = key();
                    expect(']');
                    // Headers always resolve from the root, and keys after them land in that table.
                    current = descend(root, path, path.size());
                } else {
                    keyValue(current);
                }
                endOfLine();
            }
        }

        /** Parses one key = value pair into the table, creating tables for the dotted parts. */
        private void keyValue(Map<String, Object> table) {
            List<String> path = key();
            expect('=');
            skipBlank(false);
            Object value = value();
            Map<String, Object> target = descend(table, path, path.size() - 1);
            String last = path.get(path.size() - 1);
            if (target.containsKey(last)) throw error("重复的键 " + String.join(".", path));
            target.put(last, value);
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> descend(Map<String, Object> from, List<String> path, int depth) {
            Map<String, Object> node = from;
            for (int i = 0; i < depth; i++) {
                Object next = node.computeIfAbsent(path.get(i), k -> new LinkedHashMap<String, Object>());
                if (!(next instanceof Map<?, ?>)) throw error("键 " + path.get(i) + " 已是值，不能作为表");
                node = (Map<String, Object>) next;
            }
            return node;
        }

        /** A key is one or more bare or quoted parts joined by dots. */
        private List<String> key() {
            List<String> parts = new ArrayList<>();
            while (true) {
                skipBlank(false);
                char c = peek();
                if (c == '"') parts.add(basicString());
                else {
                    int start = pos;
                    while (isBareKeyChar(peek())) pos++;
                    if (start == pos) throw error("缺少键名");
                    parts.add(src.substring(start, pos));
                }
                skipBlank(false);
                if (peek() != '.') return parts;
                pos++;
            }
        }

        private Object value() {
            char c = peek();
            if (c == '"') return basicString();
            if (c == '[') return array();
            int start = pos;
            while (isBareKeyChar(peek()) || peek() == '+' || peek() == '.') pos++;
            String token = src.substring(start, pos);
            if (token.equals("true") || token.equals("false")) return Boolean.valueOf(token);
            try {
                if (INTEGER.matcher(token).matches()) return Long.parseLong(token.replace("_", ""));
                if (FLOAT.matcher(token).matches()) return Double.parseDouble(token.replace("_", ""));
            } catch (NumberFormatException e) {
                throw error("数值超出范围 " + token);
            }
            throw error(token.isEmpty() ? "缺少值" : "无法识别的值 " + token);
        }

        /** Arrays may span lines and hold comments, a trailing comma and nested arrays. */
        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            pos++;
            while (true) {
                skipBlank(true);
                if (peek() == ']') break;
                list.add(value());
                skipBlank(true);
                if (peek() == ',') pos++;
                else if (peek() != ']') throw error("数组中缺少 , 或 ]");
            }
            pos++;
            return list;
        }

        private String basicString() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                char c = next();
                if (c == '"') return sb.toString();
                if (c == '\n') throw error("字符串未结束");
                if (c != '\\') { sb.append(c); continue; }
                char e = next();
                switch (e) {
                    case '"' -> sb.append('"');
                    case '\\' -> sb.append('\\');
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'u' -> sb.appendCodePoint(hex(4));
                    default -> throw error("未知转义 \\" + e);
                }
            }
        }

        private int hex(int digits) {
            long cp = 0;
            for (int i = 0; i < digits; i++) {
                int d = Character.digit(peek(), 16);
                if (d < 0) throw error("无效的 Unicode 转义");
                cp = cp * 16 + d;
                pos++;
            }
            if (cp > Character.MAX_CODE_POINT || (cp >= 0xD800 && cp <= 0xDFFF)) throw error("无效的 Unicode 转义");
            return (int) cp;
        }

        /** Skips spaces, tabs and comments; also newlines when the caller allows them. */
        private void skipBlank(boolean newlines) {
            while (pos < src.length()) {
                char c = src.charAt(pos);
                if (c == ' ' || c == '\t' || (newlines && c == '\n')) pos++;
                else if (c == '#') {
                    while (pos < src.length() && src.charAt(pos) != '\n') pos++;
                } else return;
            }
        }

        /** After a header or a key/value pair only a comment may follow on the same line. */
        private void endOfLine() {
            skipBlank(false);
            if (pos < src.length() && next() != '\n') throw error("行尾有多余内容");
        }

        private void expect(char c) {
            skipBlank(false);
            if (pos >= src.length() || src.charAt(pos) != c) throw error("缺少 " + c);
            pos++;
        }

        private char peek() {
            return pos < src.length() ? src.charAt(pos) : '\0';
        }

        private char next() {
            if (pos >= src.length()) throw error("意外的文件结尾");
            return src.charAt(pos++);
        }

        private static boolean isBareKeyChar(char c) {
            return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
        }

        private IllegalArgumentException error(String message) {
            int line = 1;
            for (int i = 0; i < Math.min(pos, src.length()); i++) if (src.charAt(i) == '\n') line++;
            return new IllegalArgumentException("第 " + line + " 行: " + message);
        }
    }
}
