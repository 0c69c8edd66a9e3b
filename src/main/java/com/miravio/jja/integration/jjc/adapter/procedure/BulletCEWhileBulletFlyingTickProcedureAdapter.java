/*
 * Wraps a bullet's flying tick in a cursed-energy particle context and an Ishigori projectile
 * context, and lets IshigoriJjcHooks choose particle ids while both are open.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;
import com.miravio.jja.jujutsu.ct.jjc.character.IshigoriJjcHooks;

import net.minecraft.world.entity.Entity;

public final class BulletCEWhileBulletFlyingTickProcedureAdapter {
    private BulletCEWhileBulletFlyingTickProcedureAdapter() {}

    public static void enterCEParticleContext(Entity owner, Entity projectile) {
        // The arguments are swapped here, because CursedEnergyParticles.enter takes the projectile
        // first and then the owner.
        CursedEnergyParticles.enter(projectile, owner);
        IshigoriJjcHooks.enterProjectileContext(owner, projectile);
    }

    public static void exitCEParticleContext() {
        // Leaves the contexts in reverse order of entry, Ishigori first and particles last, so
        // they unwind like nested scopes.
        IshigoriJjcHooks.exitProjectileContext();
        CursedEnergyParticles.exit();
    }

    public static String resolveParticleId(Entity owner, Entity projectile, String key, String original) {
        return IshigoriJjcHooks.resolveBulletParticle(owner, projectile, key, original);
    }
}
