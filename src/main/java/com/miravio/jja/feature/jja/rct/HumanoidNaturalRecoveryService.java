/*
 * Slowly heals non-player humanoid mobs on the server, when a boolean game rule and several type
 * checks allow it. tick is meant to run once per entity tick. It first checks eligibility and
 * whether anything needs healing, and clears a counter in the entity's persistent data when either
 * check fails. Each qualifying tick advances that counter. At the interval the counter resets to
 * zero and one recovery step runs, which eases brain damage and then, if body health is still
 * short, heals through the soul and body health APIs.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.feature.jja.soul.JjaSoulApi;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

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
     * A missing counter reads as 0, so the 80th eligible tick in a row reaches 80 and triggers
     * recovery, giving one step every 80 ticks.
     */
    private static final int RECOVERY_INTERVAL_TICKS = 80;
    private static final float RECOVERY_AMOUNT = 1.0F;

    private HumanoidNaturalRecoveryService() {
    }

    static void tick(LivingEntity entity) {
        if (!canTickNaturalRecovery(entity)) {
            resetTimer(entity);
            return;
        }

        // Clearing here means a tick with nothing to heal throws away partial progress, and the
        // next recovery needs a full 80 ticks again.
        if (!hasNaturalRecoveryWork(entity)) {
            resetTimer(entity);
            return;
        }

        CompoundTag data = entity.getPersistentData();
        int timer = data.m_128451_(KEY_TIMER) + 1;
        if (timer < RECOVERY_INTERVAL_TICKS) {
            data.m_128405_(KEY_TIMER, timer);
            return;
        }
        data.m_128405_(KEY_TIMER, 0);
        applyRecovery(entity);
    }

    private static boolean canTickNaturalRecovery(LivingEntity entity) {
        return entity != null
                && !(entity instanceof Player)
                && !entity.m_9236_().m_5776_()
                && entity.m_6084_()
                && entity.m_9236_().m_46469_().m_46207_(GameRules.f_46139_)
                && JjaBodyHealthApi.isHumanoidEntityType(entity)
                && !RctMath.isCursedSpirit(entity)
                && !entity.m_6095_().m_204039_(entityTypeTag("forge", "not_living"));
    }

    private static boolean hasNaturalRecoveryWork(LivingEntity entity) {
        return RctBrainService.hasBrainDamage(entity)
                || !JjaBodyHealthApi.isEffectivelyAtFullRecoverableHealth(entity, false);
    }

    private static void applyRecovery(LivingEntity entity) {
        RctBrainService.recoverBrainDamageFromNaturalHunger(entity);
        // Brain recovery above runs even at full health; only the hit-point heal is skipped then.
        if (JjaBodyHealthApi.isEffectivelyAtFullRecoverableHealth(entity, false)) {
            return;
        }

        // Nests the heal inside the soul hunger-heal wrapper; the body health call gets the amount
        // and a callback that heals the entity by that same amount.
        JjaSoulApi.runNaturalHungerHeal(() -> JjaBodyHealthApi.runNaturalRecoveryExcludingZeroParts(
                entity,
                RECOVERY_AMOUNT,
                () -> entity.m_5634_(RECOVERY_AMOUNT)));
    }

    private static void resetTimer(LivingEntity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128473_(KEY_TIMER);
        }
    }

    private static TagKey<EntityType<?>> entityTypeTag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
