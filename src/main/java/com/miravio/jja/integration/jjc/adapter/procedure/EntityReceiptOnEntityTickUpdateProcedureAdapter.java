/*
 * Brackets entity tick work in a cursed-energy particle context: enter passes the entity to
 * CursedEnergyParticles.enter, while exit takes no entity and ends whatever context
 * CursedEnergyParticles holds, so the two calls have to come as a pair.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.entity.Entity;

public final class EntityReceiptOnEntityTickUpdateProcedureAdapter {
	private EntityReceiptOnEntityTickUpdateProcedureAdapter() {
	}

	public static void enterCEParticleContext(Entity entity) {
		CursedEnergyParticles.enter(entity);
	}

	public static void exitCEParticleContext() {
		CursedEnergyParticles.exit();
	}
}
