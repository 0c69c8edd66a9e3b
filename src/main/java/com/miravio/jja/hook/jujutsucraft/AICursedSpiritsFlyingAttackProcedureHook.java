/*
 * Hands the flying-attack AI's targeted velocity to the mobility API and returns the solved
 * endpoint velocity it computes from the original vector.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AICursedSpiritsFlyingAttackProcedureHook {
	private AICursedSpiritsFlyingAttackProcedureHook() {
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
	}
}
