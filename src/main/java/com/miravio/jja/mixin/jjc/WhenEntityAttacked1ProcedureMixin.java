package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.WhenEntityAttacked1ProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.WhenEntityAttacked1Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes Mahoraga's wheel and its direct-damage adaptation in JJC's attacked procedure through JJA.
 * The places of the key, progress and registration hooks were inferred from the adapter's docs.
 */
@Mixin(value = WhenEntityAttacked1Procedure.class, remap = false)
public abstract class WhenEntityAttacked1ProcedureMixin {

    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot,
            Operation<ItemStack> original) {
        return WhenEntityAttacked1ProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /** The adaptation key is built from the damage source's message id. */
    @ModifyExpressionValue(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/damagesource/DamageSource;m_19385_()Ljava/lang/String;"),
            remap = false, require = 1)
    private static String jja$resolveDirectDamageKey(String original,
            @Local(argsOnly = true) DamageSource damagesource) {
        return WhenEntityAttacked1ProcedureAdapter.resolveDirectDamageKey(original, damagesource);
    }

    /**
     * Every getDouble in execute: a read of the attacked entity's own data is the legacy progress
     * gate, any other (the wheel's tag) the progress view.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"), remap = false, require = 1)
    private static double jja$resolveDirectDamageProgress(CompoundTag tag, String key, Operation<Double> original,
            @Local(argsOnly = true) DamageSource damagesource, @Local(argsOnly = true) Entity entity) {
        double value = original.call(tag, key);
        return entity != null && tag == entity.getPersistentData()
                ? WhenEntityAttacked1ProcedureAdapter.resolveDirectDamageLegacyProgressGate(key, value)
                : WhenEntityAttacked1ProcedureAdapter.resolveDirectDamageProgressView(tag, key, value, damagesource);
    }

    /**
     * Every putDouble in execute: a direct-damage key skips the legacy progress step and stores what
     * its registration gives instead.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V"), remap = false, require = 1)
    private static void jja$registerDirectDamageProgress(CompoundTag tag, String key, double value,
            Operation<Void> original, @Local(argsOnly = true) DamageSource damagesource,
            @Local(argsOnly = true) Entity entity) {
        original.call(tag, key, WhenEntityAttacked1ProcedureAdapter.shouldSkipLegacyDirectDamageProgress(key)
                ? WhenEntityAttacked1ProcedureAdapter.resolveDirectDamageRegistrationProgress(entity, damagesource, key,
                        value)
                : value);
    }
}
