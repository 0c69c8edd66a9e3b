/*
 * Public entry points that pass their arguments unchanged to the package-private
 * SlashBlockBreakRules, so code outside the package can reach those rules.
 */
package com.miravio.jja.combat.blockdestruction;

import net.minecraft.world.entity.Entity;

public final class SlashBlockDamage {
    private SlashBlockDamage() {
    }

    public static double resolveProjectileSlashPersistentDouble(Entity projectile, String key, double originalValue) {
        return SlashBlockBreakRules.resolveProjectileSlashBlockDamagePersistentDouble(projectile, key, originalValue);
    }

    public static double resolveEntitySlashPersistentDouble(Entity entity, String key, double originalValue) {
        return SlashBlockBreakRules.resolveEntitySlashPersistentDouble(entity, key, originalValue);
    }
}
