// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    /**
     * Allocates each call; the game caches tags for -128 to 1024.
     */
    public static ShortTag m_129258_(short value) {
        return new ShortTag(value);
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
        return TAG_SHORT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }
}
