/*
 * Replaces a projectile procedure's targeted velocity with whatever
 * PehkuiTargetedMovement.toSolvedEndpointVelocity returns for the entity and original vector,
 * exactly as the other targeted-velocity hooks do.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.scale.PehkuiTargetedMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class PehkuiProjectileTargetedVelocityProceduresHook {
	private PehkuiProjectileTargetedVelocityProceduresHook() {
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return PehkuiTargetedMovement.toSolvedEndpointVelocity(entity, original);
	}
}
