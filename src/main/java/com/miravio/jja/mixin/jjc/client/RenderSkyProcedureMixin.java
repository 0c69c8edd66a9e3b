package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.RenderSkyProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.mcreator.jujutsucraft.procedures.RenderSkyProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RenderSkyProcedure.class, remap = false)
public abstract class RenderSkyProcedureMixin {
    /** After JujutsuCraft's sky, a barrierless domain draws its own; the result says whether any sky was drawn. */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$renderBarrierlessDomainSky(boolean rendered, Entity entity) {
        return RenderSkyProcedureAdapter.renderBarrierlessDomainSkyAfterJjc(rendered, entity);
    }
}
