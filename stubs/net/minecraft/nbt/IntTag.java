// Stand-in for Minecraft's net.minecraft.nbt.IntTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /**
     * Allocates each call; the game caches tags for -128 to 1024.
     */
    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }

    @Override
    public Number m_7740_() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }
}
