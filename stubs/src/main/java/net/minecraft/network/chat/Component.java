/*
 * Stand-in for the host's Minecraft text component: a piece of chat text. getString gives the
 * plain text of the component and its siblings, without styles.
 */
package net.minecraft.network.chat;

/** Chat text. */
public interface Component {

    /** The plain text, styles left out. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** A translatable text; the stand-in has no language files, so its text is the key. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
