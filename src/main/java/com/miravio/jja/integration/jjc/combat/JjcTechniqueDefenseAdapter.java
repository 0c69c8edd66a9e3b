/*
 * Static hooks for JJC's entity-attacked defence logic. Each hook receives JJC's original value or
 * inputs and returns a value to use in its place, mostly by delegating to the two attacked-combat
 * support classes. The Mahoraga guard-ready flag computed by usesGuardReadyMahoragaAdaptation is
 * threaded into guardedDamage, guardSucceeds, blocksAdaptationGuardForCombat and enterGuardEffect.
 * hasMahitoTechnique, usesPlayerHitStagger and guardSucceeds only OR onto the original result, so
 * they can turn a check on but never off.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.combat.guard.MahoragaJustGuard;
import com.miravio.jja.integration.jjc.adapter.JjcAttackedCombatAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.WhenEntityAttackedTechniqueAdapterSupport;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.BreakDomainProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * JJA-owned counterpart to JJC's technique-specific defensive entity-attacked ports.
 */
public final class JjcTechniqueDefenseAdapter {

    /**
     * Technique id passed to JjcPlayerVariablesAdapter.hasTechnique by hasMahitoTechnique.
     */
    private static final int MAHITO_TECHNIQUE_ID = 15;

    private JjcTechniqueDefenseAdapter() {}

    public static boolean shouldBypassInfinityProtection(LevelAccessor world, DamageSource damageSource,
            Entity immediateSourceEntity, Entity sourceEntity, Entity target) {
        return JjcAttackedCombatAdapterSupport.shouldBypassInfinity(world, damageSource, immediateSourceEntity,
                sourceEntity, target);
    }

    public static boolean resolveInfinityProtection(boolean original, Entity entity) {
        return WhenEntityAttackedTechniqueAdapterSupport.resolveInfinityProtection(original, entity);
    }

    public static boolean shouldSuppressMahitoCounter(LevelAccessor world, Entity defender,
            Entity immediateSourceEntity, Entity sourceEntity) {
        return WhenEntityAttackedTechniqueAdapterSupport.shouldSuppressMahitoCounter(world, defender,
                immediateSourceEntity, sourceEntity);
    }

    /**
     * The original flag is ignored and the result is always true.
     */
    public static boolean disableMahitoUnobservedSoulDamageReduction(boolean originalIgnoreFlag) {
        return true;
    }

    public static double guardedDamage(double guardedDamage, double rawDamage, LevelAccessor world,
            DamageSource damageSource, Entity immediateSourceEntity, Entity sourceEntity, Entity defender,
            boolean guardReadyMahoragaAdaptation) {
        return JjcAttackedCombatAdapterSupport.guardedDamage(guardedDamage, rawDamage, world, damageSource,
                immediateSourceEntity, sourceEntity, defender, guardReadyMahoragaAdaptation);
    }

    public static boolean usesGuardReadyMahoragaAdaptation(Entity defender, DamageSource damageSource,
            Entity immediateSource, Entity sourceEntity) {
        return WhenEntityAttackedTechniqueAdapterSupport.hasGuardReadyMahoragaAdaptation(defender, damageSource,
                immediateSource, sourceEntity);
    }

    /**
     * Example: JJC's guard check false with a ready adaptation gives true. Both false gives false.
     */
    public static boolean guardSucceeds(boolean originalGuardSucceeded, boolean guardReadyMahoragaAdaptation) {
        return originalGuardSucceeded || guardReadyMahoragaAdaptation;
    }

    /**
     * True only for combat damage without a ready adaptation, so a ready adaptation always lifts
     * this block.
     */
    public static boolean blocksAdaptationGuardForCombat(boolean combatDamage, boolean guardReadyMahoragaAdaptation) {
        return combatDamage && !guardReadyMahoragaAdaptation;
    }

    /**
     * When the adaptation is not ready, returns an empty scope instead of null, so callers always
     * receive a scope they can exit.
     */
    public static MahoragaJustGuard.Scope enterGuardEffect(Entity defender, boolean guardReadyMahoragaAdaptation) {
        return guardReadyMahoragaAdaptation ? MahoragaJustGuard.enter(defender) : () -> {};
    }

    public static boolean hasMahitoTechnique(Entity target, boolean original) {
        return original || JjcPlayerVariablesAdapter.hasTechnique(target, MAHITO_TECHNIQUE_ID);
    }

    public static boolean usesPlayerHitStagger(boolean original, Entity target) {
        // Every living target gets the stagger, not only the targets JJC originally selected.
        return original || target instanceof LivingEntity;
    }

    public static MobEffectInstance resolveDomainBreakDuration(MobEffectInstance original, MobEffect effect,
            Entity entity) {
        // Only the domain-expansion effect on a living entity is replaced by the threshold
        // duration. Any other effect or entity gets the original instance back.
        if (entity instanceof LivingEntity livingEntity
                && effect == Objects.requireNonNull(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            return JjcAttackedCombatAdapterSupport.thresholdDomainBreakDuration(livingEntity, effect);
        }
        return original;
    }

    public static void breakMahoragaDomainOnRegisteredAttack(LevelAccessor world, Entity target,
            Entity immediateSourceEntity, Entity sourceEntity) {
        // Does nothing on the client side, or when either the world or the target is null.
        if (world == null || target == null || world instanceof Level level && level.m_5776_()) {
            return;
        }
        // The source entity takes precedence, and the immediate entity is used only when the
        // source is null.
        Entity attackSource = sourceEntity != null ? sourceEntity : immediateSourceEntity;
        if (attackSource == null) {
            return;
        }
        // The Mahoraga-user test runs on the root attacker resolved from the attack source. The
        // break decision itself still receives the attack source.
        Entity mahoragaSource = JjcAttackedCombatAdapterSupport.rootAttacker(world, attackSource);
        // Only a living target can count as having an active domain, which means it carries the
        // DOMAIN_EXPANSION effect.
        boolean targetHasActiveDomain = target instanceof LivingEntity livingTarget
                && livingTarget.m_21023_(
                        Objects.requireNonNull(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
        if (JjcAttackedCombatAdapterSupport.shouldBreakMahoragaDomain(world, attackSource, target,
                targetHasActiveDomain,
                WhenEntityAttackedTechniqueAdapterSupport.isMahoragaUser(mahoragaSource))) {
            BreakDomainProcedure.execute(world, target);
        }
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot,
            ItemStack original) {
        return WhenEntityAttackedTechniqueAdapterSupport.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    /**
     * This hook and the remaining FBE and Uro hooks pass JJC's original value and the defender to
     * the support classes and return the result unchanged.
     */
    public static boolean allowFbeOutsideDomain(boolean original, Entity defender) {
        return JjcAttackedCombatAdapterSupport.allowFbeOutsideDomain(original, defender);
    }

    public static boolean allowUroPassiveRangedCancel(boolean originalGuardCheck, Entity defender) {
        return WhenEntityAttackedTechniqueAdapterSupport.allowUroPassiveRangedCancel(originalGuardCheck, defender);
    }

    public static boolean allowFbeWithoutNeutralization(boolean original, Entity defender) {
        return JjcAttackedCombatAdapterSupport.allowFbeWithoutNeutralization(original, defender);
    }

    public static MobEffectInstance resolveFbeNeutralizationGateEffect(MobEffectInstance original, MobEffect effect,
            Entity defender) {
        return JjcAttackedCombatAdapterSupport.fbeNeutralizationGate(original, effect, defender);
    }
}
