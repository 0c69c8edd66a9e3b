// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    /**
     * These fields are stored but never read; the game exposes each through a getter.
     */
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
            boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 m_5927_(Vec3 color, float sunHeight);

    public abstract boolean m_5781_(int x, int y);

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
