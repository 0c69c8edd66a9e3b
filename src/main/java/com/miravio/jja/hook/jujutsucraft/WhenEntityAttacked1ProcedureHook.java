/*
 * Static hooks for an on-attacked procedure. Its reads of equipment, direct-damage keys,
 * adaptation progress and start messages are routed through MahoragaAdaptation, and its
 * infinity-protection check goes through InfinityBypassProofService. Each hook returns the
 * service's result, with the procedure's own value passed in as the original where the call has
 * one.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.mahoraga.MahoragaAdaptation;
import com.miravio.jja.feature.jja.technique.shared.effect.InfinityBypassProofService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class WhenEntityAttacked1ProcedureHook {

    private WhenEntityAttacked1ProcedureHook() {
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot,
            ItemStack original) {
        return MahoragaAdaptation.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static boolean shouldBypassInfinityProtection(LevelAccessor world, DamageSource damageSource, Entity target) {
        return InfinityBypassProofService.canBypass(world, damageSource, target);
    }

    public static String resolveDirectDamageKey(String original, DamageSource damageSource) {
        // The argument order is swapped for the service, which takes the damage source before the
        // original key.
        return MahoragaAdaptation.resolveDirectDamageKey(damageSource, original);
    }

    public static double resolveDirectDamageRegistrationProgress(Entity entity, DamageSource damageSource, String key,
            double originalValue) {
        // The source entity comes from the first accessor. Only when that yields null is the
        // second accessor tried. A null damage source leaves the source entity null, and true is
        // passed as the final argument.
        Entity sourceEntity = damageSource == null ? null : damageSource.m_7639_();
        if (sourceEntity == null && damageSource != null) {
            sourceEntity = damageSource.m_7640_();
        }
        return MahoragaAdaptation.resolveRegistrationProgress(entity, key, originalValue, sourceEntity, true);
    }

    public static double resolveDirectDamageProgressView(CompoundTag tag, String key, double originalValue,
            DamageSource damageSource) {
        return MahoragaAdaptation.resolveDirectDamageProgressView(tag, key, originalValue, damageSource);
    }

    public static double resolveDirectDamageLegacyProgressGate(String key, double originalValue) {
        return MahoragaAdaptation.resolveDirectDamageLegacyProgressGate(key, originalValue);
    }

    public static boolean shouldSkipLegacyDirectDamageProgress(String key) {
        // Legacy progress is skipped exactly for keys that MahoragaAdaptation classes as
        // direct-damage keys.
        return MahoragaAdaptation.isDirectDamageKey(key);
    }

    public static Component consumeAdaptationStartMessage(Entity entity) {
        return MahoragaAdaptation.consumeAdaptationStartMessage(entity);
    }

    public static Component consumeDirectDamageAdaptationStartMessage(Entity entity, DamageSource damageSource) {
        return MahoragaAdaptation.consumeDirectDamageAdaptationStartMessage(entity, damageSource);
    }
}
