/*
 * Replaces the crow AI's targeted velocity with the mobility API's solved endpoint velocity for
 * the same entity and original vector.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AICrowProcedureHook {
	private AICrowProcedureHook() {
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
	}
}
