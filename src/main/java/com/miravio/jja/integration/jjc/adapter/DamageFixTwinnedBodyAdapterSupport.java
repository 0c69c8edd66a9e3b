/*
 * Static delegates the JJC damage adapters use to ask the twinned-body trait whether the current
 * attack comes from an extra arm, which hand is the current combat hand, and whether the main arm
 * can be used.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatHandResolver;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyCombatPassContext;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class DamageFixTwinnedBodyAdapterSupport {

	private DamageFixTwinnedBodyAdapterSupport() {
	}

	static boolean isExtraArmAttack() {
		return TwinnedBodyCombatPassContext.isExtraArmAttack();
	}

	static ItemStack currentCombatHandSnapshot(LivingEntity entity) {
		// Returns copySnapshot() of the hand the resolver picks for this entity, not the resolved
		// hand object itself.
		return TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(entity).copySnapshot();
	}

	static boolean isMainArmUsable(LivingEntity entity) {
		return PlayerHandState.resolve(entity).isMainArmUsable(entity.m_5737_());
	}
}
