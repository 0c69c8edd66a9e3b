// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.RenderFogProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import com.mojang.blaze3d.shaders.FogShape;

public class RenderFogProcedure {
    public static void setDistance(float start, float end) {
    }

    public static void setShape(FogShape shape) {
    }

    public static void execute(net.minecraft.world.entity.Entity entity) {
    }
}
