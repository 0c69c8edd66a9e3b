/*
 * Brackets a skeleton bullet's block hit with a cursed-energy particle context. Each enter call
 * needs a matching exit call.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

public final class BulletSkeletonBulletHitsBlockProcedureAdapter {
    private BulletSkeletonBulletHitsBlockProcedureAdapter() {}

    public static void enterCEParticleContext(Entity owner, Entity projectile) {
        // Argument order is reversed to projectile and then owner for CursedEnergyParticles.
        CursedEnergyParticles.enter(projectile, owner);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }
}
