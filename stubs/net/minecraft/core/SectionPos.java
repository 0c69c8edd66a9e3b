// Stand-in for Minecraft's net.minecraft.core.SectionPos: only the members this mod calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int m_123171_(int blockCoord) {
        return blockCoord >> 4;
    }

}
