/*
 * Decides, when the effect starts, whether the reverse cursed technique effect is removed.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.rct.RCTPersistencePolicy;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

public final class CursedTechniqueEffectStartedappliedProcedureAdapter {
	private CursedTechniqueEffectStartedappliedProcedureAdapter() {
	}

	public static MobEffect resolveReverseCursedTechniqueRemovalOnStart(LivingEntity entity,
			MobEffect removedEffect) {
		// Returns the given effect when RCTPersistencePolicy says to remove it, and null
		// otherwise, so callers must treat null as nothing to remove.
		return RCTPersistencePolicy.shouldRemoveReverseCursedTechniqueOnStart(entity) ? removedEffect : null;
	}
}
