// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.RenderSkyProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

public class RenderSkyProcedure {
    public static void renderSunlights(int color) {
    }

    public static void renderSky(boolean deepSky, boolean sunlights, boolean sun, boolean moon, boolean stars,
            boolean clouds) {
    }

    public static void renderSkybox(float pitch, float yaw, float roll, int color, boolean constantBrightness) {
    }

    /** The sky handler: whether it drew a sky (none here). */
    public static boolean execute(net.minecraft.world.entity.Entity entity) {
        return false;
    }
}
