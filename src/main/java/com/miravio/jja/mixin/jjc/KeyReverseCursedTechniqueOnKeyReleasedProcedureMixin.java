/*
 * Wraps the effect-removal call inside the native reverse-cursed-technique key release so that
 * JJA's adapter can veto it for the releasing entity.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.KeyReverseCursedTechniqueOnKeyReleasedProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.procedures.KeyReverseCursedTechniqueOnKeyReleasedProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = KeyReverseCursedTechniqueOnKeyReleasedProcedure.class, remap = false)
public abstract class KeyReverseCursedTechniqueOnKeyReleasedProcedureMixin {

    /** Releasing the key removes the RCT effect unless JJA keeps it running. */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$shouldSuppressRctRemoval(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        // The && short-circuits: when the adapter asks to suppress, the native removal never runs
        // and false is returned, as if nothing was removed; otherwise the original removal runs
        // and its result passes through unchanged.
        return !KeyReverseCursedTechniqueOnKeyReleasedProcedureAdapter.shouldSuppressRctRemoval(living, effect)
                && original.call(living, effect);
    }
}
