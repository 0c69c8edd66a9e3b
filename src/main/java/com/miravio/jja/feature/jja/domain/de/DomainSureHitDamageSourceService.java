/*
 * Passes JjaDamageContext a sure-hit flag computed from the world, the damage source's entities,
 * the attacker and the target, and returns the Scope that JjaDamageContext gives back.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.feature.combat.damage.JjaDamageContext;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainSureHitDamageSourceService {
	private DomainSureHitDamageSourceService() {
	}

	public static JjaDamageContext.Scope enterSureHitContext(
		@Nullable LevelAccessor world,
		DamageSource original,
		@Nullable Entity attackSource,
		@Nullable Entity target
	) {
		return JjaDamageContext.enterDomainSureHit(
			DomainSureHitGuardContextService.isSureHitContext(world, original, attackSource, target)
		);
	}
}
