/*
 * Static hooks for JJC's handling of an attacked entity, each delegating to this mod's guard,
 * domain, targeting, body health, equipment or FBE damage rules. They cover the Infinity bypass
 * proof, guarded damage, scoping of guard effects, resolving the root attacker, weapon durability
 * and FBE gates. The CompoundTag from captureBodyHealthSnapshot has the form that handlePostHurt
 * and bodyHealthLoss take as savedHealth, for comparing part health before and after a hurt.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.guard.GuardDamage;
import com.miravio.jja.combat.guard.MahoragaJustGuard;
import com.miravio.jja.combat.targeting.AttackTargetActionRules;
import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.ce.fbe.FallingBlossomEmotionDamageRules;
import com.miravio.jja.jujutsu.ct.effect.InfinityBypassProofService;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class JjcAttackedCombatAdapterSupport {
    private JjcAttackedCombatAdapterSupport() {
    }

    public static boolean shouldBypassInfinity(@Nullable LevelAccessor world,
                                               @Nullable DamageSource source,
                                               @Nullable Entity immediate,
                                               @Nullable Entity attacker,
                                               @Nullable Entity target) {
        // The checks are short-circuited in a fixed order: attacker, then immediate entity, then
        // damage source. A proof from any one of them is enough, and later checks are skipped once
        // one succeeds.
        return InfinityBypassProofService.canBypass(world, attacker, target)
                || InfinityBypassProofService.canBypass(world, immediate, target)
                || InfinityBypassProofService.canBypass(world, source, target);
    }

    public static double guardedDamage(double jjcGuardedDamage,
                                       double rawDamage,
                                       LevelAccessor world,
                                       DamageSource source,
                                       Entity immediate,
                                       Entity attacker,
                                       Entity defender,
                                       boolean guardReadyOnlySefw) {
        // In guard-ready-only mode, positive raw damage is capped at 0.01. For example, a JJC
        // guarded value of 5.0 becomes 0.01 and 0.0 stays 0.0. Raw damage of zero or less falls
        // through to GuardDamage.
        if (guardReadyOnlySefw && rawDamage > 0.0D) {
            return Math.min(jjcGuardedDamage, 0.01D);
        }
        return GuardDamage.resolveJjcDamage(jjcGuardedDamage, rawDamage, world, source, immediate, attacker, defender);
    }

    public static void runGuardEffect(Entity defender, boolean guardReadyOnlySefw, Runnable effectRunnable) {
        // Outside guard-ready-only mode the effect runs with no Mahoraga just-guard scope.
        if (!guardReadyOnlySefw) {
            effectRunnable.run();
            return;
        }

        // The scope is entered before the effect runs, and the finally block closes it even if the
        // runnable throws.
        MahoragaJustGuard.Scope scope = MahoragaJustGuard.enter(defender);
        try {
            effectRunnable.run();
        } finally {
            scope.close();
        }
    }

    public static MobEffectInstance thresholdDomainBreakDuration(LivingEntity target, MobEffect effect) {
        return DomainCounters.thresholdDurationEffect(target, effect);
    }

    public static Entity rootAttacker(LevelAccessor world, Entity attacker) {
        Entity root = JjcEntityRelations.rootLivingOwner(world, attacker);
        // If no root living owner is found, the attacker itself is used.
        return root != null ? root : attacker;
    }

    public static boolean shouldBreakMahoragaDomain(LevelAccessor world,
                                                    Entity attacker,
                                                    Entity target,
                                                    boolean targetHasActiveDomain,
                                                    boolean isValidMahoraga) {
        // Whether the target is registered for this attacker's technique is looked up first, then
        // combined with the Mahoraga validity and active-domain flags.
        boolean registeredForTechnique = RegisteredCombatTargets.contains(world, attacker, target);
        return AttackTargetActionRules.shouldBreakMahoragaDomain(
                isValidMahoraga,
                registeredForTechnique,
                targetHasActiveDomain);
    }

    public static CompoundTag captureBodyHealthSnapshot(Entity entity) {
        return BodyHealthMutation.capturePartHealthSnapshot(entity);
    }

    public static float effectiveHealth(Entity entity, float fallback) {
        return BodyHealthQuery.effectiveHealth(entity, fallback);
    }

    public static void damageWeaponDurability(Entity target,
                                              Entity resolvedAttacker,
                                              double healthBefore,
                                              double healthAfter,
                                              boolean retryGodMode,
                                              double partHealthLossBefore) {
        // The black rope durability hit runs before the star rage weapon hit. retryGodMode is used
        // only by the black rope hit, and partHealthLossBefore only by the star rage hit.
        EquipmentOperations.hurtBlackRopeAfterPhysicalTechniqueDamage(
                resolvedAttacker,
                target,
                healthBefore,
                healthAfter,
                retryGodMode);
        EquipmentOperations.hurtStarRageWeaponAfterDamage(
                resolvedAttacker,
                target,
                healthBefore,
                healthAfter,
                partHealthLossBefore);
    }

    public static boolean handlePostHurt(Entity target,
                                         DamageSource source,
                                         float amount,
                                         CompoundTag savedHealth,
                                         boolean hurtResult) {
        return BodyHealthMutation.handlePostHurt(target, source, amount, savedHealth, hurtResult);
    }

    public static double bodyHealthLoss(Entity target, CompoundTag savedHealth) {
        return BodyHealthMutation.calculatePartHealthLoss(target, savedHealth);
    }

    /**
     * The ifreet flag and the earlier part health loss go to BodyHealthMutation unchanged, which
     * decides the value JJC uses when it compares health.
     */
    public static float changedHealthForComparison(float amount, double partHealthLossBefore, boolean ifreet) {
        return BodyHealthMutation.forceChangedHealthForComparison(amount, partHealthLossBefore, ifreet);
    }

    public static boolean allowFbeOutsideDomain(boolean defenseImmune, Entity defender) {
        return FallingBlossomEmotionDamageRules.allowOutsideDomain(defenseImmune, defender);
    }

    public static boolean allowFbeWithoutNeutralization(boolean defenseImmune, Entity defender) {
        return FallingBlossomEmotionDamageRules.allowWithoutNeutralization(defenseImmune, defender);
    }

    /**
     * The FBE rules choose which defense effect instance JJC uses as the neutralization gate,
     * starting from the defender's current defense effect.
     */
    public static MobEffectInstance fbeNeutralizationGate(MobEffectInstance defenseEffect,
                                                          MobEffect effect,
                                                          Entity defender) {
        return FallingBlossomEmotionDamageRules.resolveNeutralizationGateEffect(defenseEffect, effect, defender);
    }

    public static double scaleFbeBaseReduction(double rawBaseReduction, Entity defender, Entity attacker) {
        return FallingBlossomEmotionDamageRules.scaleBaseReduction(rawBaseReduction, defender, attacker);
    }
}
