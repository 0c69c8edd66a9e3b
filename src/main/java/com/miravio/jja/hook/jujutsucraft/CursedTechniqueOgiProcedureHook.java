/*
 * Replaces the health the hooked procedure read with the body-health API's effective health for
 * living entities; other entities keep the original value.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CursedTechniqueOgiProcedureHook {
	private CursedTechniqueOgiProcedureHook() {
	}

	public static float getEffectiveHealth(Entity entity, float original) {
		return entity instanceof LivingEntity livingEntity
				? JjaBodyHealthApi.getEffectiveHealth(livingEntity)
				: original;
	}
}
