/*
 * Slowly heals non-player humanoid mobs on the server, one point of body health every 80 ticks,
 * and also recovers brain damage. Each tick checks eligibility and whether any recovery is still
 * needed; if either check fails, the stored timer is cleared. Otherwise a counter in the entity's
 * persistent data advances until it reaches the interval, then resets and applies one round of
 * recovery.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.rct.persistence.RCTEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

final class HumanoidNaturalRecoveryService {
    private static final String KEY_TIMER = "jjaHumanoidNaturalRecoveryTimer";
    /**
     * Four seconds at 20 ticks per second, so 80 ticks.
     */
    private static final int RECOVERY_INTERVAL_TICKS = 4 * 20;
    private static final float RECOVERY_AMOUNT = 1.0F;

    private HumanoidNaturalRecoveryService() {
    }

    static void tick(LivingEntity entity) {
        // Clearing the timer here means a mob that becomes eligible again starts a full interval
        // from scratch.
        if (!canTickNaturalRecovery(entity)) {
            resetTimer(entity);
            return;
        }
        if (!hasNaturalRecoveryWork(entity)) {
            resetTimer(entity);
            return;
        }

        CompoundTag data = entity.getPersistentData();
        // For example, a stored 78 becomes 79 and is saved, while a stored 79 becomes 80, reaches
        // the interval, resets to 0 and heals.
        int timer = EntityPersistentData.get(data, RCTEntityData.HUMANOID_NATURAL_RECOVERY_TIMER) + 1;
        if (timer < RECOVERY_INTERVAL_TICKS) {
            EntityPersistentData.set(data, RCTEntityData.HUMANOID_NATURAL_RECOVERY_TIMER, timer);
            return;
        }

        // The timer is reset before healing, so the next round waits a full 80 ticks again.
        EntityPersistentData.set(data, RCTEntityData.HUMANOID_NATURAL_RECOVERY_TIMER, 0);
        applyRecovery(entity);
    }

    private static boolean canTickNaturalRecovery(LivingEntity entity) {
        // Players, cursed spirits, entities not supported by BodyHealthQuery and types tagged
        // forge:not_living are all excluded, as are entities that fail the world-state and
        // game-rule checks.
        return entity != null
                && !(entity instanceof Player)
                && !entity.m_9236_().m_5776_()
                && entity.m_6084_()
                && entity.m_9236_().m_46469_().m_46207_(GameRules.f_46139_)
                && BodyHealthQuery.supports(entity)
                && !RCTMath.isCursedSpirit(entity)
                && !entity.m_6095_().m_204039_(entityTypeTag("forge", "not_living"));
    }

    /**
     * Work exists if brain damage remains or recoverable health is below full, so the timer runs
     * only while one of these holds.
     */
    private static boolean hasNaturalRecoveryWork(LivingEntity entity) {
        return RCTBrainService.hasBrainDamage(entity)
                || !BodyHealthQuery.isAtFullRecoverableHealth(entity, false);
    }

    private static void applyRecovery(LivingEntity entity) {
        // Brain recovery runs every round, while body healing is skipped once recoverable health
        // is full.
        RCTBrainService.recoverBrainDamageFromNaturalHunger(entity);
        if (!BodyHealthQuery.isAtFullRecoverableHealth(entity, false)) {
            // The per-part heal skips zero-health parts, and the fallback heals the entity itself
            // by the same amount.
            RCTRecoveryConstraints.runNaturalRecovery(() ->
                    BodyHealthMutation.runNaturalRecoveryExcludingZeroParts(
                    entity,
                    RECOVERY_AMOUNT,
                    () -> entity.m_5634_(RECOVERY_AMOUNT)));
        }
    }

    private static void resetTimer(LivingEntity entity) {
        if (entity != null) {
            EntityPersistentData.clear(entity, RCTEntityData.HUMANOID_NATURAL_RECOVERY_TIMER);
        }
    }

    private static TagKey<EntityType<?>> entityTypeTag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
