/*
 * Lets jujutsucraft procedures read health through BodyHealthAccess.getEffectiveHealth for any
 * LivingEntity. For other entities, including null, the procedure's original value is returned
 * unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthEffectiveHealthProceduresHook {
	private BodyHealthEffectiveHealthProceduresHook() {
	}

	public static float getEffectiveHealth(Entity entity, float original) {
		return entity instanceof LivingEntity livingEntity ? BodyHealthAccess.getEffectiveHealth(livingEntity) : original;
	}
}
