/*
 * Computes domain clash power and radius factors from an entity's current state. Power starts at
 * 10 plus an effect amplifier. It is multiplied by a fixed factor for domain ids 27 and 29 and
 * scaled by the health left after doubled damage. It is then rescaled by a per-entity special
 * multiplier that replaces that fixed factor. Domain ids come from resolveRunningDomainId, which
 * checks several sources in order. Radius factors come from the expansion and barrier projection
 * runtimes, and every input is read from the entity on each call.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuDomainService;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DomainClashStrengthService {
    /**
     * Remaining domain ticks: used in full while "select" is nonzero; otherwise elapsed ticks are
     * subtracted from it.
     */
    private static final double JJC_CLASH_DURATION_OFFSET = 1200.0D;
    private static final double OPEN_CLOSED_FIXED_DURATION_THRESHOLD_DISABLED =
        Double.NEGATIVE_INFINITY;
    private static final double OPEN_CLOSED_STANDARD_RADIUS = 22.0;
    private static final double OPEN_CLOSED_EQUAL_STRENGTH_DEFEAT_TICKS = 200.0;
    private static final double CLASH_DEFEAT_POWER_THRESHOLD = 10.0;

    private DomainClashStrengthService() {
    }

    public static double resolveBarrierlessDomainClashStrengthMultiplier(
            double original) {
        return 1.0;
    }

    public static double resolveOpenClosedFixedDurationDefeatThreshold(double original) {
        return OPEN_CLOSED_FIXED_DURATION_THRESHOLD_DISABLED;
    }

    /**
     * Example: amplifier 0, id 29, max health 20 and damage 5 give a base of 20. The health factor
     * is (20 - 10) / 20 = 0.5, so power is 10. Damage of half the max health or more gives 0.
     */
    public static double computeDomainPowerForState(int strengthAmplifier,
            boolean barrierlessDomainActive, double domainId, double maxHealth, double totalDamage,
            int effectTicksRemaining, double radiusFactor) {
        double baseClashStrength =
                computeBaseClashStrengthForState(strengthAmplifier);
        if (domainId == 27.0D) {
            baseClashStrength *= 1.5D;
        } else if (domainId == 29.0D) {
            baseClashStrength *= 2.0D;
        }

        // Treating max health as at least 1 keeps the division defined.
        double safeMaxHealth = Math.max(maxHealth, 1.0D);
        double healthDamage = Math.max(totalDamage, 0.0D) * 2.0D;
        double healthFactor = Math.max(safeMaxHealth - healthDamage, 0.0D) / safeMaxHealth;
        return Math.max(baseClashStrength * healthFactor, 0.0D);
    }

    /**
     * Non-living entities, and living ones without the looked-up effect, use amplifier 0, giving a
     * base of 10.
     */
    public static double resolveBaseClashStrength(@Nullable Entity entity) {
        int amplifier = 0;
        if (entity instanceof LivingEntity living) {
            MobEffectInstance strengthEffect = living.m_21124_(MobEffects.f_19600_);
            amplifier = strengthEffect == null ? 0 : strengthEffect.m_19564_();
        }
        return computeBaseClashStrengthForState(amplifier);
    }

    /**
     * Per-tick health-factor loss is 10 / (closed × 200), times open / closed, times closed radius
     * / 22. Example: open and closed both 10 at radius 22 give 0.005, so power 10 reaches 0 after
     * 200 ticks. Strength is treated as at least 1.
     */
    public static double computeOpenClosedErosionTotalDamage(double openBaseClashStrength,
            double closedBaseClashStrength, double closedCurrentRadius,
            double closedMaxHealth) {
        double safeClosedStrength = Math.max(closedBaseClashStrength, 1.0D);
        double loseHealthFactorPerTick =
                CLASH_DEFEAT_POWER_THRESHOLD
                    / (safeClosedStrength * OPEN_CLOSED_EQUAL_STRENGTH_DEFEAT_TICKS)
                    * (Math.max(openBaseClashStrength, 0.0D) / safeClosedStrength)
                    * (Math.max(closedCurrentRadius, 0.0D) / OPEN_CLOSED_STANDARD_RADIUS);
        // Halving offsets the doubling of damage in computeDomainPowerForState, so this much
        // damage lowers that health factor by exactly loseHealthFactorPerTick; 20 max health gives
        // 0.05.
        return Math.max(closedMaxHealth, 1.0D) * Math.max(loseHealthFactorPerTick, 0.0D) / 2.0D;
    }

    private static double computeBaseClashStrengthForState(int strengthAmplifier) {
        return strengthAmplifier + 10.0D;
    }

    /**
     * A null owner has no power. Otherwise the state is read from the entity with a radius factor
     * of 1.0, and the recorded-multiplier adjustment is applied last.
     */
    public static double resolveCurrentDomainPower(@Nullable LivingEntity owner) {
        if (owner == null) {
            return 0.0D;
        }

        MobEffectInstance strengthEffect = owner.m_21124_(MobEffects.f_19600_);
        int strengthAmplifier = strengthEffect == null ? 0 : strengthEffect.m_19564_();
        double ownerMaxHealth = owner.m_21233_();
        double ownerDamage = owner.getPersistentData().m_128459_("totalDamage");
        int remainingDomainTicks = resolveRemainingDomainTicks(owner);
        double domainPower = computeDomainPowerForState(strengthAmplifier,
                isBarrierlessActive(owner),
            resolveRunningDomainId(owner),
                ownerMaxHealth,
                ownerDamage,
                remainingDomainTicks,
                1.0D);
        return adjustRecordedDomainPower(owner, domainPower);
    }

    /**
     * Shifts the threshold by the extra power each side's multiplier adds beyond 1. Example: a
     * source with power 10 and an extra multiplier of 1.5 lowers the threshold by 5.
     */
    public static double adjustClashThresholdForAdditionalMultipliers(double baseThreshold,
            @Nullable Entity source, @Nullable Entity opponent, double sourceDomainPower,
            double opponentDomainPower) {
        double sourceExtraMultiplier = resolveAdditionalRecordedClashMultiplier(source);
        double opponentExtraMultiplier = resolveAdditionalRecordedClashMultiplier(opponent);
        return baseThreshold
                - Math.max(sourceDomainPower, 0.0D)
                    * (sourceExtraMultiplier - 1.0D)
                + Math.max(opponentDomainPower, 0.0D)
                    * (opponentExtraMultiplier - 1.0D);
    }

    public static double adjustRecordedDomainPower(@Nullable Entity entity,
            double baseDomainPower) {
        return Math.max(baseDomainPower, 0.0D)
                * resolveAdditionalRecordedClashMultiplier(entity);
    }

    /**
     * The ratio swaps the fixed 1.5 or 2.0 factor for the multiplier that currently applies.
     * Example: id 29 on a player with some other assignment gives 1.0 / 2.0 = 0.5, undoing the
     * doubling.
     */
    private static double resolveAdditionalRecordedClashMultiplier(@Nullable Entity entity) {
        int recordedDomainId = resolveRunningDomainId(entity);
        return resolveCurrentSpecialClashMultiplier(entity, recordedDomainId)
                / resolveJjcRecordedSpecialClashMultiplier(recordedDomainId);
    }

    public static double resolveCurrentSpecialClashMultiplier(@Nullable Entity entity) {
        int domainId = resolveRunningDomainId(entity);
        return resolveCurrentSpecialClashMultiplier(entity, domainId);
    }

    /**
     * For players, ids 29 and 27 keep their fixed factor only with the matching native assignment.
     * Other ids take the larger of the catalog value and the no-assignment multiplier. Non-players
     * use the catalog value alone.
     */
    static double resolveCurrentSpecialClashMultiplier(@Nullable Entity entity,
            int domainId) {
        if (entity instanceof ServerPlayer player) {
            if (domainId == 29) {
                return DomainImbueCatalog.isHakariNativeAssigned(player)
                        ? 2.0D
                        : resolveNoAssignmentCompleteDomainMultiplier(player);
            }
            if (domainId == 27) {
                return DomainImbueCatalog.isHigurumaNativeAssigned(player)
                        ? 1.5D
                        : resolveNoAssignmentCompleteDomainMultiplier(player);
            }
            double fixedMultiplier = DomainMetadataCatalog.fixedSpecialClashMultiplier(domainId);
            return Math.max(fixedMultiplier, resolveNoAssignmentCompleteDomainMultiplier(player));
        }
        return DomainMetadataCatalog.fixedSpecialClashMultiplier(domainId);
    }

    /**
     * 1.5 only when the player has no assignment at all.
     */
    private static double resolveNoAssignmentCompleteDomainMultiplier(ServerPlayer player) {
        boolean hasAnyAssignment = DomainImbueAssignmentQuery.hasAny(player);
        return hasAnyAssignment ? 1.0D : 1.5D;
    }

    /**
     * These must stay equal to the factors hard-coded in computeDomainPowerForState, or the ratio
     * in resolveAdditionalRecordedClashMultiplier no longer cancels them.
     */
    private static double resolveJjcRecordedSpecialClashMultiplier(int domainId) {
        if (domainId == 27) {
            return 1.5D;
        }
        if (domainId == 29) {
            return 2.0D;
        }
        return 1.0D;
    }

    /**
     * Sources are checked in order, and the first that applies is used. They are the Kenjaku
     * running id if positive, then a positive rounded "skill_domain", then "select" if the catalog
     * knows it, and finally the active technique id. A null entity gives 0.
     */
    private static int resolveRunningDomainId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        int runningDomainId =
            KenjakuDomainService.resolveRunningDomainId(entity);
        if (runningDomainId > 0) {
            return runningDomainId;
        }
        int skillDomain = (int) Math.round(
            entity.getPersistentData().m_128459_("skill_domain"));
        if (skillDomain > 0) {
            return skillDomain;
        }
        int selectedDomain = (int) Math.round(
            entity.getPersistentData().m_128459_("select"));
        if (DomainMetadataCatalog.isKnownDomain(selectedDomain)) {
            return selectedDomain;
        }
        return JjcPlayerStates.activeTechniqueId(entity);
    }

    /**
     * Example: with "select" at zero and 300 elapsed ticks, 900 remain; more than 1200 elapsed
     * gives 0.
     */
    private static int resolveRemainingDomainTicks(LivingEntity entity) {
        if (entity.getPersistentData().m_128459_("select") != 0.0D) {
            return (int) JJC_CLASH_DURATION_OFFSET;
        }
        double runtimeCurrentDurationTicks =
                JJC_CLASH_DURATION_OFFSET - DEElapsedTicks.get(entity);
        return (int) Math.round(Math.max(runtimeCurrentDurationTicks, 0.0D));
    }

    /**
     * The runtime's current radius is passed through the exterior-boundary projection, so the
     * factor compares projected radii.
     */
    public static double resolveCurrentShrinkableRadius(@Nullable Entity entity,
            double fallbackRadius) {
        double rawCurrentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(
            entity,
            fallbackRadius);
        return DomainBarrierProjectionRuntime.resolveExteriorBoundaryRadius(
                entity,
                rawCurrentRadius);
    }

    public static double resolveBaseShrinkableRadius(@Nullable Entity entity,
            double fallbackRadius) {
        double rawBaseRadius = DomainExpansionRadiusRuntime.resolveBaseRadius(
            entity,
            fallbackRadius);
        return DomainBarrierProjectionRuntime.resolveBaseExteriorBoundaryRadius(
                entity,
                rawBaseRadius);
    }

    /**
     * A null entity keeps full size. Players always count as shrinkable, while other entities need
     * anti-barrierless eligibility.
     */
    public static double resolveShrinkableRadiusFactor(@Nullable Entity entity,
            double currentRadius, double baseRadius) {
        if (entity == null) {
            return 1.0D;
        }

        boolean shrinkable = entity instanceof Player
                || DomainExpansionRadiusRuntime.isAntiBarrierlessDomainEligible(entity);
        return resolveShrinkableRadiusFactorForState(isBarrierlessActive(entity),
                shrinkable,
                currentRadius,
                baseRadius);
    }

    /**
     * Example: current radius 11 with base 22 gives 0.5. A base below 1 is treated as 1.
     */
    static double resolveShrinkableRadiusFactorForState(boolean barrierlessDomainActive,
            boolean shrinkable, double currentRadius, double baseRadius) {
        if (barrierlessDomainActive || !shrinkable) {
            return 1.0D;
        }
        return sanitizeRadiusFactor(currentRadius / Math.max(baseRadius, 1.0D));
    }

    public static double resolveOwnerRadiusFactor(@Nullable Entity entity,
            double fallbackRadius) {
        double currentRadius =
                resolveCurrentShrinkableRadius(entity, fallbackRadius);
        double baseRadius =
                resolveBaseShrinkableRadius(entity, fallbackRadius);
        return resolveShrinkableRadiusFactor(entity, currentRadius, baseRadius);
    }

    /**
     * Non-finite ratios fall back to 1.0 before the bounded call with 0 and 1.
     */
    private static double sanitizeRadiusFactor(double radiusFactor) {
        if (!Double.isFinite(radiusFactor)) {
            return 1.0D;
        }
        return Mth.m_14008_(radiusFactor, 0.0D, 1.0D);
    }

    /**
     * True only for a living entity with the DOMAIN_EXPANSION effect whose m_19564_ value is above
     * zero.
     */
    private static boolean isBarrierlessActive(Entity entity) {
        if (entity instanceof LivingEntity living) {
            MobEffect effect = JjcEffects.get(JjcEffect.DOMAIN_EXPANSION);
            MobEffectInstance existing = living.m_21124_(effect);
            return existing != null && existing.m_19564_() > 0;
        }
        return false;
    }
}
