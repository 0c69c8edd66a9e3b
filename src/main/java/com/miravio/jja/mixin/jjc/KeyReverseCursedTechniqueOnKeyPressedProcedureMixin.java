/*
 * Every effect-presence check in the reverse cursed technique key procedure's execute passes
 * through the wrap, and only the check for JJC's REVERSE_CURSED_TECHNIQUE effect is answered by
 * the adapter; all others return JJC's own result.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.KeyReverseCursedTechniqueOnKeyPressedProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.KeyReverseCursedTechniqueOnKeyPressedProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = KeyReverseCursedTechniqueOnKeyPressedProcedure.class, remap = false)
public abstract class KeyReverseCursedTechniqueOnKeyPressedProcedureMixin {

    /** JJC's "RCT already active" check (m_21023_ of REVERSE_CURSED_TECHNIQUE) is JJA's manual-start answer. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveManualStartAlreadyActive(LivingEntity living, MobEffect effect,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        // JJC's lookup runs first on every wrapped check, so the adapter always receives the real
        // active state as its fallback input.
        boolean active = original.call(living, effect);
        // The match is by object identity against the registered effect; the adapter is handed the
        // procedure's entity argument, not the entity that was checked.
        return effect == JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get()
                ? KeyReverseCursedTechniqueOnKeyPressedProcedureAdapter.resolveManualStartAlreadyActive(entity, active)
                : active;
    }
}
