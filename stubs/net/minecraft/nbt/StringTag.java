// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value);
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public byte m_7060_() {
        return TAG_STRING;
    }

    @Override
    public String m_7916_() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringTag tag && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Wraps the value in double quotes without escaping; the game escapes it and may pick
        // single quotes.
        return '"' + value + '"';
    }
}
