/*
 * Routes the second granite blast's charging and launch values through IshigoriJjcHooks and
 * ZoneChargeThresholds. While charging, each cursed energy change is resolved and spent amounts
 * add fatigue. The full-charge and still-charging checks use the cnt6 threshold tests, and stored
 * doubles and each projectile speed component are resolved before use. The domain amplification
 * effect check can be answered by the hooks instead of the procedure.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class GraniteBlast2ProcedureAdapter {
    private GraniteBlast2ProcedureAdapter() {
    }

    public static void onChargeCESpent(Entity entity, double amount) {
        IshigoriJjcHooks.addChargeFatigue(entity, amount);
    }

    public static double resolveChargeCEChange(Entity entity, double amount) {
        return IshigoriJjcHooks.resolveChargeEnergyChange(entity, amount);
    }

    /**
     * Both charge checks pass the procedure's own comparison as original, and the returned value
     * replaces it.
     */
    public static boolean isFullChargeReached(Entity entity, boolean original) {
        return ZoneChargeThresholds.isCnt6AtOrPastZoneDividedFullThreshold(entity, original);
    }

    public static boolean isStillCharging(Entity entity, boolean original) {
        return ZoneChargeThresholds.isCnt6BeforeZoneDividedFullThreshold(entity, original);
    }

    public static double resolveStoredDouble(Entity entity, String key, double value) {
        return IshigoriJjcHooks.resolveStoredDouble(entity, key, value);
    }

    /**
     * Takes one velocity component at a time, so the procedure calls it once for each axis it
     * launches along.
     */
    public static double resolveProjectileSpeedComponent(double speedComponent) {
        return IshigoriJjcHooks.resolveProjectileSpeed(speedComponent);
    }

    /**
     * The result replaces the procedure's own effect check, which arrives as originalHasEffect.
     */
    public static boolean shouldTreatDomainAmplificationAsUnstable(LivingEntity livingEntity, MobEffect effect,
            boolean originalHasEffect) {
        return IshigoriJjcHooks.resolveUnstableEffect(livingEntity, effect, originalHasEffect);
    }
}
