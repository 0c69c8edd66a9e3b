package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.mahoraga.MahoragaPhenomenonCatalog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class AIFlameArrowProcedureHook {
	private AIFlameArrowProcedureHook() {
	}

	/** Marks the projectile as dust-backed when another tag's positive dust amount is being reset to zero. */
	public static double markDustBackedOpen(
			Entity projectile,
			CompoundTag targetTag,
			String key,
			double value
	) {
		// Fires only when a tag other than the projectile's own data has its positive dust_amount
		// set to exactly 0.0. -0.0 does not match.
		if (
				projectile != null
						&& targetTag != projectile.getPersistentData()
						&& "dust_amount".equals(key)
						&& Double.compare(value, 0.0D) == 0
						&& targetTag.m_128459_("dust_amount") > 0.0D
		) {
			MahoragaPhenomenonCatalog.markDustBackedOpen(projectile);
		}
		// Always returned unchanged, so the write goes through.
		return value;
	}
}
