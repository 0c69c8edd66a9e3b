/*
 * Opens and closes DomainProjectileExecutionScope's sure-hit range-attack scope for an owner
 * around a projectile hit. The enter call must be paired with the exit call for the same owner so
 * the scope does not stay open past the hit.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;

import net.minecraft.world.entity.Entity;

public final class BulletHazenokiHitProcedureAdapter {
    private BulletHazenokiHitProcedureAdapter() {
    }

    public static void enterDomainImbuedProjectileSureHit(Entity owner, Entity projectile) {
        DomainProjectileExecutionScope.enterProjectileSureHitRangeAttack(owner, projectile);
    }

    public static void exitDomainImbuedProjectileSureHit(Entity owner) {
        DomainProjectileExecutionScope.exitProjectileSureHitRangeAttack(owner);
    }
}
