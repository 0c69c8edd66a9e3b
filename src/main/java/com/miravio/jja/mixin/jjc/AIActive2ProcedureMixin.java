/*
 * Replaces the health and maximum health values that AIActive2Procedure's execute method reads
 * with values from AIActive2ProcedureAdapter, keyed by the procedure's entity argument.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIActive2ProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIActive2Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** The health the AI's RCT decision reads (every m_21223_ and m_21233_ in execute) is JJA's. */
@Mixin(value = AIActive2Procedure.class, remap = false)
public abstract class AIActive2ProcedureMixin {

    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21223_()F"),
            remap = false,
            require = 1)
    private static float jja$resolveRctHealth(float original, @Local(argsOnly = true) Entity entity) {
        // The procedure's entity parameter, not the receiver of the call, is handed to the
        // adapter; if that entity is not a LivingEntity, the native reading passes through
        // unchanged.
        return entity instanceof LivingEntity living ? AIActive2ProcedureAdapter.resolveRctHealth(living, original) : original;
    }

    /**
     * Same pattern for the maximum; each matched call in execute is rewritten, and require = 1
     * fails loading if none matches.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21233_()F"),
            remap = false,
            require = 1)
    private static float jja$resolveRctMaxHealth(float original, @Local(argsOnly = true) Entity entity) {
        return entity instanceof LivingEntity living ? AIActive2ProcedureAdapter.resolveRctMaxHealth(living, original) : original;
    }
}
