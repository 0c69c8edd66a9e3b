/*
 * Brackets the nail projectile's flying tick with a cursed-energy particle context. Each
 * enterCEParticleContext call needs a matching exitCEParticleContext.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

public final class BulletNailWhileProjectileFlyingTickProcedureAdapter {
    private BulletNailWhileProjectileFlyingTickProcedureAdapter() {}

    public static void enterCEParticleContext(Entity owner, Entity projectile) {
        // Puts the projectile before the owner, the order CursedEnergyParticles.enter expects.
        CursedEnergyParticles.enter(projectile, owner);
    }

    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }
}
