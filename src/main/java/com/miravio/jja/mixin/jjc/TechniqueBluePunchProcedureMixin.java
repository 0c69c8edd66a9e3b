package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.TechniqueBluePunchProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.TechniqueBluePunchProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueBluePunchProcedure.class, remap = false)
public abstract class TechniqueBluePunchProcedureMixin {
    /**
     * Every LivingEntity.m_6844_ read in execute; the equipment layer answers for the slots it manages.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return TechniqueBluePunchProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * The branch input: every crouch test in execute (place inferred).
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"), remap = false, require = 1)
    private static boolean jja$resolveConfiguredBluePunchBranch(boolean original, @Local(argsOnly = true) Entity entity) {
        return TechniqueBluePunchProcedureAdapter.resolveConfiguredBluePunchBranch(entity, original);
    }

    /**
     * The place was inferred: the LogicAttackProcedure.execute checks in execute; in Geto's blue punch
     * his own cursed spirits are drawn in, not hit.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/LogicAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$resolveAttackResult(LevelAccessor world, Entity attacker, Entity target, Operation<Boolean> original) {
        return TechniqueBluePunchProcedureAdapter.resolveAttackResult(attacker, target, original.call(world, attacker, target));
    }

    /**
     * The place was inferred: every effect the punch adds to a target: suppressed, replaced or kept as
     * Geto's blue punch decides.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"), remap = false, require = 1)
    private static boolean jja$resolveEffect(LivingEntity target, MobEffectInstance effect, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        if (TechniqueBluePunchProcedureAdapter.suppressEffect(entity, target, effect)) {
            return false;
        }
        return original.call(target, TechniqueBluePunchProcedureAdapter.resolveEffect(entity, target, effect));
    }
}
