/*
 * Routes three kinds of read inside the native anti-infinity execute through the adapter:
 * equipment slot reads, main-hand reads and mob-effect tests. Each wrapper first performs the
 * native read, then hands the entity and that result to the adapter, whose answer is what the
 * procedure sees. The wrappers share no state, so the order in which they fire follows the native
 * code alone.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AntiInfinityProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AntiInfinityProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AntiInfinityProcedure.class, remap = false)
public abstract class AntiInfinityProcedureMixin {

    /** Every LivingEntity m_6844_ read in execute. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"), remap = false, require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        // The native item is read first, so the adapter can keep it or substitute another stack
        // for the same slot.
        return AntiInfinityProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }

    /** Every main-hand read in execute: the bypass tool may be held by the twinned body's hand. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"),
            remap = false, require = 1)
    private static ItemStack jja$resolveInfinityBypassMainHandRead(LivingEntity living, Operation<ItemStack> original) {
        // Same pattern for the main hand: the native stack is passed in as the value the adapter
        // can fall back on.
        return AntiInfinityProcedureAdapter.resolveInfinityBypassMainHandRead(living, original.call(living));
    }

    /** Every m_21023_ test in execute, filtered by effect: only DOMAIN_AMPLIFICATION's answer is narrowed. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"),
            remap = false, require = 1)
    private static boolean jja$resolveDomainAmplificationBypass(LivingEntity living, MobEffect effect, Operation<Boolean> original) {
        // The native test always runs, so every effect starts from its real answer before any
        // filtering.
        boolean has = original.call(living, effect);
        // The effect is compared by identity against the registered DOMAIN_AMPLIFICATION; a test
        // for any other effect returns has untouched and never reaches the adapter.
        return effect == JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get()
                ? AntiInfinityProcedureAdapter.resolveDomainAmplificationBypass(living, has) : has;
    }
}
