/*
 * Adjusts cannon impacts: a reversed-output projectile has its impact suppressed. Persistent
 * doubles resolve as hit data for a granite burst and as block damage otherwise.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;

import net.minecraft.world.entity.Entity;

public final class CannonHitProcedureAdapter {
    private CannonHitProcedureAdapter() {}

    public static boolean suppressRctGraniteImpact(Entity projectile) {
        if (!IshigoriJjcHooks.isReversedOutputProjectile(projectile)) {
            return false;
        }
        // Calls m_146870_ on the projectile before returning true. A false return means the impact
        // was not suppressed and the projectile is left alone.
        projectile.m_146870_();
        return true;
    }

    public static double resolvePersistentDouble(Entity owner, Entity projectile, String key, double value) {
        return IshigoriJjcHooks.isGraniteBurst(projectile)
                ? IshigoriJjcHooks.resolveHitData(owner, projectile, key, value)
                : IshigoriJjcHooks.resolveBlockDamage(owner, projectile, key, value);
    }
}
