/*
 * Connects observed split-soul katana attacks to JjaDamageContext. Entering asks for a soul-attack
 * scope flagged with whether the attacker qualifies. Damage counts as observed when that scope is
 * active or either entity the damage source reports qualifies.
 */
package com.miravio.jja.feature.jja.soul;

import com.miravio.jja.feature.combat.damage.JjaDamageContext;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class SoulAttackDamageSourceService {
	private SoulAttackDamageSourceService() {
	}

	public static JjaDamageContext.Scope enterObservedSplitSoulKatanaAttack(@Nullable Entity attackSource) {
		// The scope is requested whether or not the attacker qualifies; the check's result is
		// passed in as its flag.
		return JjaDamageContext.enterSoulAttack(SoulDamageRecoveryService.isObservedSplitSoulKatanaAttack(attackSource));
	}

	public static boolean isObservedSplitSoulKatanaDamage(@Nullable DamageSource source) {
		// The active scope is checked first, so even a null source counts when the scope is on.
		return JjaDamageContext.isSoulAttackActive()
				|| source != null && (SoulDamageRecoveryService.isObservedSplitSoulKatanaAttack(source.m_7640_())
						|| SoulDamageRecoveryService.isObservedSplitSoulKatanaAttack(source.m_7639_()));
	}
}
