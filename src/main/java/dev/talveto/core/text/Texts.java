/*
 * Turns the mod's &-coded strings into chat components and fills {key} placeholders. of splits the
 * text at each valid & code: a colour starts a fresh style, a format code adds to the current one,
 * and &r clears it; every run of text becomes one styled sibling of an empty root. plain drops the
 * valid codes and keeps everything else, so a stray & is left for the caller to deal with.
 */
package dev.talveto.core.text;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** 文本工具：& 颜色码渲染、占位符替换、去色。 */
public final class Texts {

    private Texts() {}

    /** 把带 & 颜色/格式码的字符串渲染为 Component。 */
    public static Component of(String colored) {
        MutableComponent root = Component.literal("");
        Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < colored.length(); i++) {
            char ch = colored.charAt(i);
            ChatFormatting f = ch == '&' && i + 1 < colored.length()
                    ? ChatFormatting.getByCode(colored.charAt(i + 1)) : null;
            if (f == null) {
                run.append(ch);
                continue;
            }
            flush(root, run, style);
            // A colour or &r starts over; a format code such as &l adds to the current style.
            if (f.isColor() || f == ChatFormatting.RESET) style.clear();
            if (f != ChatFormatting.RESET) style.add(f);
            i++;
        }
        flush(root, run, style);
        return root;
    }

    private static void flush(MutableComponent root, StringBuilder run, Set<ChatFormatting> style) {
        if (run.isEmpty()) return;
        root.append(Component.literal(run.toString()).withStyle(style.toArray(new ChatFormatting[0])));
        run.setLength(0);
    }

    /** 用键值对填充模板中的 {key}；kv 依次为 键, 值, 键, 值…（落单的键被忽略）。 */
    public static String apply(String template, String... kv) {
        String out = template;
        for (int i = 0; i + 1 < kv.length; i += 2) {
            out = out.replace("{" + kv[i] + "}", String.valueOf(kv[i + 1]));
        }
        return out;
    }

    /** 去掉所有有效的 & 颜色/格式码。 */
    public static String plain(String colored) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colored.length(); i++) {
            char ch = colored.charAt(i);
            if (ch == '&' && i + 1 < colored.length() && ChatFormatting.getByCode(colored.charAt(i + 1)) != null) {
                i++;
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
