/*
 * Pluggable hook for capping heals, recording heals that actually happened and flagging soul
 * damage. From class load a default Access is in place that returns the requested amount
 * unchanged, records nothing and treats no damage source as soul damage. install swaps in another
 * implementation, and the package-private static methods forward every call to whichever Access is
 * current at the time of the call.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class BodySoulRecoveryAccess {
    /**
     * The default keeps behaviour neutral; for example, capHealAmount(target, 4.0, context)
     * returns 4.0.
     */
    private static Access access = new Access() {
        @Override
        public double capHealAmount(
                final LivingEntity target,
                final double requested,
                final BodyHealthHealContext context
        ) {
            return requested;
        }

        @Override
        public void recordActualHeal(
                final LivingEntity target,
                final double healedAmount,
                final BodyHealthHealContext context
        ) {
        }

        @Override
        public boolean isObservedSoulDamage(final DamageSource source) {
            return false;
        }
    };

    private BodySoulRecoveryAccess() {
    }

    public static void install(final Access value) {
        // Refusing null means the forwarding methods never dereference a null access.
        access = Objects.requireNonNull(value, "access");
    }

    static double capHealAmount(
            @Nullable final LivingEntity target,
            final double requested,
            @Nullable final BodyHealthHealContext context
    ) {
        // Target and context may be null and are handed over unchanged, so any installed Access
        // must accept null arguments.
        return access.capHealAmount(target, requested, context);
    }

    static void recordActualHeal(
            @Nullable final LivingEntity target,
            final double healedAmount,
            @Nullable final BodyHealthHealContext context
    ) {
        access.recordActualHeal(target, healedAmount, context);
    }

    static boolean isObservedSoulDamage(@Nullable final DamageSource source) {
        return access.isObservedSoulDamage(source);
    }

    public interface Access {
        double capHealAmount(
                @Nullable LivingEntity target,
                double requested,
                @Nullable BodyHealthHealContext context
        );

        void recordActualHeal(
                @Nullable LivingEntity target,
                double healedAmount,
                @Nullable BodyHealthHealContext context
        );

        boolean isObservedSoulDamage(@Nullable DamageSource source);
    }
}
