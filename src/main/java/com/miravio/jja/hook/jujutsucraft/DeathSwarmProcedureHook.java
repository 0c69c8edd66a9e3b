/*
 * Uses the same Dagon fish initializer as the second fish hook for a newly created swarm summon
 * and its owner.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class DeathSwarmProcedureHook {
	private DeathSwarmProcedureHook() {
	}

	public static void initializeSummon(Entity owner, Entity summon) {
		JjaTechniqueApi.initializeDagonFishSummon(owner, summon);
	}
}
