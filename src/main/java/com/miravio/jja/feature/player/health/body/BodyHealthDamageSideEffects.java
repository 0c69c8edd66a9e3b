/*
 * Applies the follow-up effects of body-health damage once a damage result exists. Absorbed damage
 * is credited as a stat, either to the player who was hit or to a server-player attacker. Health
 * damage above a small threshold goes through a shared routine that records the hit on the
 * target's m_21231_() tracker, passes the source's m_19377_() value to players, awards a stat and
 * emits a game event. The fatal path reuses that routine with Float.MAX_VALUE as a marker, which
 * skips the per-point stat.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;

final class BodyHealthDamageSideEffects {
	/**
	 * Threshold below which absorbed or health damage counts as zero, so tiny float leftovers
	 * trigger nothing.
	 */
	private static final float EPSILON = 1.0E-4F;

	private BodyHealthDamageSideEffects() {
	}

	static void applyAfterBodyHealthDamage(LivingEntity target,
			@Nullable DamageSource damageSource,
			PlayerBodyHealthState.DamageResult damageResult) {
		if (target == null || damageResult == null || damageSource == null) {
			return;
		}
		awardAbsorbedDamage(target, damageSource, damageResult.absorbedDamage());
		// A fully absorbed hit stops here after the absorbed stat, so no tracker entry, stat or
		// game event follows.
		if (damageResult.healthDamage() <= EPSILON) {
			return;
		}
		applyHealthDamageSideEffects(target, damageSource, damageResult.healthDamage());
	}

	static void applyFatalBodyHealthDamage(LivingEntity target,
			@Nullable DamageSource damageSource) {
		if (target == null || damageSource == null) {
			return;
		}
		applyHealthDamageSideEffects(target, damageSource, Float.MAX_VALUE);
	}

	private static void awardAbsorbedDamage(LivingEntity target, DamageSource damageSource,
			float absorbedDamage) {
		// The Float.MAX_VALUE marker is never turned into a stat. Stats are kept in tenths and
		// rounded, so 1.25 absorbed becomes 13.
		if (absorbedDamage <= EPSILON || absorbedDamage >= Float.MAX_VALUE) {
			return;
		}
		if (target instanceof Player player) {
			player.m_36222_(Stats.f_12933_, Math.round(absorbedDamage * 10.0F));
			return;
		}
		Entity attacker = damageSource.m_7639_();
		// Only a different entity's attacker earns the stat, so self-inflicted damage awards
		// nothing here.
		if (attacker instanceof ServerPlayer player && attacker != target) {
			player.m_36222_(Stats.f_12929_, Math.round(absorbedDamage * 10.0F));
		}
	}

	private static void applyHealthDamageSideEffects(LivingEntity target,
			DamageSource damageSource, float healthDamage) {
		target.m_21231_().m_289194_(damageSource, healthDamage);
		if (target instanceof Player player) {
			player.m_36399_(damageSource.m_19377_());
			// Float.MAX_VALUE marks fatal damage from applyFatalBodyHealthDamage. It still reaches
			// the tracker and the game event but adds no stat.
			if (healthDamage < Float.MAX_VALUE) {
				player.m_36222_(Stats.f_12931_, Math.round(healthDamage * 10.0F));
			}
		}
		target.m_146850_(GameEvent.f_223706_);
	}
}
