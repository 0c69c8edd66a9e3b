/*
 * Swaps the fist AI's targeted velocity for the solved endpoint velocity the mobility API computes
 * for the same entity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIFistProcedureHook {
	private AIFistProcedureHook() {
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
	}
}
