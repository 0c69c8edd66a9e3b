// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents: only the members this mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Object[] NO_ARGS = new Object[0];

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? NO_ARGS : args;
    }

    public String m_237508_() {
        return key;
    }

    public String m_264577_() {
        return fallback;
    }

    public Object[] m_237523_() {
        return args;
    }

    /**
     * Gives the fallback or key with no language lookup or argument filling, unlike Minecraft,
     * which resolves the translation when the contents are visited.
     */
    @Override
    public String text() {
        return fallback != null ? fallback : key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && contents.key.equals(key)
                && java.util.Objects.equals(contents.fallback, fallback) && Arrays.equals(contents.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
