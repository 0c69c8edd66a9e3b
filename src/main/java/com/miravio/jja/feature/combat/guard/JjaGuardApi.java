/*
 * Decides how much of an incoming hit a guarding defender absorbs, and whether a just guard
 * counts. Damage handlers call resolveJujutsucraftGuardedDamage or resolveGuardedScale. Each one
 * checks the domain sure-hit context, the guard-bypass rules and whether the defender still has
 * usable arms. The guard effect's amplifier and the runtime's stored guard damage then become an
 * absorption amount, and that becomes either a final damage value or a 0–1 multiplier. A
 * per-thread probe, opened with enterMahoragaAutoJustGuardProbe and released by closing the
 * returned Scope, makes a defender count as just guarding inside domain sure hits until the probe
 * is closed.
 */
package com.miravio.jja.feature.combat.guard;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class JjaGuardApi {
    /**
     * Per-thread open-probe depth keyed by defender UUID; the map is created on the first enter
     * and the thread-local is cleared when the last Scope closes, so a missing map means no probe
     * is active.
     */
    private static final ThreadLocal<Map<UUID, Integer>> MAHORAGA_AUTO_JUST_GUARD_PROBES = new ThreadLocal<>();

    private JjaGuardApi() {
    }

    /**
     * Every branch returns either the precomputed guardedDamage or rawDamage, except a domain sure
     * hit against usable arms, which is recomputed with resolveNormalGuardAbsorption; for a
     * non-negative amplifier that value never exceeds resolveGuardAbsorption.
     */
    public static double resolveJujutsucraftGuardedDamage(
            double guardedDamage,
            double rawDamage,
            @Nullable LevelAccessor world,
            @Nullable DamageSource damageSource,
            @Nullable Entity immediateSourceEntity,
            @Nullable Entity sourceEntity,
            @Nullable Entity defender
    ) {
        // Hits carrying the f_276146_ damage-type tag skip every guard check and land in full.
        if (damageSource != null && damageSource.m_269533_(DamageTypeTags.f_276146_)) {
            return rawDamage;
        }
        // Computed once up front because it changes two later branches: it switches off the bypass
        // check and forces the recomputed absorption.
        boolean domainSureHit = JjaDomainApi.isDomainSureHitContext(world, damageSource, sourceEntity, defender);
        // A just guard keeps the guarded amount even against attackers that bypass guards; inside
        // a sure hit this passes only while a probe is open for the defender.
        if (isEffectiveJustGuarding(world, damageSource, sourceEntity, defender)) {
            return guardedDamage;
        }
        if (!domainSureHit && JjaCombatDamageApi.bypassesGuardMitigation(damageSource, immediateSourceEntity, sourceEntity)) {
            return rawDamage;
        }
        if (!hasUsableGuardArms(defender)) {
            return rawDamage;
        }
        // Example: raw 30, stored guard damage 20 and amplifier 1 give absorption max(9, 20 − 6) =
        // 14, so 16 damage lands.
        if (domainSureHit) {
            return resolveGuardedDamage(rawDamage, resolveNormalGuardAbsorption(defender));
        }
        return guardedDamage;
    }

    /**
     * A guard effect at amplifier 0 is a plain guard; only a higher amplifier counts as a just
     * guard.
     */
    public static boolean isJustGuarding(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance guard = livingEntity.m_21124_(guardEffect());
            return guard != null && guard.m_19564_() > 0;
        }
        return false;
    }

    public static boolean isEffectiveJustGuarding(
            @Nullable LevelAccessor world,
            @Nullable DamageSource damageSource,
            @Nullable Entity sourceEntity,
            @Nullable Entity defender
    ) {
        if (!isJustGuarding(defender)) {
            return false;
        }
        if (!JjaDomainApi.isDomainSureHitContext(world, damageSource, sourceEntity, defender)) {
            return true;
        }
        return isMahoragaAutoJustGuardProbeActive(defender);
    }

    /**
     * An open probe forces true even without the guard effect; outside sure hits, any just guard
     * qualifies.
     */
    public static boolean shouldRunJustGuardEffect(
            @Nullable LevelAccessor world,
            @Nullable Entity sourceEntity,
            @Nullable Entity defender
    ) {
        if (isMahoragaAutoJustGuardProbeActive(defender)) {
            return true;
        }
        if (!isJustGuarding(defender)) {
            return false;
        }
        // No damage source is passed, so the sure-hit decision here rests on the world and the
        // entities alone.
        if (!JjaDomainApi.isDomainSureHitContext(world, null, sourceEntity, defender)) {
            return true;
        }
        return isMahoragaAutoJustGuardProbeActive(defender);
    }

    public static boolean isGuardingOrAttacking(@Nullable Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && JjaBodyHealthApi.isGuardingOrAttacking(livingEntity);
    }

    public static boolean hasGuardEligibleWeapon(@Nullable Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && JjaBodyHealthApi.hasGuardEligibleWeapon(livingEntity);
    }

    public static boolean hasUsableGuardArms(@Nullable Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && !resolveGuardOrAttackArmParts(livingEntity).isEmpty();
    }

    public static EnumSet<BodyPart> resolveGuardOrAttackArmParts(@Nullable LivingEntity entity) {
        return JjaBodyHealthApi.resolveGuardOrAttackArmParts(entity);
    }

    /**
     * Empty for a missing target or source and for f_276146_-tagged damage, matching the
     * full-damage path above; otherwise the same arm set that hasUsableGuardArms checks.
     */
    public static EnumSet<BodyPart> resolveBodyDamageGuardArmRouteParts(@Nullable LivingEntity target,
                                                                        @Nullable DamageSource source) {
        if (target == null || source == null) {
            return EnumSet.noneOf(BodyPart.class);
        }
        if (source.m_269533_(DamageTypeTags.f_276146_)) {
            return EnumSet.noneOf(BodyPart.class);
        }
        return resolveGuardOrAttackArmParts(target);
    }

    /**
     * Entity-only variant that returns a multiplier, where 1.0 means no reduction; with no world
     * or damage source it passes null and uses the attacker in both source slots of the bypass
     * check.
     */
    public static double resolveGuardedScale(
            @Nullable Entity attacker,
            @Nullable Entity target,
            double rawDamage
    ) {
        if (attacker == null || target == null || rawDamage <= 0.0D) {
            return 1.0D;
        }
        boolean domainSureHit = JjaDomainApi.isDomainSureHitContext(null, null, attacker, target);
        boolean justGuarding = isEffectiveJustGuarding(null, null, attacker, target);
        // A bypassing attacker is ignored when the hit is a sure hit or the target is effectively
        // just guarding.
        if (!domainSureHit && JjaCombatDamageApi.bypassesGuardMitigation(null, attacker, attacker) && !justGuarding) {
            return 1.0D;
        }
        // A just guard is scaled even without usable arms, unlike in the damage path.
        if (!justGuarding && !hasUsableGuardArms(target)) {
            return 1.0D;
        }
        final double guardAbsorption;
        // Sure hits against a plain guard use the normal absorption; just guards, and any guard
        // outside a sure hit, use the full absorption.
        if (domainSureHit && !justGuarding) {
            guardAbsorption = resolveNormalGuardAbsorption(target);
        } else {
            guardAbsorption = resolveGuardAbsorption(target);
        }
        if (guardAbsorption <= 0.0D) {
            return 1.0D;
        }
        return resolveGuardedScale(rawDamage, guardAbsorption);
    }

    /**
     * Returns 0 with no active guard; otherwise at least 9 plus 6 per amplifier level, raised to
     * the stored guard damage if that is larger, e.g. amplifier 2 and stored 10 give max(10, 21) =
     * 21.
     */
    public static double resolveGuardAbsorption(@Nullable Entity target) {
        if (!isGuardActive(target)) {
            return 0.0D;
        }
        double storedGuardDamage = JjaJujutsucraftRuntimeApi.getDamage(target);
        int guardAmplifier = 0;
        if (target instanceof LivingEntity livingEntity) {
            MobEffectInstance guardEffect = livingEntity.m_21124_(guardEffect());
            guardAmplifier = guardEffect == null ? 0 : guardEffect.m_19564_();
        }
        return Math.max(storedGuardDamage, 9.0D + guardAmplifier * 6.0D);
    }

    /**
     * Takes 6 per amplifier level off the stored guard damage but never goes below 9, e.g. stored
     * 30 with amplifier 2 gives 18, and stored 10 with amplifier 2 gives 9.
     */
    public static double resolveNormalGuardAbsorption(@Nullable Entity target) {
        if (!isGuardActive(target)) {
            return 0.0D;
        }
        double storedGuardDamage = JjaJujutsucraftRuntimeApi.getDamage(target);
        int guardAmplifier = 0;
        if (target instanceof LivingEntity livingEntity) {
            MobEffectInstance guardEffect = livingEntity.m_21124_(guardEffect());
            guardAmplifier = guardEffect == null ? 0 : guardEffect.m_19564_();
        }
        return Math.max(9.0D, storedGuardDamage - guardAmplifier * 6.0D);
    }

    /**
     * Fraction of the damage that still lands, clamped to [0, 1], e.g. raw 20 with absorption 15
     * gives 0.25, and absorption 25 gives 0.
     */
    public static double resolveGuardedScale(double rawDamage, double guardAbsorption) {
        if (rawDamage <= 0.0D || guardAbsorption <= 0.0D) {
            return 1.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, (rawDamage - guardAbsorption) / rawDamage));
    }

    /**
     * Leaves at least 0.01 rather than zero, e.g. raw 20 with absorption 21 gives 0.01.
     */
    private static double resolveGuardedDamage(double rawDamage, double guardAbsorption) {
        if (rawDamage <= 0.0D || guardAbsorption <= 0.0D) {
            return rawDamage;
        }
        return Math.max(rawDamage - guardAbsorption, 0.01D);
    }

    /**
     * Active with the guard effect at any amplifier or with the runtime guard flag, so a
     * non-living entity can still count through the flag.
     */
    public static boolean isGuardActive(@Nullable Entity target) {
        return (target instanceof LivingEntity livingEntity && livingEntity.m_21023_(guardEffect()))
                || JjaJujutsucraftRuntimeApi.isGuardFlagSet(target);
    }

    /**
     * Callers should close the returned Scope on the same thread, e.g. with try-with-resources;
     * repeated entries for one defender stack, and a null defender gets the shared no-op scope.
     */
    public static Scope enterMahoragaAutoJustGuardProbe(@Nullable Entity defender) {
        if (defender == null) {
            return Scope.NOOP;
        }
        Map<UUID, Integer> probes = MAHORAGA_AUTO_JUST_GUARD_PROBES.get();
        if (probes == null) {
            probes = new HashMap<>();
            MAHORAGA_AUTO_JUST_GUARD_PROBES.set(probes);
        }
        UUID defenderId = defender.m_20148_();
        probes.put(defenderId, probes.getOrDefault(defenderId, 0) + 1);
        return new Scope(defenderId);
    }

    public static boolean isMahoragaAutoJustGuardProbeActive(@Nullable Entity defender) {
        if (defender == null) {
            return false;
        }
        Map<UUID, Integer> probes = MAHORAGA_AUTO_JUST_GUARD_PROBES.get();
        return probes != null && probes.getOrDefault(defender.m_20148_(), 0) > 0;
    }

    public static boolean shouldExposeMahoragaAutoJustGuardAsGuardEffect(boolean original, @Nullable Entity defender) {
        return original || isMahoragaAutoJustGuardProbeActive(defender);
    }

    private static MobEffect guardEffect() {
        return (MobEffect) JujutsucraftModMobEffects.GUARD.get();
    }

    /**
     * Handle for one probe level; a second close on the same instance does nothing, so it cannot
     * take away another caller's level.
     */
    public static final class Scope implements AutoCloseable {
        private static final Scope NOOP = new Scope(null);

        @Nullable
        private final UUID defenderId;
        private boolean closed;

        private Scope(@Nullable UUID defenderId) {
            this.defenderId = defenderId;
        }

        @Override
        public void close() {
            // NOOP has no defender id, so closing it never touches the map.
            if (closed || defenderId == null) {
                return;
            }
            closed = true;
            Map<UUID, Integer> probes = MAHORAGA_AUTO_JUST_GUARD_PROBES.get();
            if (probes == null) {
                return;
            }
            Integer depth = probes.get(defenderId);
            // A depth of one, or a missing entry, removes the defender instead of storing zero,
            // because the active check treats any positive count as on.
            if (depth == null || depth <= 1) {
                probes.remove(defenderId);
            } else {
                probes.put(defenderId, depth - 1);
            }
            // Once no defender has an open probe, the thread-local itself is dropped.
            if (probes.isEmpty()) {
                MAHORAGA_AUTO_JUST_GUARD_PROBES.remove();
            }
        }

    }
}
