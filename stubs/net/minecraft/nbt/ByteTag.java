// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    /**
     * Allocates each call; the game caches all 256.
     */
    public static ByteTag m_128266_(byte value) {
        return new ByteTag(value);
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
        return TAG_BYTE;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }
}
