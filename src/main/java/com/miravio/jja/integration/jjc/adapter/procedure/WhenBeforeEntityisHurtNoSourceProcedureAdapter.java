/*
 * Scales a reverse cursed technique random grant by the fraction of an entity's health that is
 * missing, and returns 1.0 for cursed spirits and non-living entities. The entity overload reads
 * effective health and maximum through BodyHealthQuery and hands them to the numeric overload,
 * which uses resolveMissingHealthFactor.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.rct.RCTMath;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 根据实体的有效生命值与有效最大生命值，缩放反转术式授予的随机值。
 * 咒灵及非生物实体固定返回 1.0。
 */
public final class WhenBeforeEntityisHurtNoSourceProcedureAdapter {
    private WhenBeforeEntityisHurtNoSourceProcedureAdapter() {
    }

    public static double scaleReverseCursedTechniqueGrantRandom(double original, Entity entity) {
        if (entity instanceof LivingEntity living) {
            return RCTMath.isCursedSpirit(living)
                    ? 1.0
                    : scaleReverseCursedTechniqueGrantRandom(
                    original,
                    BodyHealthQuery.effectiveHealth(living),
                    BodyHealthQuery.effectiveMaxHealth(living)
            );
        } else {
            return 1.0;
        }
    }

    public static double scaleReverseCursedTechniqueGrantRandom(double original, double currentHealth, double maxHealth) {
        double missingHealthFactor = resolveMissingHealthFactor(currentHealth, maxHealth);
        // A zero factor (full health or an invalid maximum) returns 1.0 rather than dividing;
        // current 5 of max 20 gives factor 0.75, so original 3.0 becomes 4.0.
        return missingHealthFactor <= 0.0 ? 1.0 : original / missingHealthFactor;
    }

    /// 始终不允许领域伤害增幅的熟练度判定。
    public static boolean allowDamageDomainAmplificationMastery(boolean nativeCondition) {
        return false;
    }

    static double resolveMissingHealthFactor(double currentHealth, double maxHealth) {
        // The negated test also sends a NaN maximum to 0.0, not only zero or negative ones.
        if (!(maxHealth > 0.0)) {
            return 0.0;
        }
        double factor = (maxHealth - currentHealth) / maxHealth;
        return Math.max(Math.min(factor, 1.0), 0.0);
    }
}
