/*
 * Routes the first granite blast through the same Ishigori hooks and zone charge thresholds as the
 * second blast. It also tags each freshly created projectile with its owner before use, and it
 * resolves the whole launch speed as a float. Charge checks, stored doubles, cursed energy
 * changes, fatigue from spent energy and the domain amplification effect check are each handed to
 * the hook that returns the value the procedure then uses.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class GraniteBlastProcedureAdapter {
    private GraniteBlastProcedureAdapter() {
    }

    /**
     * Runs before a newly created granite projectile is used, so the hooks can mark it with its
     * owner.
     */
    public static void beforeFreshGraniteProjectile(Entity owner, Entity projectile) {
        IshigoriJjcHooks.markProjectile(owner, projectile);
    }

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
     * Float form of the speed hook for the whole launch speed, unlike the per-component double
     * form used by the second blast.
     */
    public static float resolveProjectileSpeed(float speed) {
        return IshigoriJjcHooks.resolveProjectileSpeed(speed);
    }

    public static double resolveChargeCEChange(Entity entity, double amount) {
        return IshigoriJjcHooks.resolveChargeEnergyChange(entity, amount);
    }

    public static void onChargeCESpent(Entity entity, double amount) {
        IshigoriJjcHooks.addChargeFatigue(entity, amount);
    }

    /**
     * originalHasEffect is the procedure's own check; the hook's answer is what the procedure
     * sees.
     */
    public static boolean shouldTreatDomainAmplificationAsUnstable(LivingEntity livingEntity, MobEffect effect,
            boolean originalHasEffect) {
        return IshigoriJjcHooks.resolveUnstableEffect(livingEntity, effect, originalHasEffect);
    }
}
