/*
 * Runs automatic reverse cursed technique and the domain brain-destruction countdowns for
 * non-player entities, using per-entity persistent data as shared state. On each tick, the attempt
 * lock is decremented first and then the brain-refresh countdown. When the brain refresh reaches
 * zero, brain destruction completes and a 200-tick domain-attempt lock starts. Entities of the
 * auto-RCT kinds receive a long-lived RCT effect while they need healing or have brain damage. The
 * effect is removed again when they no longer need it or the setting is off.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.persistence.RCTEntityData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RCTEntityAutoService {
    private static final int ENTITY_AUTO_RCT_AMPLIFIER = 1;
    private static final String KEY_AUTO_RCT_MANAGED = "jjaEntityAutoRctManaged";
    private static final String KEY_SUMMON_AUTO_RCT_MANAGED = "jjaSummonAutoRctManaged";
    private static final String KEY_DOMAIN_BRAIN_REFRESH_TICKS = "jjaDomainBrainRefreshTicks";
    private static final String KEY_BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS = "jjaBrainDamageDomainAttemptLockTicks";
    private static final int DOMAIN_BRAIN_DESTRUCTION_TICKS = 20;
    private static final int BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS = 200;

    private RCTEntityAutoService() {
    }

    /**
     * Players are skipped here. The countdowns run for every entity before the kind check, so a
     * Sukuna kind without auto RCT still completes brain destruction.
     */
    static void tick(LivingEntity entity) {
        if (entity == null || entity instanceof Player || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return;
        }
        tickDomainAttemptLock(entity);
        tickDomainBrainRefresh(entity);
        if (!supportsAutoRct(entity)) {
            return;
        }

        // The effect is kept while either condition holds, so an entity at full health with brain
        // damage still keeps auto RCT.
        boolean needsRct = needsSelfRct(entity) || RCTBrainService.hasBrainDamage(entity);
        if (!needsRct || !RCTSettings.autoEnabled()) {
            clearAutoRct(entity);
            return;
        }

        ensureAutoRct(entity);
        // Healing only proceeds when this service owns the effect and m_21023_ still reports it on
        // the entity.
        if (!isManaged(entity) || !entity.m_21023_(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE))) {
            return;
        }

        // One effect level feeds both the self-heal amount and the brain-regeneration multiplier,
        // so both scale together.
        int effectLevel = RCTStateService.resolveAddonRctEffectLevel(entity);
        if (needsSelfRct(entity)) {
            RCTEffectSupport.applySelfRctHeal(entity, RCTMath.getSelfRctFinalAmount(entity, effectLevel, true));
        }
        if (RCTBrainService.hasBrainDamage(entity)) {
            RCTBrainService.applyEntityBrainRegeneration(entity, RCTMath.getRctMultiplier(entity, effectLevel, true));
        }
    }

    /**
     * Sets a 20-tick countdown. Gojo is in both kind lists, so for Gojo auto RCT also starts
     * immediately when that setting is enabled.
     */
    public static void startDomainBrainRefresh(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_() || !supportsDomainBrainRefresh(entity)) {
            return;
        }
        if (!RCTSettings.brainDestructionEnabled()) {
            return;
        }
        EntityPersistentData.set(entity, RCTEntityData.DOMAIN_BRAIN_REFRESH_TICKS, DOMAIN_BRAIN_DESTRUCTION_TICKS);
        if (supportsAutoRct(entity) && RCTSettings.autoEnabled()) {
            ensureAutoRct(entity);
        }
    }

    public static boolean supportsDomainBrainRefresh(LivingEntity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.SukunaEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.SukunaFushiguroEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.SukunaPerfectEntity);
    }

    public static int entityAutoRctEffectAmplifier() {
        return ENTITY_AUTO_RCT_AMPLIFIER;
    }

    public static boolean isManaged(Entity entity) {
        return entity != null && EntityPersistentData.get(entity, RCTEntityData.ENTITY_AUTO_RCT_MANAGED);
    }

    /**
     * True while either countdown is positive, so an entity stays locked through the 20-tick brain
     * refresh and then the following 200-tick lock. Players and non-living entities are never
     * locked.
     */
    public static boolean isDomainAttemptLocked(Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && (!(entity instanceof Player)
                && (EntityPersistentData.get(livingEntity, RCTEntityData.DOMAIN_BRAIN_REFRESH_TICKS) > 0
                || EntityPersistentData.get(livingEntity, RCTEntityData.BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS) > 0));
    }

    /**
     * Turning the setting off mid-countdown clears the timer without completing destruction.
     * Starting from 20, the 20th call takes the count from 1 to 0, clears it, completes
     * destruction and starts the lock.
     */
    private static void tickDomainBrainRefresh(LivingEntity entity) {
        int ticks = EntityPersistentData.get(entity, RCTEntityData.DOMAIN_BRAIN_REFRESH_TICKS);
        if (ticks <= 0) {
            return;
        }
        if (!RCTSettings.brainDestructionEnabled()) {
            EntityPersistentData.clear(entity, RCTEntityData.DOMAIN_BRAIN_REFRESH_TICKS);
            return;
        }

        ticks--;
        if (ticks > 0) {
            EntityPersistentData.set(entity, RCTEntityData.DOMAIN_BRAIN_REFRESH_TICKS, ticks);
            return;
        }

        EntityPersistentData.clear(entity, RCTEntityData.DOMAIN_BRAIN_REFRESH_TICKS);
        RCTBrainService.completeBrainDestruction(entity);
        // The lock countdown has already run this tick, so the new lock gets its full 200
        // decrements starting next tick.
        startDomainAttemptLock(entity);
    }

    private static void startDomainAttemptLock(LivingEntity entity) {
        EntityPersistentData.set(entity, RCTEntityData.BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS,
                BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS);
    }

    private static void tickDomainAttemptLock(LivingEntity entity) {
        int ticks = EntityPersistentData.get(entity, RCTEntityData.BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS);
        if (ticks <= 0) {
            return;
        }

        ticks--;
        if (ticks > 0) {
            EntityPersistentData.set(entity, RCTEntityData.BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS, ticks);
            return;
        }

        EntityPersistentData.clear(entity, RCTEntityData.BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS);
    }

    private static boolean supportsAutoRct(LivingEntity entity) {
        return JjcEntityKinds.is(entity, JjcEntityKind.GojoSatoruEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.RoundDeerEntity)
                || JjcEntityKinds.is(entity, JjcEntityKind.MergedBeastAgitoEntity);
    }

    private static boolean needsSelfRct(LivingEntity entity) {
        return !RCTHealGate.isRctFullyHealed(entity);
    }

    /**
     * A new instance with Integer.MAX_VALUE duration and amplifier 1 is built only when none
     * exists or m_19564_ differs from the amplifier, so an existing matching effect is not reset.
     */
    private static void ensureAutoRct(LivingEntity entity) {
        MobEffect effect = JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE);
        MobEffectInstance current = entity.m_21124_(effect);
        if (current == null || current.m_19564_() != ENTITY_AUTO_RCT_AMPLIFIER) {
            entity.m_7292_(new MobEffectInstance(effect, Integer.MAX_VALUE, ENTITY_AUTO_RCT_AMPLIFIER, true, false));
        }
        EntityPersistentData.set(entity, RCTEntityData.ENTITY_AUTO_RCT_MANAGED, true);
        RCTStateService.setAutoRctRunning(entity, true);
    }

    /**
     * Does nothing unless this service set the managed flag. The effect is left in place when the
     * summon-managed flag is set, since another owner still relies on it.
     */
    private static void clearAutoRct(LivingEntity entity) {
        boolean wasManaged = EntityPersistentData.get(entity, RCTEntityData.ENTITY_AUTO_RCT_MANAGED);
        if (wasManaged) {
            EntityPersistentData.clear(entity, RCTEntityData.ENTITY_AUTO_RCT_MANAGED);
            RCTStateService.setAutoRctRunning(entity, false);
            if (!EntityPersistentData.get(entity, RCTEntityData.SUMMON_AUTO_RCT_MANAGED)) {
                entity.m_21195_(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE));
            }
        }
    }
}
