/*
 * Computes the numbers used when domains clash: a base strength from the owner's effect amplifier,
 * a domain power scaled by per-domain multipliers and remaining health, the erosion damage in an
 * open-versus-closed clash, and a radius factor for shrinkable domains. Owner state comes from
 * persistent data (skill_domain, select, totalDamage), the domain expansion effect, and other
 * domain services. Recorded powers and clash thresholds are corrected by the ratio between the
 * multiplier wanted now and the fixed 1.5 and 2.0 that computeDomainPowerForState applies to
 * domains 27 and 29.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuDomainService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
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
     * resolveRemainingDomainTicks subtracts DECounter from these 1200 ticks.
     */
    private static final double UPSTREAM_CLASH_DURATION_OFFSET = 1200D;
    /**
     * Negative infinity is lower than every finite value, so no finite duration can fall below
     * this threshold.
     */
    private static final double OPEN_CLOSED_FIXED_DURATION_THRESHOLD_DISABLED = Double.NEGATIVE_INFINITY;
    private static final double OPEN_CLOSED_STANDARD_RADIUS = 22.0D;
    private static final double OPEN_CLOSED_EQUAL_STRENGTH_DEFEAT_TICKS = 200.0D;
    private static final double CLASH_DEFEAT_POWER_THRESHOLD = 10.0D;

    private DomainClashStrengthService() {
    }

    /**
     * Returns 1 whatever original is, so an open barrier adds no scaling to clash strength.
     */
    public static double resolveOpenBarrierClashStrengthMultiplier(double original) {
        return 1.0D;
    }

    public static double resolveOpenClosedFixedDurationDefeatThreshold(double original) {
        return OPEN_CLOSED_FIXED_DURATION_THRESHOLD_DISABLED;
    }

    /**
     * The power is base strength (amplifier + 10), times 1.5 for domain 27 or 2.0 for domain 29,
     * times the health factor (maxHealth − 2·totalDamage) / maxHealth floored at 0. Example:
     * amplifier 2, domain 29, max health 20 and damage 5 give 12 · 2 · 10/20 = 12. The domain id
     * is compared as an exact double.
     */
    public static double computeDomainPowerForState(
            int strengthAmplifier,
            boolean openBarrier,
            double domainId,
            double maxHealth,
            double totalDamage,
            int remainingDomainTicks,
            double radiusFactor
    ) {
        double strengthLevel = computeBaseClashStrengthForState(strengthAmplifier);
        if (domainId == 27.0D) {
            strengthLevel *= 1.5D;
        } else if (domainId == 29.0D) {
            strengthLevel *= 2.0D;
        }

        // Max health is floored at 1 to avoid dividing by zero, and negative damage counts as 0,
        // so the health factor stays between 0 and 1.
        double sanitizedMaxHealth = Math.max(maxHealth, 1.0D);
        double healthFactor = Math.max(sanitizedMaxHealth - Math.max(totalDamage, 0.0D) * 2.0D, 0.0D)
                / sanitizedMaxHealth;
        return Math.max(strengthLevel * healthFactor, 0.0D);
    }

    /**
     * Non-living or null owners are treated as amplifier 0, which gives base strength 10.
     */
    public static double resolveBaseClashStrength(@Nullable Entity owner) {
        if (owner instanceof LivingEntity livingEntity) {
            MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
            return computeBaseClashStrengthForState(strength == null ? 0 : strength.m_19564_());
        }
        return computeBaseClashStrengthForState(0);
    }

    /**
     * The health-factor loss per call is 10/(closed·200) × open/closed × radius/22. It is scaled
     * back to damage by max health and halved, because the health factor counts damage twice.
     * Example: open = closed = 10, radius 22 and max health 20 give a loss of 0.005, which is 0.05
     * damage per call, so the factor reaches 0 after 200 calls.
     */
    public static double computeOpenClosedErosionTotalDamage(
            double openStrength,
            double closedStrength,
            double closedCurrentRadius,
            double closedMaxHealth
    ) {
        double sanitizedClosedStrength = Math.max(closedStrength, 1.0D);
        double healthFactorLossPerTick = (CLASH_DEFEAT_POWER_THRESHOLD / (sanitizedClosedStrength * OPEN_CLOSED_EQUAL_STRENGTH_DEFEAT_TICKS))
                * (Math.max(openStrength, 0.0D) / sanitizedClosedStrength)
                * (Math.max(closedCurrentRadius, 0.0D) / OPEN_CLOSED_STANDARD_RADIUS);
        return Math.max(closedMaxHealth, 1.0D) * Math.max(healthFactorLossPerTick, 0.0D) / 2.0D;
    }

    private static double computeBaseClashStrengthForState(int strengthAmplifier) {
        return (double) strengthAmplifier + 10.0D;
    }

    /**
     * A null owner has power 0. Otherwise the power is computed with radius factor 1.0 and then
     * corrected by the additional recorded multiplier.
     */
    public static double resolveCurrentDomainPower(@Nullable LivingEntity owner) {
        if (owner == null) {
            return 0.0D;
        }

        MobEffectInstance strength = owner.m_21124_(MobEffects.f_19600_);
        double domainPower = computeDomainPowerForState(
                strength == null ? 0 : strength.m_19564_(),
                isOpenBarrierActive(owner),
                resolveRunningDomainId(owner),
                owner.m_21233_(),
                owner.getPersistentData().m_128459_("totalDamage"),
                resolveRemainingDomainTicks(owner),
                1.0D
        );
        return adjustRecordedDomainPower(owner, domainPower);
    }

    /**
     * Shifts the threshold so each side's power counts with its corrected multiplier: the owner's
     * extra power is subtracted and the target's is added. Example: an owner with power 20 and
     * multiplier 1.5 lowers the threshold by 10.
     */
    public static double adjustClashThresholdForAdditionalMultipliers(
            double originalThreshold,
            @Nullable Entity owner,
            @Nullable Entity target,
            double ownerDomainPower,
            double targetDomainPower
    ) {
        double ownerMultiplier = resolveAdditionalRecordedClashMultiplier(owner);
        double targetMultiplier = resolveAdditionalRecordedClashMultiplier(target);
        return originalThreshold
                - Math.max(ownerDomainPower, 0.0D) * (ownerMultiplier - 1.0D)
                + Math.max(targetDomainPower, 0.0D) * (targetMultiplier - 1.0D);
    }

    public static double adjustRecordedDomainPower(@Nullable Entity owner, double domainPower) {
        return Math.max(domainPower, 0.0D) * resolveAdditionalRecordedClashMultiplier(owner);
    }

    /**
     * The ratio of the current multiplier to the one computeDomainPowerForState already applied.
     * Example: in domain 29, a player with neither a native Hakari assignment nor an assigned
     * technique gets 1.5 / 2.0 = 0.75.
     */
    private static double resolveAdditionalRecordedClashMultiplier(@Nullable Entity owner) {
        int domainId = resolveRunningDomainId(owner);
        return resolveCurrentSpecialClashMultiplier(owner, domainId)
                / resolveUpstreamRecordedSpecialClashMultiplier(domainId);
    }

    public static double resolveCurrentSpecialClashMultiplier(@Nullable Entity owner) {
        return resolveCurrentSpecialClashMultiplier(owner, resolveRunningDomainId(owner));
    }

    /**
     * In domains 29 and 27, players get 2.0 or 1.5 only when natively assigned, otherwise 1.0 or
     * 1.5. Other domains take the larger of the catalog value and that fallback, and non-players
     * always use the catalog value.
     */
    static double resolveCurrentSpecialClashMultiplier(@Nullable Entity owner, int domainId) {
        if (owner instanceof ServerPlayer player) {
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
     * 1.5 is returned only for players with no assigned technique; otherwise the result is 1.0.
     */
    private static double resolveNoAssignmentCompleteDomainMultiplier(ServerPlayer player) {
        boolean shouldUseBaseMultiplier = DomainImbueService.hasAssignedTechnique(player);
        return shouldUseBaseMultiplier ? 1.0D : 1.5D;
    }

    private static double resolveUpstreamRecordedSpecialClashMultiplier(int domainId) {
        if (domainId == 27) {
            return 1.5D;
        }
        if (domainId == 29) {
            return 2.0D;
        }
        return 1.0D;
    }

    /**
     * Checked in order, first hit wins: the Kenjaku domain id, then a positive rounded
     * skill_domain, then a rounded select that the catalog knows, then the active curse technique
     * id. A null owner gives 0.
     */
    private static int resolveRunningDomainId(@Nullable Entity owner) {
        if (owner == null) {
            return 0;
        }

        int kenjakuDomainId = KenjakuDomainService.resolveRunningDomainId(owner);
        if (kenjakuDomainId > 0) {
            return kenjakuDomainId;
        }

        int skillDomain = (int) Math.round(owner.getPersistentData().m_128459_("skill_domain"));
        if (skillDomain > 0) {
            return skillDomain;
        }

        int selectedDomain = (int) Math.round(owner.getPersistentData().m_128459_("select"));
        if (DomainMetadataCatalog.isKnownDomain(selectedDomain)) {
            return selectedDomain;
        }

        return JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(owner);
    }

    /**
     * A nonzero select returns the full 1200. Otherwise the result is 1200 − DECounter, floored at
     * 0 and rounded, so a counter of 300 gives 900.
     */
    private static int resolveRemainingDomainTicks(LivingEntity owner) {
        if (owner.getPersistentData().m_128459_("select") != 0.0D) {
            return (int) UPSTREAM_CLASH_DURATION_OFFSET;
        }
        double remainingTicks = UPSTREAM_CLASH_DURATION_OFFSET - DECounter.get(owner);
        return (int) Math.round(Math.max(remainingTicks, 0.0D));
    }

    /**
     * The radius runtime resolves the current radius first, and the portals service then maps it
     * to the exterior boundary.
     */
    public static double resolveCurrentShrinkableRadius(@Nullable Entity owner, double fallbackRadius) {
        double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(owner, fallbackRadius);
        return DomainExpansionImmersivePortalsService.resolveExteriorBoundaryRadius(owner, currentRadius);
    }

    public static double resolveBaseShrinkableRadius(@Nullable Entity owner, double fallbackRadius) {
        double baseRadius = DomainExpansionRadiusRuntime.resolveBaseRadius(owner, fallbackRadius);
        return DomainExpansionImmersivePortalsService.resolveBaseExteriorBoundaryRadius(owner, baseRadius);
    }

    public static double resolveShrinkableRadiusFactor(@Nullable Entity owner, double currentRadius, double baseRadius) {
        if (owner == null) {
            return 1.0D;
        }

        // Players always count as shrinkable; other entities count only when the radius runtime
        // marks them eligible.
        boolean shrinkable = owner instanceof Player || DomainExpansionRadiusRuntime.isAntiOpenBarrierEligible(owner);
        return resolveShrinkableRadiusFactorForState(isOpenBarrierActive(owner), shrinkable, currentRadius, baseRadius);
    }

    /**
     * Only a closed, shrinkable domain scales, by current/base with the base floored at 1.
     * Example: current 11 and base 22 give 0.5, while a current radius above the base clamps to 1.
     */
    static double resolveShrinkableRadiusFactorForState(
            boolean openBarrierActive,
            boolean shrinkable,
            double currentRadius,
            double baseRadius
    ) {
        if (!openBarrierActive && shrinkable) {
            return sanitizeRadiusFactor(currentRadius / Math.max(baseRadius, 1.0D));
        }

        return 1.0D;
    }

    public static double resolveOwnerRadiusFactor(@Nullable Entity owner, double fallbackRadius) {
        return resolveShrinkableRadiusFactor(
                owner,
                resolveCurrentShrinkableRadius(owner, fallbackRadius),
                resolveBaseShrinkableRadius(owner, fallbackRadius)
        );
    }

    /**
     * NaN and infinite ratios become 1, and everything else is clamped to the range [0, 1].
     */
    private static double sanitizeRadiusFactor(double radiusFactor) {
        if (!Double.isFinite(radiusFactor)) {
            return 1.0D;
        }
        return Mth.m_14008_(radiusFactor, 0.0D, 1.0D);
    }

    /**
     * An open barrier means the domain expansion effect is present with an amplifier above 0. An
     * amplifier of 0 or no effect means closed, and non-living entities always give false.
     */
    private static boolean isOpenBarrierActive(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffect domainExpansionEffect = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
            MobEffectInstance effect = livingEntity.m_21124_(domainExpansionEffect);
            return effect != null && effect.m_19564_() > 0;
        }

        return false;
    }
}
