/*
 * Hooks the Gojo school-days AI procedure at three points: its entry records the entity's dying
 * state, each return restores body health on awakening from that record, and its effect reads pass
 * the domain expansion instance through the adapter. The HEAD capture runs before the RETURN
 * restore within the same call, and the restore depends on what the capture stored.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIGojoSchoolDaysProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AIGojoSchoolDaysProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIGojoSchoolDaysProcedure.class, remap = false)
public abstract class AIGojoSchoolDaysProcedureMixin {

    /**
     * HEAD runs before any of execute's body, so the captured state reflects the entity before
     * this call's AI changes it.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$captureDyingStateBeforeAi(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        AIGojoSchoolDaysProcedureAdapter.captureDyingStateBeforeAi(entity);
    }

    /**
     * Works from the state captured at HEAD, on every return path.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$restoreBodyHealthOnAwakening(CallbackInfo ci, @Local(argsOnly = true) Entity entity) {
        AIGojoSchoolDaysProcedureAdapter.restoreBodyHealthOnAwakening(entity);
    }

    /**
     * Every read of the domain expansion effect in execute sees the duration counted by JJA; other
     * effects read as they are. The place was inferred from the adapter's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
            remap = false, require = 1)
    private static MobEffectInstance jja$adjustDomainDuration(LivingEntity living, MobEffect effect,
            Operation<MobEffectInstance> original) {
        // The native lookup always runs first; when the entity lacks the effect it yields null,
        // and that null is what the adapter or the caller receives.
        MobEffectInstance instance = original.call(living, effect);
        // The effect is compared by identity against the registered domain expansion effect; any
        // other effect's instance returns unchanged without calling the adapter.
        return effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()
                ? AIGojoSchoolDaysProcedureAdapter.adjustDomainDuration(living, effect, instance)
                : instance;
    }
}
