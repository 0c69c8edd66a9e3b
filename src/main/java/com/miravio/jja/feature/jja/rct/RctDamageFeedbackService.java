/*
 * Replays hurt feedback on a server-side entity and computes damage adjusted for magic absorption.
 * Both methods cast the target to access interfaces that its entity class must implement.
 */
package com.miravio.jja.feature.jja.rct;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class RctDamageFeedbackService {
    private static final int HURT_DURATION_TICKS = 10;

    private RctDamageFeedbackService() {
    }

    public static void emitDirectDamageFeedback(LivingEntity target, DamageSource damageSource) {
        if (target == null || target.m_9236_().m_5776_() || target.m_21224_()) {
            return;
        }

        // A null source falls back to a default source taken from the entity's own damage sources.
        DamageSource resolvedSource = damageSource == null ? target.m_269291_().m_269425_() : damageSource;
        // Sets both hurt timer fields to 10 ticks before the level broadcast and the hurt sound.
        target.f_20917_ = HURT_DURATION_TICKS;
        target.f_20916_ = target.f_20917_;
        target.m_9236_().m_269196_(target, resolvedSource);
        ((RctEntityDamageFeedbackAccess) target).jja$markHurt();
        ((RctDamageFeedbackAccess) target).jja$playHurtSound(resolvedSource);
    }

    public static double resolveArmorIgnoringMagicAdjustedDamage(LivingEntity target, DamageSource damageSource, double amount) {
        // Zero, negative, NaN and infinite amounts return 0 before any cast, and the result is
        // clamped so it is never below 0.
        if (target == null || amount <= 0.0D || !Double.isFinite(amount)) {
            return 0.0D;
        }

        DamageSource resolvedSource = damageSource == null ? target.m_269291_().m_269425_() : damageSource;
        float adjustedDamage = ((RctDamageFeedbackAccess) target).jja$getDamageAfterMagicAbsorb(resolvedSource, (float) amount);
        return Math.max(adjustedDamage, 0.0F);
    }
}
