/*
 * Runs automatic RCT for a few entity types and drives a timed brain-destruction sequence, on the
 * server, using flags and timers in each entity's persistent data. tick counts down the domain
 * attempt lock and the brain-refresh timer. For auto-RCT types it then adds or removes a
 * long-lived RCT effect, based on missing health, brain damage and the config switch, and heals
 * while the entity is managed. startDomainBrainRefresh arms a 20-tick timer; when it ends, brain
 * destruction completes and a 200-tick lock starts, during which shouldSuppressDomainAttempt
 * returns true.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.config.JjaCommonConfig;

import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.mcreator.jujutsucraft.entity.RoundDeerEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class RctEntityAutoService {
    private static final int ENTITY_AUTO_RCT_AMPLIFIER = 1;
    /**
     * Set by ensureAutoRct and read by isManaged; clearAutoRct does nothing unless it is set, so
     * RCT effects added by other means are left in place.
     */
    private static final String KEY_AUTO_RCT_MANAGED = "jjaEntityAutoRctManaged";
    /**
     * Only read here, inside clearAutoRct.
     */
    private static final String KEY_SUMMON_AUTO_RCT_MANAGED = "jjaSummonAutoRctManaged";
    private static final String KEY_DOMAIN_BRAIN_REFRESH_TICKS = "jjaDomainBrainRefreshTicks";
    private static final String KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS = "jjaBrainDamageDomainAttemptLockTicks";
    private static final int DOMAIN_BRAIN_DESTRUCTION_TICKS = 20;
    private static final int BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS = 200;

    private RctEntityAutoService() {
    }

    static int entityAutoRctEffectAmplifier() {
        return ENTITY_AUTO_RCT_AMPLIFIER;
    }

    static void tick(LivingEntity entity) {
        if (entity == null || entity instanceof Player || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return;
        }

        // Both countdowns run before the type check, so the timers also expire on entities without
        // auto RCT, such as the Sukuna types.
        tickDomainAttemptLock(entity);
        tickDomainBrainRefresh(entity);

        if (!supportsAutoRct(entity)) {
            return;
        }

        // Brain damage alone is enough to start auto RCT, even at full health.
        boolean needsRct = needsSelfRct(entity) || RctBrainService.hasBrainDamage(entity);
        if (needsRct && JjaCommonConfig.AUTO_RCT_ENABLED.get()) {
            ensureAutoRct(entity);
        } else {
            clearAutoRct(entity);
        }

        // Healing runs only under this service's own marker, so an RCT effect given by other means
        // does not trigger these per-tick heals.
        if (!isManaged(entity)
                || !entity.m_21023_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get())) {
            return;
        }

        // The amplifier comes from RctStateService, not the effect instance, and it feeds both the
        // heal amount and the brain regeneration multiplier.
        int amplifier = RctStateService.resolveAddonRctEffectLevel(entity);
        if (needsSelfRct(entity)) {
            RctEffectSupport.applySelfRctHeal(entity, RctMath.getSelfRctFinalAmount(entity, amplifier, true));
        }
        if (RctBrainService.hasBrainDamage(entity)) {
            RctBrainService.applyEntityBrainRegeneration(entity, RctMath.getRctMultiplier(entity, amplifier, true));
        }
    }

    static void startDomainBrainRefresh(LivingEntity entity) {
        // The timer is written even if it is already running, so a repeat call restarts the full
        // 20 ticks.
        if (entity == null || entity.m_9236_().m_5776_() || !supportsDomainBrainRefresh(entity) || !JjaCommonConfig.BRAIN_DESTRUCTION_ENABLED.get()) {
            return;
        }

        entity.getPersistentData().m_128405_(KEY_DOMAIN_BRAIN_REFRESH_TICKS, DOMAIN_BRAIN_DESTRUCTION_TICKS);
        // GojoSatoruEntity is the only type in both this refresh list and the auto-RCT list, so it
        // is the only one whose RCT starts here.
        if (supportsAutoRct(entity) && JjaCommonConfig.AUTO_RCT_ENABLED.get()) {
            ensureAutoRct(entity);
        }
    }

    static boolean supportsDomainBrainRefresh(LivingEntity entity) {
        return entity instanceof GojoSatoruEntity
                || entity instanceof SukunaEntity
                || entity instanceof SukunaFushiguroEntity
                || entity instanceof SukunaPerfectEntity;
    }

    static boolean isManaged(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(KEY_AUTO_RCT_MANAGED);
    }

    static boolean shouldSuppressDomainAttempt(Entity entity) {
        // Players always get false; for other living entities, either an armed brain-refresh timer
        // or the post-destruction lock makes this true.
        return entity instanceof LivingEntity livingEntity
                && !(entity instanceof Player)
                && (livingEntity.getPersistentData().m_128451_(KEY_DOMAIN_BRAIN_REFRESH_TICKS) > 0
                        || livingEntity.getPersistentData().m_128451_(KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS) > 0);
    }

    private static void tickDomainBrainRefresh(LivingEntity entity) {
        int ticks = entity.getPersistentData().m_128451_(KEY_DOMAIN_BRAIN_REFRESH_TICKS);
        if (ticks <= 0) {
            return;
        }
        // Turning the config off mid-countdown cancels the timer without completing destruction or
        // starting the lock.
        if (!JjaCommonConfig.BRAIN_DESTRUCTION_ENABLED.get()) {
            entity.getPersistentData().m_128473_(KEY_DOMAIN_BRAIN_REFRESH_TICKS);
            return;
        }

        // Example: armed at 20, the count is 19 after the first tick and reaches 0 on the 20th,
        // which completes destruction.
        ticks--;
        if (ticks > 0) {
            entity.getPersistentData().m_128405_(KEY_DOMAIN_BRAIN_REFRESH_TICKS, ticks);
            return;
        }

        entity.getPersistentData().m_128473_(KEY_DOMAIN_BRAIN_REFRESH_TICKS);
        RctBrainService.completeBrainDestruction(entity);
        startDomainAttemptLock(entity);
    }

    private static void startDomainAttemptLock(LivingEntity entity) {
        entity.getPersistentData().m_128405_(
                KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS,
                BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS);
    }

    private static void tickDomainAttemptLock(LivingEntity entity) {
        int ticks = entity.getPersistentData().m_128451_(KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS);
        if (ticks <= 0) {
            return;
        }

        ticks--;
        if (ticks > 0) {
            entity.getPersistentData().m_128405_(KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS, ticks);
        } else {
            entity.getPersistentData().m_128473_(KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS);
        }
    }

    private static boolean supportsAutoRct(LivingEntity entity) {
        return entity instanceof GojoSatoruEntity || entity instanceof RoundDeerEntity || entity instanceof MergedBeastAgitoEntity;
    }

    private static boolean needsSelfRct(LivingEntity entity) {
        return !RctHealGate.isRctFullyHealed(entity);
    }

    private static void ensureAutoRct(LivingEntity entity) {
        MobEffect rctEffect = JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
        MobEffectInstance current = entity.m_21124_(rctEffect);
        // Re-adds the effect only when it is missing or at a different amplifier, so a matching
        // effect is not reset each tick; the new one lasts Integer.MAX_VALUE ticks, ambient and
        // without particles.
        if (current == null || current.m_19564_() != ENTITY_AUTO_RCT_AMPLIFIER) {
            entity.m_7292_(new MobEffectInstance(rctEffect, Integer.MAX_VALUE, ENTITY_AUTO_RCT_AMPLIFIER, true, false));
        }
        // The marker and running flag are set on every call, even when the effect was already
        // present.
        entity.getPersistentData().m_128379_(KEY_AUTO_RCT_MANAGED, true);
        RctStateService.setAutoRctRunning(entity, true);
    }

    private static void clearAutoRct(LivingEntity entity) {
        if (!entity.getPersistentData().m_128471_(KEY_AUTO_RCT_MANAGED)) {
            return;
        }

        entity.getPersistentData().m_128473_(KEY_AUTO_RCT_MANAGED);
        RctStateService.setAutoRctRunning(entity, false);
        // Summon-managed RCT keeps its effect
        if (!entity.getPersistentData().m_128471_(KEY_SUMMON_AUTO_RCT_MANAGED)) {
            entity.m_21195_(JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get());
        }
    }
}
