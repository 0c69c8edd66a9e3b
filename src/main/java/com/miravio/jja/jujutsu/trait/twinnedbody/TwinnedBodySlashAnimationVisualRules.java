/*
 * Chooses animation values for weak and strong punches. When the entity is a living one holding a
 * slash weapon in its main hand, or has a usable slash weapon in its extra right hand, each
 * resolver returns a fixed sword value. Otherwise it returns the caller's original value
 * unchanged. All four resolvers use shouldUseSlashAnimationVisual as their shared gate.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodySlashAnimationVisualRules {

	private static final double WEAK_SWORD_ANIMATION_1 = 100.0D;
	private static final double STRONG_SWORD_ANIMATION_1 = 1.0D;
	private static final double STRONG_SWORD_ANIMATION_2 = 0.0D;

	private TwinnedBodySlashAnimationVisualRules() {
	}

	public static double resolveWeakPunchAnimation1(@Nullable final Entity entity, final double originalAnimation) {
		return shouldUseSlashAnimationVisual(entity) ? WEAK_SWORD_ANIMATION_1 : originalAnimation;
	}

	public static double resolveWeakPunchAnimation2(@Nullable final Entity entity, final double originalAnimation) {
		if (!shouldUseSlashAnimationVisual(entity)) return originalAnimation;
		// The gate has already rejected null, so entity is non-null here. A positive cnt4 value is
		// used as the sword variant: a stored 3 gives 3, while 0 or a negative value gives
		// STRONG_SWORD_ANIMATION_1, which is 1.0.
		final double swordVariant = entity.getPersistentData().m_128459_("cnt4");
		return swordVariant > 0.0D ? swordVariant : STRONG_SWORD_ANIMATION_1;
	}

	public static double resolveStrongPunchAnimation1(@Nullable final Entity entity, final double originalAnimation) {
		return shouldUseSlashAnimationVisual(entity) ? STRONG_SWORD_ANIMATION_1 : originalAnimation;
	}

	public static double resolveStrongPunchAnimation2(@Nullable final Entity entity, final double originalAnimation) {
		return shouldUseSlashAnimationVisual(entity) ? STRONG_SWORD_ANIMATION_2 : originalAnimation;
	}

	public static boolean shouldUseSlashAnimationVisual(@Nullable final Entity entity) {
		// Null and non-living entities fail this instanceof check, so every resolver returns the
		// original value for them.
		if (!(entity instanceof final LivingEntity livingEntity)) return false;
		final PlayerHandState handState = PlayerHandState.resolve(livingEntity);
		// The main hand counts only when the hand state reports a slash weapon for the entity's
		// m_5737_ value and the held item also passes isSlashVisualWeapon. Otherwise the decision
		// falls to the extra right hand.
		if (handState.isMainHandSlashWeapon(livingEntity.m_5737_())
				&& isSlashVisualWeapon(livingEntity.m_21205_())) return true;
		final ItemStack extraRightItem = TwinnedBodyExtraHandCombatService.resolveUsableExtraRightAttackItem(entity);
		return isSlashVisualWeapon(extraRightItem);
	}

	/**
	 * Rejects null stacks, stacks for which m_41619_ is true and the dragon bone before asking
	 * PlayerHandStateRules. A dragon bone therefore never switches on the sword visual, even if
	 * those rules count it as a slash weapon.
	 */
	private static boolean isSlashVisualWeapon(final ItemStack stack) {
		return stack != null
				&& !stack.m_41619_()
				&& stack.m_41720_() != JjcItems.get(JjcItem.DRAGON_BONE)
				&& PlayerHandStateRules.isSlashWeapon(stack);
	}
}
