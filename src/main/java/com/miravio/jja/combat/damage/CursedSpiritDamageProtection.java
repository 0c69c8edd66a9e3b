/*
 * Exposes one static check that hands the living target and damage source to
 * CursedSpiritDamageRules to decide whether the attack is cancelled.
 */
package com.miravio.jja.combat.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class CursedSpiritDamageProtection {
    private CursedSpiritDamageProtection() {
    }

    public static boolean shouldCancelAttack(LivingEntity target, DamageSource damageSource) {
        return CursedSpiritDamageRules.shouldCancelAttack(target, damageSource);
    }
}
