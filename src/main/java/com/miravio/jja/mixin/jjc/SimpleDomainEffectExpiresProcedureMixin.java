/*
 * Runs SimpleDomainEffectExpiresProcedureAdapter.onExpire for the affected entity after the native
 * SimpleDomainEffectExpiresProcedure.execute has returned, so the JJA step sees the state the
 * native script left behind.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.SimpleDomainEffectExpiresProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SimpleDomainEffectExpiresProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SimpleDomainEffectExpiresProcedure.class, remap = false)
public abstract class SimpleDomainEffectExpiresProcedureMixin {

    /**
     * JJA's anti-domain expiry follows the native expiry script, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$onExpire(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // A null entity skips only the JJA step, because the native procedure has already finished
        // by the time this handler runs.
        if (entity != null) {
            SimpleDomainEffectExpiresProcedureAdapter.onExpire(entity);
        }
    }
}
