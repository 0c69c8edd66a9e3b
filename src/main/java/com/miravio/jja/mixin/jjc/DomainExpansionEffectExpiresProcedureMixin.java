/*
 * Mixin on the native domain expansion expiry procedure that adds JJA's work after the native body
 * and changes nothing else. The RETURN handler clears the entity's counter once execute has
 * finished. The effect wrap lets the adapter pick the instance that is actually applied, then
 * reports the outcome to it. The native code still receives the boolean that the real add
 * returned.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.DomainExpansionEffectExpiresProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectExpiresProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainExpansionEffectExpiresProcedure.class, remap = false)
public abstract class DomainExpansionEffectExpiresProcedureMixin {

    /**
     * Additive cleanup after the native expiry script, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$clearCounter(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        // The entity comes straight from execute's arguments, so a null caller skips the cleanup
        // instead of passing null to the adapter.
        if (entity != null) {
            DomainExpansionEffectExpiresProcedureAdapter.clearCounter(entity);
        }
    }

    /**
     * Every effect application in execute (the release effect, inferred): the burnout service picks
     * the instance applied and hears whether it was added.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 1)
    private static boolean jja$releaseEffect(LivingEntity living, MobEffectInstance effect, Operation<Boolean> original) {
        // The original call gets the adapter's resolved instance, not the native one. The entity
        // therefore receives whatever resolveReleaseEffect returns.
        boolean added = original.call(living,
                DomainExpansionEffectExpiresProcedureAdapter.resolveReleaseEffect(living, effect));
        // This hook receives the instance the native code built, not the substituted one. It runs
        // after the add so that added reflects the real outcome.
        DomainExpansionEffectExpiresProcedureAdapter.afterReleaseEffect(living, effect, added);
        return added;
    }
}
