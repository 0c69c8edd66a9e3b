package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectExpiresProcedureAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectExpiresProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The release-effect hooks wrap an effect application inside the procedure's body and are not
 * joined here.
 */
@Mixin(value = DomainExpansionEffectExpiresProcedure.class, remap = false)
public abstract class DomainExpansionEffectExpiresProcedureMixin {

    /**
     * Additive cleanup after the native expiry script, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearCounter(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        if (entity != null) {
            DomainExpansionEffectExpiresProcedureAdapter.clearCounter(entity);
        }
    }
}
