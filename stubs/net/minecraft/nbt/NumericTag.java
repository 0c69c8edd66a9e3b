// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: only the members this mod calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_7740_();

    public long m_7046_() {
        return m_7740_().longValue();
    }

    public int m_7047_() {
        return m_7740_().intValue();
    }

    public short m_7053_() {
        return m_7740_().shortValue();
    }

    public byte m_7063_() {
        return m_7740_().byteValue();
    }

    public double m_7061_() {
        return m_7740_().doubleValue();
    }

    public float m_7057_() {
        return m_7740_().floatValue();
    }

    @Override
    public String m_7916_() {
        // Bare digits; the game adds suffixes, as 1b or 2.0d.
        return String.valueOf(m_7740_());
    }

    @Override
    public boolean equals(Object other) {
        // NaN matches NaN here, unlike the game's ==.
        return other != null && other.getClass() == getClass() && ((NumericTag) other).m_7740_().equals(m_7740_());
    }

    @Override
    public int hashCode() {
        return m_7740_().hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
