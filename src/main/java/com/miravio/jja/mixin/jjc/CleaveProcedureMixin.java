/*
 * Routes three call sites inside the jujutsucraft Cleave procedure's execute through
 * CleaveProcedureAdapter: the crouch test the procedure branches on, the hand given to the arm
 * swing, and each damage call. The hooks share no state with each other. Only the damage hook
 * keeps context, and only for the length of its own wrapped call. The caster is always the
 * procedure's entity argument, which is read through @Local(argsOnly = true).
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.integration.jjc.adapter.procedure.CleaveProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CleaveProcedure;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Because remap is false here and on each injector, the m_ names in the targets are matched
 * exactly as written.
 */
@Mixin(value = CleaveProcedure.class, remap = false)
public abstract class CleaveProcedureMixin {

    /** The branch input: every crouch test in execute (place inferred). */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredCleaveBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter gets the native crouch result and returns the boolean the procedure branches
        // on.
        return CleaveProcedureAdapter.resolveConfiguredCleaveBranch(entity, original);
    }

    /** Every swing in execute uses the casting hand. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21011_(Lnet/minecraft/world/InteractionHand;Z)V"),
            remap = false, require = 1)
    private static void jja$resolveCastingSwingHand(LivingEntity living, InteractionHand hand, boolean updateSelf,
            Operation<Void> original) {
        // Only the hand argument is replaced; the living entity and updateSelf reach the native
        // swing unchanged.
        original.call(living, CleaveProcedureAdapter.resolveCastingSwingHand(living, hand), updateSelf);
    }

    /** Every m_6469_ in execute runs inside the caster's rubble physical-damage emission (place inferred). */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false, require = 1)
    private static boolean jja$enterRubblePhysicalDamageEmission(Entity target, DamageSource source, float amount,
            Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        // try-with-resources closes the scope once the damage call returns or throws. That way the
        // emission context covers only this hit, and it is keyed to the caster, not to the damaged
        // target.
        try (DamageExecutionContext.Scope scope = CleaveProcedureAdapter.enterRubblePhysicalDamageEmission(entity)) {
            return original.call(target, source, amount);
        }
    }
}
