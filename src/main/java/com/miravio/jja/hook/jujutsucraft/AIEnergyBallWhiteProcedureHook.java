/*
 * Feeds the white energy ball AI: particle ids and the block-destruction check come from the
 * Ishigori granite blast service, and targeted velocity comes from the mobility API.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;
import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIEnergyBallWhiteProcedureHook {
	private AIEnergyBallWhiteProcedureHook() {
	}

	public static String resolveParticleId(Entity projectile, String key, String original) {
		return IshigoriGraniteBlastRctOutputService.resolveEnergyBallParticleId(projectile, key, original);
	}

	/**
	 * The result is negated, so RCT granite projectiles do not destroy blocks and all others do.
	 */
	public static boolean shouldDestroyBlocks(Entity projectile) {
		return !IshigoriGraniteBlastRctOutputService.isRctGraniteProjectile(projectile);
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
	}
}
