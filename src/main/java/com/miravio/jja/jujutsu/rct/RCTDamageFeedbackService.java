/*
 * Produces hurt feedback and magic-absorb-adjusted damage for a living entity through two contract
 * interfaces. Both methods cast the target to these contracts, so a target implementing neither
 * throws ClassCastException. A null damage source is replaced by a default from the target's own
 * m_269291_().
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.rct.minecraft.RCTDamageFeedbackContract;
import com.miravio.jja.jujutsu.rct.minecraft.RCTEntityDamageFeedbackContract;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class RCTDamageFeedbackService {

    private static final int HURT_DURATION_TICKS = 10;

    private RCTDamageFeedbackService() {
    }

    public static void emitDirectDamageFeedback(LivingEntity target, DamageSource damageSource) {
        // Returns early for a null target or when either m_5776_ on its level or m_21224_ holds,
        // so nothing below runs.
        if (target == null || target.m_9236_().m_5776_() || target.m_21224_()) {
            return;
        }
        DamageSource resolvedSource = damageSource == null ? target.m_269291_().m_269425_() : damageSource;
        // f_20916_ is copied from f_20917_ afterwards, so both timers hold the same 10 ticks.
        target.f_20917_ = HURT_DURATION_TICKS;
        target.f_20916_ = target.f_20917_;
        target.m_9236_().m_269196_(target, resolvedSource);
        ((RCTEntityDamageFeedbackContract) target).jja$markHurt();
        ((RCTDamageFeedbackContract) target).jja$playHurtSound(resolvedSource);
    }

    /** 魔法吸収後、アーマー軽減前の与ダメージを返す */
    public static double resolveArmorIgnoringMagicAdjustedDamage(
            LivingEntity target,
            DamageSource damageSource,
            double amount
    ) {
        // Non-positive, NaN or infinite amounts yield 0 without touching the contract.
        if (target == null || amount <= 0.0D || !Double.isFinite(amount)) {
            return 0.0D;
        }
        DamageSource resolvedSource = damageSource == null ? target.m_269291_().m_269425_() : damageSource;
        // The amount is narrowed to float, and a negative contract result is floored to 0.
        return Math.max(((RCTDamageFeedbackContract) target).jja$getDamageAfterMagicAbsorb(
                resolvedSource,
                (float) amount
        ), 0.0F);
    }
}
