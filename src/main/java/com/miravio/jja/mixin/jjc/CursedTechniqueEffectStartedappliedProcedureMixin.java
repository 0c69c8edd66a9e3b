/*
 * Intercepts each LivingEntity m_21195_ effect removal in the effect-started procedure and lets an
 * adapter decide whether the reverse cursed technique removal goes ahead. Removals of any other
 * effect pass straight to the native call.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueEffectStartedappliedProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueEffectStartedappliedProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CursedTechniqueEffectStartedappliedProcedure.class, remap = false)
public abstract class CursedTechniqueEffectStartedappliedProcedureMixin {

    /**
     * The removal of the reverse cursed technique effect (every m_21195_ of it in execute; the place
     * was inferred): made only where JJA's policy removes it. Other removals stay native.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveReverseCursedTechniqueRemoval(LivingEntity living, MobEffect effect,
            Operation<Boolean> original) {
        if (effect != JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get()) {
            return original.call(living, effect);
        }
        // The adapter returns the effect to remove, or null; a non-null value may differ from the
        // effect the native call asked for.
        MobEffect removed = CursedTechniqueEffectStartedappliedProcedureAdapter.resolveReverseCursedTechniqueRemovalOnStart(living, effect);
        // When the adapter returns null, the expression short-circuits to false without calling
        // the native removal, so the caller sees the result it gets when nothing was removed.
        return removed != null && original.call(living, removed);
    }
}
