/*
 * Recomputes the "BlockDamage" persistent value for slash attacks from the entity's "cnt6" value
 * and from whether the entity or its root living owner has the physical-gifted trait. Every other
 * key keeps its original value. The projectile and entity resolvers share one formula, but only
 * the projectile path first asks AttackClassificationContext for the slash mode and keeps the
 * original value when that mode is 1. Once a call gets past the key check, its lookups need
 * AttackClassificationContext and AttackOriginContext installed.
 */
package com.miravio.jja.combat.blockdestruction;

import com.miravio.jja.combat.damage.AttackClassificationContext;
import com.miravio.jja.combat.damage.AttackOriginContext;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class SlashBlockBreakRules {
    public static final String BLOCK_DAMAGE_KEY = "BlockDamage";

    private SlashBlockBreakRules() {
    }

    public static double resolveProjectileSlashBlockDamagePersistentDouble(Entity projectile, String key, double originalValue) {
        // The key test runs first, so calls for other keys return before any context lookup and
        // work even before the contexts are installed.
        if (!BLOCK_DAMAGE_KEY.equals(key) || projectile == null || shouldKeepOriginalBlockDamage(projectile)) {
            return originalValue;
        }

        return computeKnockbackAttackBlockDamage(
                readPersistentDouble(projectile, "cnt6"),
                hasPhysicalGiftedPowerSource(projectile));
    }

    public static double resolveEntitySlashPersistentDouble(Entity entity, String key, double originalValue) {
        if (!BLOCK_DAMAGE_KEY.equals(key) || entity == null) {
            return originalValue;
        }

        return computeKnockbackAttackBlockDamage(
                readPersistentDouble(entity, "cnt6"),
                hasPhysicalGiftedPowerSource(entity));
    }

    public static double computeKnockbackAttackBlockDamage(double cnt6, boolean physicalGifted) {
        // Negative cnt6 is clamped to 0, giving a floor of 1 + sqrt(13) ≈ 4.61. With cnt6 10, a
        // gifted source gets scale 1 + 10 × 0.3 = 4 and 1 + sqrt(52) ≈ 8.21, while an ungifted one
        // gets scale 3 and 1 + sqrt(39) ≈ 7.24.
        double cnt6Scale = 1.0D + Math.max(cnt6, 0.0D) * (physicalGifted ? 0.300D : 0.200D);
        return 1.0D + Math.sqrt(13.0D * cnt6Scale);
    }

    public static boolean shouldKeepOriginalBlockDamage(Entity projectile) {
        return isWorldCutterProjectile(projectile);
    }

    private static boolean isWorldCutterProjectile(Entity projectile) {
        return AttackClassificationContext.projectileSlashMode(projectile) == 1;
    }

    private static double readPersistentDouble(Entity entity, String key) {
        return entity == null ? 0.0D : entity.getPersistentData().m_128459_(key);
    }

    /**
     * The entity's own trait is checked first; otherwise the root living owner decides, and a null
     * or non-living owner counts as not gifted.
     */
    private static boolean hasPhysicalGiftedPowerSource(Entity entity) {
        if (hasPhysicalGifted(entity)) {
            return true;
        }

        Entity owner = AttackOriginContext.rootLivingOwner(entity);
        return hasPhysicalGifted(owner);
    }

    private static boolean hasPhysicalGifted(Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && AttackClassificationContext.hasPhysicalGifted(livingEntity);
    }
}
