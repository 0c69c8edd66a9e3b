/*
 * Slowly heals eligible non-player entities using a per-entity tick counter kept in persistent
 * data. Each tick checks whether the entity may recover and still has something to recover. If
 * either check fails, the counter is removed; otherwise the counter advances and a heal fires when
 * it wraps. Entities with body-health support heal brain damage before body parts, while others
 * get a plain heal.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.body.BodyHealthEntityProfile;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.rct.persistence.RCTEntityData;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

final class EntityNaturalRecoveryService {
    // Heals RECOVERY_AMOUNT once every RECOVERY_INTERVAL_TICKS ticks while there is something to recover.
    private static final int RECOVERY_INTERVAL_TICKS = 80;
    private static final float RECOVERY_AMOUNT = 1.0F;

    private EntityNaturalRecoveryService() {
    }

    static void tick(LivingEntity entity) {
        // hasWork is evaluated only when canRecover holds, so ineligible entities never run the
        // health queries.
        boolean canRecover = canTickNaturalRecovery(entity);
        boolean hasWork = canRecover && hasNaturalRecoveryWork(entity);
        CompoundTag data = entity.getPersistentData();
        int currentTimer = EntityPersistentData.get(data, RCTEntityData.NATURAL_RECOVERY_TIMER);
        RecoveryTick recoveryTick = resolveTick(currentTimer, canRecover, hasWork);

        // Clearing the counter means an interrupted interval starts over once recovery becomes
        // possible again.
        if (recoveryTick.clearTimer()) {
            EntityPersistentData.clear(entity, RCTEntityData.NATURAL_RECOVERY_TIMER);
            return;
        }

        EntityPersistentData.set(data, RCTEntityData.NATURAL_RECOVERY_TIMER, recoveryTick.nextTimer());
        if (recoveryTick.applyRecovery()) {
            applyRecovery(entity);
        }
    }

    private static boolean canTickNaturalRecovery(LivingEntity entity) {
        return entity != null
                && !(entity instanceof Player)
                && !entity.m_9236_().m_5776_()
                && entity.m_6084_()
                && entity.m_9236_().m_46469_().m_46207_(GameRules.f_46139_)
                && isEligible(
                        BodyHealthEntityProfile.isHumanProfile(entity),
                        JjcEntityState.isShikigami(entity),
                        JjcEntityKinds.is(entity, JjcEntityKind.Doll1Entity),
                        RCTMath.isCursedSpirit(entity)
                );
    }

    /**
     * Shikigami and dolls qualify whatever the other flags are; a human profile qualifies only
     * when it is not also a cursed spirit, so human true with cursedSpirit true gives false.
     */
    static boolean isEligible(boolean human, boolean shikigami, boolean doll, boolean cursedSpirit) {
        return shikigami || doll || (human && !cursedSpirit);
    }

    /**
     * Entities without body-health support fall back to comparing m_21223_ against m_21233_.
     * Supported entities have work while brain damage remains or recoverable health is not full.
     */
    private static boolean hasNaturalRecoveryWork(LivingEntity entity) {
        if (!BodyHealthQuery.supports(entity)) {
            return entity.m_21223_() < entity.m_21233_();
        }

        return RCTBrainService.hasBrainDamage(entity)
                || !BodyHealthQuery.isAtFullRecoverableHealth(entity, false);
    }

    private static void applyRecovery(LivingEntity entity) {
        if (!BodyHealthQuery.supports(entity)) {
            RCTRecoveryConstraints.runNaturalRecovery(() -> entity.m_5634_(RECOVERY_AMOUNT));
            return;
        }

        // Brain recovery runs first on every interval, and the body heal is skipped if this leaves
        // recoverable health already full.
        RCTBrainService.recoverBrainDamageFromNaturalHunger(entity);
        if (!BodyHealthQuery.isAtFullRecoverableHealth(entity, false)) {
            RCTRecoveryConstraints.runNaturalRecovery(() -> BodyHealthMutation.runNaturalRecoveryExcludingZeroParts(
                    entity,
                    RECOVERY_AMOUNT,
                    () -> entity.m_5634_(RECOVERY_AMOUNT)
            ));
        }
    }

    /**
     * Example: a stored 78 becomes 79 with no heal; a stored 79 reaches 80, which is not below the
     * interval, so the heal fires and the counter restarts at 0.
     */
    static RecoveryTick resolveTick(int currentTimer, boolean canRecover, boolean hasWork) {
        if (!canRecover || !hasWork) {
            return new RecoveryTick(true, false, 0);
        }

        int nextTimer = currentTimer + 1;
        if (nextTimer < RECOVERY_INTERVAL_TICKS) {
            return new RecoveryTick(false, false, nextTimer);
        }

        return new RecoveryTick(false, true, 0);
    }

    /**
     * clearTimer removes the stored counter, applyRecovery requests a heal, and nextTimer is the
     * value stored when clearTimer is false.
     */
    record RecoveryTick(boolean clearTimer, boolean applyRecovery, int nextTimer) {
    }
}
