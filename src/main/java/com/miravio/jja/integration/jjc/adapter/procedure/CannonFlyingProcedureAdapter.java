/*
 * Hooks the cannon projectile's flight into IshigoriJjcHooks. It opens and closes a projectile
 * context, picks particle ids, rewrites persistent doubles and overrides an unstable-effect check.
 * A persistent double goes through flying-data resolution first. Damage resolution follows only
 * for projectiles that are not a granite burst and are reading their own tag.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CannonFlyingProcedureAdapter {
    private CannonFlyingProcedureAdapter() {}

    public static void enterRctGraniteContext(Entity owner, Entity projectile) {
        IshigoriJjcHooks.enterProjectileContext(owner, projectile);
    }

    public static void exitRctGraniteContext() {
        IshigoriJjcHooks.exitProjectileContext();
    }

    public static String resolveParticleId(Entity owner, Entity projectile, String key, String original) {
        return IshigoriJjcHooks.resolveBulletParticle(owner, projectile, key, original);
    }

    public static double resolvePersistentDouble(Entity owner, Entity projectile, CompoundTag persistentData,
            String key, double value) {
        double resolvedValue = IshigoriJjcHooks.resolveFlyingData(owner, projectile, persistentData, key, value);
        // A granite burst keeps the flying-data value and skips the damage stage.
        if (IshigoriJjcHooks.isGraniteBurst(projectile)) {
            return resolvedValue;
        }
        // Damage resolves only when the tag is the same object as the projectile's own persistent
        // data. Another entity's tag, or a null projectile, keeps the flying-data value.
        return projectile != null && persistentData == projectile.getPersistentData()
                ? IshigoriJjcHooks.resolveProjectileDamage(owner, projectile, key, resolvedValue) : resolvedValue;
    }

    public static boolean shouldTreatDomainAmplificationAsUnstable(LivingEntity livingEntity, MobEffect effect,
            boolean originalHasEffect) {
        return IshigoriJjcHooks.resolveUnstableEffect(livingEntity, effect, originalHasEffect);
    }
}
