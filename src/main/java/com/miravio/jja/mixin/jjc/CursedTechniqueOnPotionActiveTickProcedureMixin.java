/*
 * Hooks CursedTechniqueOnPotionActiveTickProcedure.execute at five points, and each one delegates
 * to CursedTechniqueOnPotionActiveTickProcedureAdapter. The whole call is wrapped in a technique
 * tick scope, so the four inner hooks run while that scope is open: the alive check, the first
 * Math.round, effect removal and equipment reads. The alive, round and removal hooks also receive
 * the procedure's entity argument through @Local(argsOnly = true). Their decisions can therefore
 * depend on the ticking entity rather than only on the receiver of the wrapped call.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.CursedTechniqueOnPotionActiveTickProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The cursed technique effect's tick inside JJA's technique tick scope. The places inside execute
 * were inferred from the adapter's parameters.
 */
@Mixin(value = CursedTechniqueOnPotionActiveTickProcedure.class, remap = false)
public abstract class CursedTechniqueOnPotionActiveTickProcedureMixin {

    /** The whole tick runs in the technique tick scope, closed even when the tick throws. */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$beginTechniqueTick(Entity entity, Operation<Void> original) {
        // The scope comes from beginTechniqueTick, and try-with-resources closes it whether
        // execute returns or throws, so a throwing tick does not leave the scope open.
        try (CursedTechniqueOnPotionActiveTickProcedureAdapter.TechniqueTickScope scope =
                CursedTechniqueOnPotionActiveTickProcedureAdapter.beginTechniqueTick(entity)) {
            // The native tick runs exactly once per wrapped call, with the same entity argument.
            original.call(entity);
        }
    }

    /** JJC's alive check (every Entity.m_6084_): the native body runs only where JJA's tick lets it. */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6084_()Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveNativeAliveDecision(boolean original, @Local(argsOnly = true) Entity entity) {
        // The adapter's boolean replaces the value m_6084_ returned. So false skips whatever
        // native branch the check guards, even for a live entity, and true lets that branch run.
        return CursedTechniqueOnPotionActiveTickProcedureAdapter.resolveNativeAliveDecision(original, entity);
    }

    /** The running skill: the first Math.round in execute (the place was inferred). */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;round(D)J", ordinal = 0),
            remap = false,
            require = 1)
    private static long jja$resolveJinichiReplacementSkill(long originalSkill, @Local(argsOnly = true) Entity entity) {
        // Only ordinal 0 is touched, and any later Math.round in execute keeps its native result.
        // If the adapter returns originalSkill unchanged, the native skill handling proceeds as
        // before.
        return CursedTechniqueOnPotionActiveTickProcedureAdapter.resolveJinichiReplacementSkill(entity, originalSkill);
    }

    /**
     * Every LivingEntity.m_21195_ removal in execute lets the adapter choose which effect is
     * removed, or that none is.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveRemovedEffect(LivingEntity living, MobEffect effect, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // The living receiver and the procedure's entity argument can differ, so both go to the
        // adapter along with the effect the native code asked to remove.
        MobEffect removed = CursedTechniqueOnPotionActiveTickProcedureAdapter.resolveRemovedEffect(living, effect, entity);
        // A null result short-circuits: the native removal is never called and execute sees false,
        // as if nothing was removed. Otherwise the removal runs on the substituted effect and its
        // own result is returned.
        return removed != null && original.call(living, removed);
    }

    /**
     * Every LivingEntity.m_6844_ slot read in execute returns the adapter's stack instead of the
     * native one.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false,
            require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native read runs first, and its stack is passed on with the entity and slot, so the
        // adapter sees both the slot asked for and the native answer.
        return CursedTechniqueOnPotionActiveTickProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }
}
