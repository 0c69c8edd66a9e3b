/*
 * Removes technique leftovers from an entity's runtime. It deletes three boolean keys from
 * persistent data. For living entities it also clears every effect through JjaBodyHealthApi,
 * keeping the damage model, and then removes INFINITY_EFFECT by name. A null entity is ignored.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import java.util.List;
import java.util.Objects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class KenjakuTechniqueRuntimeResetService {
	private static final List<String> BODY_TECHNIQUE_BOOLEAN_KEYS = List.of(
			"infinity",
			"PRESS_Z",
			"PRESS_S");

	private KenjakuTechniqueRuntimeResetService() {
	}

	public static void resetBodyTechniqueRuntime(Entity entity) {
		if (entity == null) {
			return;
		}
		var data = entity.getPersistentData();
		for (String key : BODY_TECHNIQUE_BOOLEAN_KEYS) {
			data.m_128473_(key);
		}
		// Entities that are not living only lose the persistent-data keys.
		if (entity instanceof LivingEntity livingEntity) {
			JjaBodyHealthApi.clearAllEffectsPreservingDamageModel(livingEntity);
			livingEntity.m_21195_(Objects.requireNonNull(JujutsucraftModMobEffects.INFINITY_EFFECT.get()));
		}
	}
}
