/*
 * Runs the follow-up effects once body-health code has already decided how much damage a living
 * entity takes. applyAfterBodyHealthDamage first credits any absorbed damage, then runs the
 * health-damage effects only when the health damage in the result is above a small epsilon.
 * applyFatalBodyHealthDamage skips the absorbed step and runs the health-damage effects with
 * Float.MAX_VALUE, which the helpers treat as a marker and never turn into a stat amount.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;

final class BodyHealthDamageSideEffects {
    /**
     * Threshold below which absorbed or health damage counts as none, so float noise such as
     * 0.00001 does not trigger any effects.
     */
    private static final float EPSILON = 0.0001F;

    private BodyHealthDamageSideEffects() {
    }

    static void applyAfterBodyHealthDamage(LivingEntity target, @Nullable DamageSource source,
            BodyHealthDamageResult result) {
        if (target == null || result == null || source == null) {
            return;
        }

        // Absorbed damage is credited even when the health damage turns out to be zero, because
        // the early return comes after this call.
        awardAbsorbedDamage(target, source, result.absorbedDamage());
        if (result.healthDamage() <= EPSILON) {
            return;
        }

        applyHealthDamageSideEffects(target, source, result.healthDamage());
    }

    static void applyFatalBodyHealthDamage(LivingEntity target, @Nullable DamageSource source) {
        if (target == null || source == null) {
            return;
        }
        // Float.MAX_VALUE stands in for damage with no finite amount; the stat branch in
        // applyHealthDamageSideEffects skips it, so Math.round never sees an overflowing product.
        applyHealthDamageSideEffects(target, source, Float.MAX_VALUE);
    }

    private static void awardAbsorbedDamage(LivingEntity target, DamageSource source, float absorbedDamage) {
        if (absorbedDamage <= EPSILON || absorbedDamage >= Float.MAX_VALUE) {
            return;
        }

        if (target instanceof Player player) {
            // Amounts are stored in tenths, so 2.34 absorbed becomes Math.round(23.4) = 23. The
            // early return means an attacker earns nothing when the target is a player.
            player.m_36222_(Stats.f_12933_, Math.round(absorbedDamage * 10.0F));
            return;
        }

        Entity attacker = source.m_7639_();
        // Only a ServerPlayer attacker that is not also the target is credited, so self-inflicted
        // damage awards nothing here.
        if (attacker instanceof ServerPlayer serverPlayer && attacker != target) {
            serverPlayer.m_36222_(Stats.f_12929_, Math.round(absorbedDamage * 10.0F));
        }
    }

    private static void applyHealthDamageSideEffects(LivingEntity target, DamageSource source, float healthDamage) {
        target.m_21231_().m_289194_(source, healthDamage);
        if (target instanceof Player player) {
            player.m_36399_(source.m_19377_());
            if (healthDamage < Float.MAX_VALUE) {
                // Uses the same tenths scale as the absorbed stats, and is skipped for the fatal
                // Float.MAX_VALUE marker.
                player.m_36222_(Stats.f_12931_, Math.round(healthDamage * 10.0F));
            }
        }
        target.m_146850_(GameEvent.f_223706_);
    }
}
