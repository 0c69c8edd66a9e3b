/*
 * Replaces the BlockDamage value read from a slash entity's persistent data with one derived from
 * its cnt6 counter, using a larger factor when the entity or its root living owner has the
 * physical gifted effect. Projectile slashes whose synced mode is 1 keep the original value, while
 * the entity slash variant has no such exception. Any other key, or a null entity, gets the
 * original value back.
 */
package com.miravio.jja.feature.combat.block;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SlashBlockBreakRules {
    public static final String BLOCK_DAMAGE_KEY = "BlockDamage";

    private SlashBlockBreakRules() {
    }

    public static double resolveProjectileSlashBlockDamagePersistentDouble(
            Entity entity,
            String key,
            double originalValue) {
        if (!BLOCK_DAMAGE_KEY.equals(key) || entity == null || shouldKeepOriginalBlockDamage(entity)) {
            return originalValue;
        }

        return computeKnockbackAttackBlockDamage(readPersistentDouble(entity, "cnt6"), hasPhysicalGiftedPowerSource(entity));
    }

    public static double resolveEntitySlashPersistentDouble(Entity entity, String key, double originalValue) {
        if (!BLOCK_DAMAGE_KEY.equals(key) || entity == null) {
            return originalValue;
        }

        return computeKnockbackAttackBlockDamage(readPersistentDouble(entity, "cnt6"), hasPhysicalGiftedPowerSource(entity));
    }

    /**
     * Negative cnt6 counts as 0. Example: cnt6 = 5 without the gift gives scale 1 + 5 * 0.2 = 2
     * and damage 1 + sqrt(26) ≈ 6.10; with the gift the scale is 2.5 and damage 1 + sqrt(32.5) ≈
     * 6.70; cnt6 = 0 gives 1 + sqrt(13) ≈ 4.61.
     */
    public static double computeKnockbackAttackBlockDamage(double cnt6, boolean physicalGifted) {
        double cnt6Scale = 1.0D + Math.max(cnt6, 0.0D) * (physicalGifted ? 0.3D : 0.2D);
        return 1.0D + Math.sqrt(13.0D * cnt6Scale);
    }

    public static boolean shouldKeepOriginalBlockDamage(Entity entity) {
        return isWorldCutterProjectile(entity);
    }

    private static double readPersistentDouble(Entity entity, String key) {
        return entity == null ? 0.0D : entity.getPersistentData().m_128459_(key);
    }

    private static boolean isWorldCutterProjectile(Entity entity) {
        return entity instanceof ProjectileSlashEntity projectileSlash
                && projectileSlash.m_20088_().m_135370_(ProjectileSlashEntity.DATA_mode) == 1;
    }

    /**
     * The entity's own effect is checked first; the owner lookup runs only when that check fails.
     */
    private static boolean hasPhysicalGiftedPowerSource(Entity entity) {
        if (hasPhysicalGifted(entity)) {
            return true;
        }
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(
                entity == null ? null : entity.m_9236_(),
                entity
        );
        return hasPhysicalGifted(owner);
    }

    private static boolean hasPhysicalGifted(Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && livingEntity.m_21023_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get());
    }
}
