/*
 * Links soul conditions to healing. After damage it adds the hit to Deformation, Injury or both;
 * before a heal it caps the amount by the conditions that heal source cannot get past; after a
 * heal it reduces conditions according to that source. Heal sources are SoulRecoveryContext
 * values, passed in directly or set for the current thread by a DirectHealScope, which puts back
 * the previous context when closed so scopes can nest. Condition changes are skipped when
 * target.m_9236_().m_5776_() is true.
 */
package com.miravio.jja.jujutsu.soul;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class SoulRecoveryCoordinator {
    public static final ResourceLocation OBSERVATION_OF_THE_SOUL_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft",
                    "observation_of_the_soul");

    /**
     * Damage and heal amounts at or below this value are ignored, and health within this value of
     * a limit counts as having reached it.
     */
    private static final double HEALTH_EPSILON = 1.0E-4D;
    /**
     * Null means no scope is open on this thread; readers treat that as the generic context.
     */
    private static final ThreadLocal<SoulRecoveryContext> ACTIVE_DIRECT_HEAL_CONTEXT =
            new ThreadLocal<>();

    private SoulRecoveryCoordinator() {
    }

    public static void recordPostHurtDamage(
            @Nullable LivingEntity target,
            @Nullable DamageSource source,
            double oldHealth,
            double currentHealth,
            boolean bodyHealthDamageApplied,
            double bodyHealthPartHealthLoss) {
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }

        // A single hit can add to both conditions when a deformation context is active and the
        // source is observed Split Soul Katana damage.
        double damage = SoulRecoveryBudget.resolveRecordedDamage(
                oldHealth,
                currentHealth,
                bodyHealthDamageApplied,
                bodyHealthPartHealthLoss);
        if (damage <= HEALTH_EPSILON) {
            return;
        }

        boolean soulDeformationDamage = SoulObservationService.isSoulDeformationAttackContext();
        boolean splitSoulKatanaDamage = SoulObservationService.isSplitSoulKatanaDamage(source);
        // Each condition is capped at effective max health: injury 18, damage 5 and max 20 store
        // 20.
        double maxHealth = SoulEnvironment.effectiveMaxHealth(target);

        if (soulDeformationDamage) {
            SoulConditionStateRepository.add(target, SoulCondition.DEFORMATION, damage, maxHealth);
        }

        if (splitSoulKatanaDamage) {
            SoulConditionStateRepository.add(target, SoulCondition.INJURY, damage, maxHealth);
        }
    }

    public static double capHealAmount(
            @Nullable LivingEntity target,
            double requested,
            @Nullable SoulRecoveryContext context) {
        // Non-positive, NaN or infinite requests give 0.
        if (target == null || target.m_9236_().m_5776_() || requested <= 0.0D
                || !Double.isFinite(requested)) {
            return 0.0D;
        }

        SoulRecoveryContext resolvedContext = context == null ? SoulRecoveryContext.generic() : context;
        double blocked = resolveBlockedSoulState(target, resolvedContext);
        // A pool of HEALTH_EPSILON or less is treated as empty, so the full request passes.
        if (blocked <= HEALTH_EPSILON) {
            return requested;
        }

        // Example for a generic heal with deformation 2 and injury 3: max 20 gives a ceiling of
        // 15, so at current 14 a request of 6 becomes 1.
        return SoulRecoveryBudget.resolveRecoverableHealAmount(
                SoulEnvironment.effectiveHealth(target),
                SoulEnvironment.effectiveMaxHealth(target),
                requested,
                blocked);
    }

    public static void recordActualHeal(
            @Nullable LivingEntity target,
            double healedAmount,
            @Nullable SoulRecoveryContext context) {
        if (target == null || target.m_9236_().m_5776_() || healedAmount <= HEALTH_EPSILON) {
            return;
        }

        SoulRecoveryContext resolvedContext = context == null ? SoulRecoveryContext.generic() : context;
        // Conditions are reduced by the amount actually healed, so a heal capped down to 1 repairs
        // at most 1 of any condition.
        switch (resolvedContext.type()) {
            case RCT_SELF -> recordRctHeal(target, healedAmount, resolvedContext.healerObservesSoul());
            case NATURAL_HUNGER -> recordNaturalSoulRepairHeal(target, healedAmount);
            case COMEDIAN -> recordCompleteSoulRepairHeal(target, healedAmount);
            // Repairs only Deformation, which matches the cap that still blocks on Injury for this
            // source.
            case MAHITO_SELF_IDLE_TRANSFIGURATION ->
                    SoulConditionStateRepository.reduce(target, SoulCondition.DEFORMATION, healedAmount);
            // Clears both conditions no matter how much was healed.
            case MAHORAGA -> clearAllSoulState(target);
            case GENERIC -> {
                // Generic heals leave both conditions unchanged.
            }
        }
    }

    public static void clearAllSoulState(@Nullable LivingEntity target) {
        if (target != null && !target.m_9236_().m_5776_()) {
            SoulConditionStateRepository.clear(target);
        }
    }

    public static void runDirectHealWithContext(@Nullable SoulRecoveryContext context, Runnable action) {
        if (action == null) {
            return;
        }
        // The try-with-resources block puts back the prior context even when action throws; a null
        // action returns before any context is set.
        try (DirectHealScope ignored = enterDirectHealContext(context)) {
            action.run();
        }
    }

    public static void runNaturalHungerHeal(Runnable action) {
        runDirectHealWithContext(SoulRecoveryContext.naturalHunger(), action);
    }

    public static DirectHealScope enterDirectHealContext(@Nullable SoulRecoveryContext context) {
        // The returned scope holds the previous context, so scopes must close in the reverse order
        // of opening, because each close restores exactly the value it saved.
        SoulRecoveryContext previous = ACTIVE_DIRECT_HEAL_CONTEXT.get();
        ACTIVE_DIRECT_HEAL_CONTEXT.set(context == null ? SoulRecoveryContext.generic() : context);
        return new DirectHealScope(previous);
    }

    public static DirectHealScope enterNaturalHungerHeal() {
        return enterDirectHealContext(SoulRecoveryContext.naturalHunger());
    }

    public static SoulRecoveryContext currentDirectHealContext() {
        SoulRecoveryContext context = ACTIVE_DIRECT_HEAL_CONTEXT.get();
        // Outside any scope this returns the shared generic instance.
        return context == null ? SoulRecoveryContext.generic() : context;
    }

    public static boolean isAtRctRecoverableLimit(@Nullable LivingEntity target, boolean healerObservesSoul) {
        // A null target counts as already at the limit.
        if (target == null) {
            return true;
        }

        SoulState state = getSoulState(target);
        double blocked = SoulRecoveryBudget.resolveRctBlockedSoulState(
                state.deformation(),
                state.injury(),
                healerObservesSoul);
        // Example: max 20, deformation 4, injury 2 and a healer who does not observe give a
        // ceiling of 14, so health 14 is at the limit.
        return isAtRecoverableLimit(
                SoulEnvironment.effectiveHealth(target),
                SoulEnvironment.effectiveMaxHealth(target),
                blocked);
    }

    private static double resolveBlockedSoulState(LivingEntity target, SoulRecoveryContext context) {
        // Uses the same blocked pool as the RCT limit check for RCT_SELF, and for GENERIC blocks
        // both conditions.
        SoulState state = getSoulState(target);
        return switch (context.type()) {
            case RCT_SELF -> SoulRecoveryBudget.resolveRctBlockedSoulState(
                    state.deformation(),
                    state.injury(),
                    context.healerObservesSoul());
            case NATURAL_HUNGER -> 0.0D;
            // Comedian and Mahoraga heals are never capped by the soul state.
            case COMEDIAN, MAHORAGA -> 0.0D;
            // This effect only repairs Deformation; Injury remains part of the real recoverable-health ceiling.
            case MAHITO_SELF_IDLE_TRANSFIGURATION -> state.injury();
            case GENERIC -> SoulRecoveryBudget.resolveNonObservedBlockedSoulState(
                    state.deformation(),
                    state.injury());
        };
    }

    private static boolean isAtRecoverableLimit(double currentHealth, double maxHealth, double blockedPool) {
        double cappedCurrentHealth = Math.max(currentHealth, 0.0D);
        double cappedMaxHealth = Math.max(maxHealth, 0.0D);
        double recoverableCeiling = SoulRecoveryBudget.resolveRecoverableHealthCeiling(cappedMaxHealth, blockedPool);
        // Reaching max health or the ceiling, within HEALTH_EPSILON, counts as the limit; negative
        // health inputs are treated as 0.
        return cappedCurrentHealth + HEALTH_EPSILON >= cappedMaxHealth
                || cappedCurrentHealth + HEALTH_EPSILON >= recoverableCeiling;
    }

    private static void recordRctHeal(
            LivingEntity target,
            double healedAmount,
            boolean healerObservesSoul) {
        // RCT repairs Injury only when the healer observes the soul; Deformation is left unchanged.
        if (healerObservesSoul) {
            SoulConditionStateRepository.reduce(target, SoulCondition.INJURY, healedAmount);
        }
    }

    private static void recordNaturalSoulRepairHeal(LivingEntity target, double healedAmount) {
        // Natural hunger healing repairs both Deformation and Injury.
        recordCompleteSoulRepairHeal(target, healedAmount);
    }

    /**
     * Each condition gets the full amount on its own: deformation 3, injury 1 and healed 2 leave 1
     * and 0.
     */
    private static void recordCompleteSoulRepairHeal(LivingEntity target, double healedAmount) {
        SoulConditionStateRepository.reduce(target, SoulCondition.DEFORMATION, healedAmount);
        SoulConditionStateRepository.reduce(target, SoulCondition.INJURY, healedAmount);
    }

    private static SoulState getSoulState(LivingEntity target) {
        return new SoulState(
                SoulConditionStateRepository.get(target, SoulCondition.DEFORMATION),
                SoulConditionStateRepository.get(target, SoulCondition.INJURY));
    }

    private record SoulState(double deformation, double injury) {
    }

    /**
     * Restores the context that was active when the scope opened; a second close returns at once
     * and changes nothing.
     */
    public static final class DirectHealScope implements AutoCloseable {
        @Nullable
        private final SoulRecoveryContext previous;
        private boolean closed;

        private DirectHealScope(@Nullable SoulRecoveryContext previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            // A null saved context means no scope was open before, so the entry is removed instead
            // of being set to null.
            if (previous == null) {
                ACTIVE_DIRECT_HEAL_CONTEXT.remove();
            } else {
                ACTIVE_DIRECT_HEAL_CONTEXT.set(previous);
            }
        }
    }
}
