/*
 * Hooks the first granite blast procedure: projectile spawning, charge gating, stored values,
 * speed, energy cost and effect application pass through the same services as the second
 * procedure's hook. Spawned projectiles are first recorded as direct emissions for the domain
 * runtime, then added through the service with an RCT granite mark.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.zone.JjaCombatZoneApi;
import com.miravio.jja.feature.jja.domain.de.DomainImbuedTechniqueRuntimeService;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class GraniteBlastProcedureHook {

    private GraniteBlastProcedureHook() {
    }

    public static boolean addFreshGraniteProjectile(
        Entity owner,
        Entity projectile,
        IshigoriGraniteBlastRctOutputService.AddFreshEntityOperation operation
    ) {
        // Recording runs unconditionally before the add operation, so the emission is logged even
        // when adding the entity returns false.
        DomainImbuedTechniqueRuntimeService.recordDirectProjectileEmission(owner, projectile);
        return IshigoriGraniteBlastRctOutputService.addFreshEntityWithRctGraniteMark(owner, projectile, operation);
    }

    /**
     * Full charge and still charging delegate to the zone API's at-or-past and before threshold
     * checks on the cnt6 counter, passing the original result.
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
     * Here the speed is one float for the whole projectile, unlike the per-component double in the
     * second procedure's hook.
     */
    public static float resolveProjectileSpeed(float speed) {
        return IshigoriGraniteBlastRctOutputService.resolveGraniteBlastProjectileSpeed(speed);
    }

    public static double resolveChargeCurseEnergyChange(Entity entity, double amount) {
        return IshigoriGraniteBlastRctOutputService.resolveChargeCurseEnergyChange(entity, amount);
    }

    /**
     * Passes spent charge energy to the service's RCT granite fatigue path.
     */
    public static void onChargeCurseEnergySpent(Entity entity, double amount) {
        IshigoriGraniteBlastRctOutputService.addChargeFatigueIfRctGranite(entity, amount);
    }

    public static boolean addEffect(
        Entity owner,
        LivingEntity livingEntity,
        MobEffectInstance effectInstance,
        Operation<Boolean> original
    ) {
        // Calls the original add with the target and effect instance unchanged.
        return original.call(livingEntity, effectInstance);
    }

    /**
     * Delegates the domain amplification stability check along with the original has-effect
     * result.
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
