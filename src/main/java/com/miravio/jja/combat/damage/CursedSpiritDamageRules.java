package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import com.miravio.jja.world.jjc.entity.JjcEntityState;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cursed spirits can only be hurt through cursed energy: an attack by a living attacker that is
 * not itself a cursed spirit, has no effective cursed energy and holds no powered cursed tool is
 * cancelled. Damage without an attacker (falls, fire, the void) is never cancelled here.
 */
public final class CursedSpiritDamageRules {
    private CursedSpiritDamageRules() {
    }

    public static boolean shouldCancelAttack(@Nullable LivingEntity target, @Nullable DamageSource damageSource) {
        if (target == null || damageSource == null || !JjcEntityState.isCursedSpirit(target)) {
            return false;
        }
        Entity attacker = damageSource.m_7639_();
        if (!(attacker instanceof LivingEntity) || attacker == target) {
            return false;
        }
        return !JjcEntityState.isCursedSpirit(attacker)
                && !CursedEnergyDamageContext.hasEffectiveCePower(attacker)
                && !CursedEnergyDamageContext.hasPoweredCursedTool(attacker);
    }

    /**
     * Same rule, asked while Minecraft admits a living attack.
     */
    public static boolean blocksAttack(@Nullable LivingEntity target, @Nullable DamageSource damageSource) {
        return shouldCancelAttack(target, damageSource);
    }
}
