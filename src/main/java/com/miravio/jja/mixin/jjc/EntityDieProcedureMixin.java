package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.EntityDieProcedureAdapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.EntityDieProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * resolveComedianNativeHealth names no call or value inside the procedure and is not joined here.
 */
@Mixin(value = EntityDieProcedure.class, remap = false)
public abstract class EntityDieProcedureMixin {
    /** Every LivingEntity m_6844_ read in execute. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return EntityDieProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /**
     * The place was inferred: every test for the Zone effect in execute is taken as the Zone's fatal
     * survival, which the adapter refuses; tests for other effects stay native.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$shouldAllowZoneFatalSurvival(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        boolean present = original.call(living, effect);
        return effect == JujutsucraftModMobEffects.ZONE.get()
                ? EntityDieProcedureAdapter.shouldAllowZoneFatalSurvival(present)
                : present;
    }

    /**
     * The place was inferred: every m_21153_ health set in execute is the Comedian's death-survival
     * health, set through the body-health heal (or directly when that does not apply).
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21153_(F)V"), remap = false, require = 1)
    private static void jja$afterComedianDeathSurvivalHealth(LivingEntity living, float health, Operation<Void> original) {
        EntityDieProcedureAdapter.afterComedianDeathSurvivalHealth(living, health);
    }
}
