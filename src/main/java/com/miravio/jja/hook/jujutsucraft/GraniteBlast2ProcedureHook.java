/*
 * Routes the second granite blast procedure's charge, energy, stored value, projectile speed and
 * domain amplification checks to the Ishigori granite RCT service and the combat zone API. All
 * methods except the spent-energy callback take the procedure's original value and return what the
 * service computes in its place.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.zone.JjaCombatZoneApi;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class GraniteBlast2ProcedureHook {

    private GraniteBlast2ProcedureHook() {
    }

    /**
     * Passes the spent charge amount to the service's RCT granite fatigue path; nothing is
     * returned to the procedure.
     */
    public static void onChargeCurseEnergySpent(Entity entity, double amount) {
        IshigoriGraniteBlastRctOutputService.addChargeFatigueIfRctGranite(entity, amount);
    }

    public static double resolveChargeCurseEnergyChange(Entity entity, double amount) {
        return IshigoriGraniteBlastRctOutputService.resolveChargeCurseEnergyChange(entity, amount);
    }

    /**
     * Full charge uses the zone API's at-or-past check on the cnt6 counter against a zone-divided
     * threshold, while still charging uses its before check.
     */
    public static boolean isFullChargeReached(Entity entity, boolean original) {
        return JjaCombatZoneApi.isCnt6AtOrPastZoneDividedFullThreshold(entity, original);
    }

    public static boolean isStillCharging(Entity entity, boolean original) {
        return JjaCombatZoneApi.isCnt6BeforeZoneDividedFullThreshold(entity, original);
    }

    public static double resolveStoredDouble(Entity entity, String key, double value) {
        return IshigoriGraniteBlastRctOutputService.resolveZoneEffectiveGraniteStoredDouble(entity, key, value);
    }

    /**
     * Adjusts one velocity component per call, with no entity involved.
     */
    public static double resolveProjectileSpeedComponent(double speedComponent) {
        return IshigoriGraniteBlastRctOutputService.resolveGraniteBlastProjectileSpeed(speedComponent);
    }

    /**
     * Hands the effect and the procedure's original has-effect result to the service, which
     * decides whether domain amplification counts as unstable.
     */
    public static boolean shouldTreatDomainAmplificationAsUnstable(
        LivingEntity livingEntity,
        MobEffect effect,
        boolean originalHasEffect
    ) {
        return IshigoriGraniteBlastRctOutputService.shouldTreatDomainAmplificationAsUnstable(
            livingEntity,
            effect,
            originalHasEffect
        );
    }
}
