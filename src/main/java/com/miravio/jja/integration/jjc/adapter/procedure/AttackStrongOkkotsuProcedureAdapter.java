/*
 * Wraps a strong Okkotsu attack in a cursed-energy particle context. Entering binds the context to
 * the source entity through CursedEnergyParticles.enter, while exiting takes no entity and calls
 * CursedEnergyParticles.exit.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

public final class AttackStrongOkkotsuProcedureAdapter {
   private AttackStrongOkkotsuProcedureAdapter() {
   }

   public static void enterCEParticleContext(Entity sourceentity) {
      CursedEnergyParticles.enter(sourceentity);
   }

   public static void exitCEParticleContext() {
      CursedEnergyParticles.exit();
   }
}
