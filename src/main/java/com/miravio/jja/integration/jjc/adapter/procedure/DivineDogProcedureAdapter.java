package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.megumi.IncompleteDivineDogService;

import net.minecraft.world.entity.Entity;

/**
 * Adjacent-script adapter for the native Divine Dog summon procedure for
 * Megumi's incomplete-summon restriction.
 *
 * <p>Native procedures remain the source of spell execution.
 */
public final class DivineDogProcedureAdapter {
	private DivineDogProcedureAdapter() {
	}

	/**
	 * Prepares the summon for native spawn handling.
	 */
	public static void prepareSpawn(Entity owner, Entity summon) {
		IncompleteDivineDogService.prepareSpawn(owner, summon);
	}

	/** Reapplies the incomplete-summon state after native periodic updates. */
	public static void prepareIncompleteTick(Entity summon) {
		// Only dogs marked incomplete have their state reapplied. Complete summons keep whatever
		// the native tick left.
		if (IncompleteDivineDogService.isIncomplete(summon)) {
			IncompleteDivineDogService.maintainState(summon);
		}
	}

	/** Resolves the dog's attack damage. */
	public static double resolveAttackDamage(Entity summon, double original) {
		// The service gets the native damage value as input and returns the value to use.
		return IncompleteDivineDogService.resolveAttackDamage(summon, original);
	}
}
