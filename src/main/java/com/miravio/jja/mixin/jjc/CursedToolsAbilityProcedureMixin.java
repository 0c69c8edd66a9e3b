/*
 * Routes three kinds of call inside CursedToolsAbilityProcedure.execute through
 * CursedToolsAbilityProcedureAdapter: slot equipment reads, main-hand reads and m_7292_ effect
 * applications. Each native call still runs once per wrapped site. For the two reads, the adapter
 * replaces the returned stack. For the effect application, the adapter replaces the argument, and
 * an after-hook then sees the procedure's entity, the target and the unresolved instance.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.CursedToolsAbilityProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.CursedToolsAbilityProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CursedToolsAbilityProcedure.class, remap = false)
public abstract class CursedToolsAbilityProcedureMixin {

    /** Every LivingEntity m_6844_ read in execute. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native stack is passed in, so the adapter gets both the slot and what the native
        // call returned for it.
        return CursedToolsAbilityProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /** Every main-hand read in execute: the disrupting tool may be held by the twinned body's hand. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$resolveTechniqueDisruptionMainHandRead(LivingEntity living, Operation<ItemStack> original) {
        // The main-hand read follows the same pattern: the native stack is read first, and the
        // adapter's return replaces it.
        return CursedToolsAbilityProcedureAdapter.resolveTechniqueDisruptionMainHandRead(living, original.call(living));
    }

    /**
     * Wraps the m_7292_ effect application in execute, as EffectAttackProcedureMixin does: the
     * resolved instance is applied, and the attempt is reported with the original one.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 1)
    private static boolean jja$applyTechniqueDisruptionEffect(LivingEntity target, MobEffectInstance effectInstance,
            Operation<Boolean> original, @Local(argsOnly = true) Entity source) {
        // source is the procedure's entity argument, not the receiver of m_7292_. The instance the
        // adapter resolves from it is what gets applied to the target.
        boolean applied = original.call(target,
                CursedToolsAbilityProcedureAdapter.resolveTechniqueDisruptionEffect(source, effectInstance));
        // This runs whether or not the application succeeded, and it gets the original
        // effectInstance, not the resolved one.
        CursedToolsAbilityProcedureAdapter.afterTechniqueDisruptionEffect(source, target, effectInstance);
        // execute sees the native result of applying the resolved instance.
        return applied;
    }
}
