// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    /**
     * Allocates each call; the game reuses one shared tag for zero.
     */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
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
        return TAG_FLOAT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }
}
