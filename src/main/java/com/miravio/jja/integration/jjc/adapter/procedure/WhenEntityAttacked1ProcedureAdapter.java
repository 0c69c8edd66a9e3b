/*
 * Forwards steps of the entity-attacked procedure to the Mahoraga wheel, infinity-bypass and
 * adaptation services through stateless static delegates. Equipment reads, the bypass check and
 * direct-damage key resolution pass straight through. Progress values go through registration, a
 * view over a CompoundTag and a legacy gate, and each of these takes the caller's original value.
 * Adaptation start messages come back from MahoragaAdaptationDisplay as Components.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationDisplay;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaAdaptationRegistration;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaDamageObservation;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaWheelEquipment;
import com.miravio.jja.jujutsu.ct.effect.InfinityBypassProofService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * 实体受攻击流程的适配器。
 * 把装备读取、无下限穿透判定以及魔虚罗的伤害适应与提示消息转交给对应服务。
 */
public final class WhenEntityAttacked1ProcedureAdapter {
    private WhenEntityAttacked1ProcedureAdapter() {
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        return MahoragaWheelEquipment.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static boolean shouldBypassInfinityProtection(LevelAccessor world, DamageSource damageSource, Entity target) {
        return InfinityBypassProofService.canBypass(world, damageSource, target);
    }

    public static String resolveDirectDamageKey(String original, DamageSource damageSource) {
        // The service takes the damage source first and the original key second, the reverse of
        // this method's parameter order.
        return MahoragaDamageObservation.resolveDirectDamageKey(damageSource, original);
    }

    public static double resolveDirectDamageRegistrationProgress(Entity entity, DamageSource damageSource, String key, double originalValue) {
        // The source entity comes from m_7639_ first, and m_7640_ is tried only when that is null.
        // A null damage source leaves the source entity null, and that null is still passed on.
        Entity sourceEntity = damageSource == null ? null : damageSource.m_7639_();
        if (sourceEntity == null && damageSource != null) {
            sourceEntity = damageSource.m_7640_();
        }
        // The entity, key and original value pass through unchanged beside the resolved source
        // entity, and the trailing true is fixed on this direct-damage path.
        return MahoragaAdaptationRegistration.resolveProgress(entity, key, originalValue, sourceEntity, true);
    }

    public static double resolveDirectDamageProgressView(CompoundTag tag, String key, double originalValue, DamageSource damageSource) {
        return MahoragaDamageObservation.resolveDirectDamageProgressView(tag, key, originalValue, damageSource);
    }

    public static double resolveDirectDamageLegacyProgressGate(String key, double originalValue) {
        return MahoragaDamageObservation.resolveDirectDamageLegacyProgressGate(key, originalValue);
    }

    public static boolean shouldSkipLegacyDirectDamageProgress(String key) {
        // Returns true for every key that isDirectDamageKey accepts.
        return MahoragaDamageObservation.isDirectDamageKey(key);
    }

    public static Component consumeAdaptationStartMessage(Entity entity) {
        return MahoragaAdaptationDisplay.consumeStartMessage(entity);
    }

    public static Component consumeDirectDamageAdaptationStartMessage(Entity entity, DamageSource damageSource) {
        return MahoragaAdaptationDisplay.consumeDirectDamageStartMessage(entity, damageSource);
    }
}
