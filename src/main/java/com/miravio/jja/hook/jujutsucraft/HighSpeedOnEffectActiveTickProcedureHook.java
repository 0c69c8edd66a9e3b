/*
 * Passes the entity and its targeted velocity to the mobility API, and the velocity that comes
 * back is used in place of the target.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HighSpeedOnEffectActiveTickProcedureHook {
	private HighSpeedOnEffectActiveTickProcedureHook() {
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 targetedVelocity) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, targetedVelocity);
	}
}
