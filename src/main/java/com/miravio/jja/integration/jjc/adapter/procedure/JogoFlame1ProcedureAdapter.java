/*
 * Passes a projectile spawned by the owner to DomainProjectileExecutionScope so it can be recorded
 * and, where a domain applies, marked as a domain sure-hit projectile.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;

import net.minecraft.world.entity.Entity;

public final class JogoFlame1ProcedureAdapter {
    private JogoFlame1ProcedureAdapter() {
    }

    public static void recordDomainImbuedProjectile(Entity owner, Entity projectile) {
        DomainProjectileExecutionScope.recordDirectProjectileEmission(owner, projectile);
    }
}
