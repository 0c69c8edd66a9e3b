/*
 * Records the highest Y an entity reaches while falling faster than the velocity threshold,
 * keeping it in the entity's persistent data, and turns the fall into a landing damage value.
 * tickFallTracking must run every tick to record or clear that start height; resolveLandingDamage
 * reads it and then removes the key, so the next fall starts fresh.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class MaxElephantFallDamageService {
	private static final String FALL_START_Y_KEY = "jjaMaxElephantFallStartY";
	private static final double FALL_VELOCITY_THRESHOLD = -0.25D;

	private MaxElephantFallDamageService() {
	}

	public static void tickFallTracking(Entity projectile) {
		if (projectile == null) {
			return;
		}

		CompoundTag data = projectile.getPersistentData();
		if (projectile.m_20184_().f_82480_ < FALL_VELOCITY_THRESHOLD) {
			double currentY = projectile.m_20186_();
			// Taking the max means the start height only rises during one fall: a stored 80 with a
			// current Y of 72 keeps 80.
			double startY = data.m_128441_(FALL_START_Y_KEY)
					? Math.max(data.m_128459_(FALL_START_Y_KEY), currentY)
					: currentY;
			data.m_128347_(FALL_START_Y_KEY, startY);
			return;
		}

		if (projectile.m_20096_() && !data.m_128471_("flag_fall")) {
			data.m_128473_(FALL_START_Y_KEY);
		}
	}

	public static double resolveLandingDamage(Entity projectile, double fallbackDistance) {
		if (projectile == null) {
			return fallbackDistance;
		}

		double effectiveFallDistance = resolveFallBlocks(projectile);
		projectile.getPersistentData().m_128473_(FALL_START_Y_KEY);
		// A 20-block fall gives 14 + (1 + 2) = 17, and no fall at all gives 15.
		return 14.0D + (1.0D + effectiveFallDistance * 0.1D);
	}

	private static double resolveFallBlocks(Entity projectile) {
		CompoundTag data = projectile.getPersistentData();
		double fallDistance = Math.max(0.0D, projectile.f_19789_);
		if (data.m_128441_(FALL_START_Y_KEY)) {
			double trackedFallDistance = Math.max(0.0D, data.m_128459_(FALL_START_Y_KEY) - projectile.m_20186_());
			return Math.max(trackedFallDistance, fallDistance);
		}
		return fallDistance;
	}
}
