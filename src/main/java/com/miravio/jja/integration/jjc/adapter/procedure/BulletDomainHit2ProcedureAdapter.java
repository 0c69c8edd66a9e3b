/*
 * Decides whether a projectile carrier runs a domain sure-hit and gives the domain's current
 * radius, using DomainProjectileExecutionScope and DomainRadius.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.entity.Entity;

public final class BulletDomainHit2ProcedureAdapter {
    private BulletDomainHit2ProcedureAdapter() {}

    public static boolean shouldRunDomainSureHit(Entity carrier) {
        // No owner is available in this variant, so null goes in its place.
        // BulletDomainHitProcedureAdapter forwards a real owner instead.
        return DomainProjectileExecutionScope.shouldRunBulletDomainHit(null, carrier);
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return DomainRadius.current(entity, radius);
    }
}
