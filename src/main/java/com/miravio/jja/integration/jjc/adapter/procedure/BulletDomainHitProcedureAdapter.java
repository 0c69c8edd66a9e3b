/*
 * Decides whether a bullet's domain sure-hit runs for an owner and carrier, and gives the current
 * domain radius, both by delegation.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.entity.Entity;

public final class BulletDomainHitProcedureAdapter {
    private BulletDomainHitProcedureAdapter() {}

    public static boolean shouldRunDomainSureHit(Entity owner, Entity carrier) {
        // The owner is forwarded as given, unlike the second bullet domain-hit adapter, which
        // passes null.
        return DomainProjectileExecutionScope.shouldRunBulletDomainHit(owner, carrier);
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return DomainRadius.current(entity, radius);
    }
}
