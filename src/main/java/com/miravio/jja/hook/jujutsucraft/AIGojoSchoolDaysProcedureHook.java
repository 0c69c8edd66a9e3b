/*
 * Bridges the Gojo school days AI: effect reads go to the domain API, while dying state capture
 * and body health restore on awakening go to the body health compat class.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.player.health.body.BodyHealthGojoSchoolDaysCompat;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AIGojoSchoolDaysProcedureHook {
	private AIGojoSchoolDaysProcedureHook() {
	}

	/**
	 * Replaces the entity's effect lookup with the domain API's threshold duration result.
	 */
	public static MobEffectInstance getEffect(LivingEntity entity, MobEffect mobEffect) {
		return JjaDomainApi.getThresholdDurationEffect(entity, mobEffect);
	}

	public static void captureDyingStateBeforeAi(Entity entity) {
		BodyHealthGojoSchoolDaysCompat.captureDyingStateBeforeAi(entity);
	}

	public static void restoreBodyHealthOnAwakening(Entity entity) {
		BodyHealthGojoSchoolDaysCompat.restoreBodyHealthOnAwakening(entity);
	}
}
