/*
 * Resets body-technique runtime on an entity by passing three persistent-data keys to m_128473_.
 * For living entities it also clears effects through KenjakuBodyHealthAccess and passes
 * INFINITY_EFFECT to m_21195_.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class KenjakuTechniqueRuntimeResetService {
	private static final List<String> BODY_TECHNIQUE_BOOLEAN_KEYS = List.of("infinity", "PRESS_Z", "PRESS_S");

	private KenjakuTechniqueRuntimeResetService() {
	}

	public static void resetBodyTechniqueRuntime(Entity entity) {
		if (entity == null) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		for (String key : BODY_TECHNIQUE_BOOLEAN_KEYS) {
			data.m_128473_(key);
		}
		// Entities that are not living only get the key step; requireNonNull throws if
		// INFINITY_EFFECT is unregistered.
		if (entity instanceof LivingEntity livingEntity) {
			KenjakuBodyHealthAccess.clearAllEffectsPreservingDamageModel(livingEntity);
			livingEntity.m_21195_(Objects.requireNonNull(JjcEffects.get(JjcEffect.INFINITY_EFFECT)));
		}
	}

}
