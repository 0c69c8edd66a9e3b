/*
 * Passes the coordinates and velocity that a step-block procedure applies through
 * JjaPlayerMobilityApi, then marks the entity's velocity as changed. Each axis hands
 * safeCoordinate the entity's current value on that axis as its second argument, or 0.0 when the
 * entity is null. The velocity goes to safeVelocity unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class StepBlockProcedureHook {
	private StepBlockProcedureHook() {}

	public static double sanitizeX(Entity entity, double x) {
		return JjaPlayerMobilityApi.safeCoordinate(x, entity != null ? entity.m_20185_() : 0.0D);
	}

	public static double sanitizeY(Entity entity, double y) {
		return JjaPlayerMobilityApi.safeCoordinate(y, entity != null ? entity.m_20186_() : 0.0D);
	}

	public static double sanitizeZ(Entity entity, double z) {
		return JjaPlayerMobilityApi.safeCoordinate(z, entity != null ? entity.m_20189_() : 0.0D);
	}

	public static Vec3 sanitizeVelocity(Vec3 velocity) {
		return JjaPlayerMobilityApi.safeVelocity(velocity);
	}

	public static void afterMovementApplied(Entity entity) {
		JjaPlayerMobilityApi.markVelocityChanged(entity);
	}
}
