/*
 * Hooks around star rage control: a positive control result records the current effect, and
 * manually turning off star rage clears retained state.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

public final class TechniqueStarRageProcedureAdapter {
	private TechniqueStarRageProcedureAdapter() {
	}

	/**
	 * result is returned unchanged; zero or negative results record nothing.
	 */
	public static int afterControl(Entity entity, String effectCommand, int result) {
		if (result > 0) {
			TechniqueStarRageAdapterSupport.recordCurrentEffect(entity);
		}
		return result;
	}

	public static void clearRetainedOnManualOff(Entity entity, MobEffect effect) {
		// Compares by identity with the registered effect, so any other effect is ignored.
		if (effect == JujutsucraftModMobEffects.STAR_RAGE.get()) {
			TechniqueStarRageAdapterSupport.clearRetainedOnManualDisable(entity);
		}
	}
}
