/*
 * Adds a cleanup step to the native procedure that runs when the Sukuna effect expires. After
 * execute returns, the adapter receives the world and entity arguments. The native expiry logic
 * runs first and is left unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SukunaEffectEffectExpiresProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SukunaEffectEffectExpiresProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SukunaEffectEffectExpiresProcedure.class, remap = false)
public abstract class SukunaEffectEffectExpiresProcedureMixin {

    /** Itadori's domain and suppress-Sukuna cleanup follows the native expiry, on every return path (inferred). */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$cleanupItadoriDomainAfterSukunaEffectLoss(CallbackInfo ci,
            @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        // This runs only on a normal return. If execute throws, the cleanup is not reached, so the
        // adapter's state is left as the native body left it.
        SukunaEffectEffectExpiresProcedureAdapter.cleanupItadoriDomainAfterSukunaEffectLoss(world, entity);
    }
}
