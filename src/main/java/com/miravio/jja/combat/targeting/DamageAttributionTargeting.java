/*
 * Public entry point for damage-based retargeting that forwards each call unchanged to
 * DamageAttributionTargetingService. Hits go in through recordReceivedDamage,
 * applyHighestDamageTarget switches a mob to its top damage dealer, and clearIfNonCombat drops the
 * stored totals once the mob holds no target.
 */
package com.miravio.jja.combat.targeting;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class DamageAttributionTargeting {

    private DamageAttributionTargeting() {
    }

    public static void recordReceivedDamage(LivingEntity target, @Nullable DamageSource damageSource, double amount) {
        DamageAttributionTargetingService.recordReceivedDamage(target, damageSource, amount);
    }

    public static void applyHighestDamageTarget(LevelAccessor world, Entity entity) {
        DamageAttributionTargetingService.applyHighestDamageTarget(world, entity);
    }

    public static void clearIfNonCombat(Entity entity) {
        DamageAttributionTargetingService.clearIfNonCombat(entity);
    }
}
