// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: only the members this mod calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283927_ = new MapColor(0);

    public final int f_283871_;

    private MapColor(int color) {
        this.f_283871_ = color;
    }
}
