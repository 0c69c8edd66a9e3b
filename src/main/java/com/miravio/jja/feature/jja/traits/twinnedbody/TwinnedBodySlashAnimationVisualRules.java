/*
 * Swaps punch animation values for sword ones whenever shouldUseSlashAnimationVisual holds. Each
 * resolve method then returns its fixed sword value, or a stored variant for the second weak
 * punch; otherwise it hands back the original value unchanged.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandState;
import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandStateRules;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Rules for swapping punch animations to sword animations when the main hand or
 * the usable extra right hand holds a slash weapon.
 */
public final class TwinnedBodySlashAnimationVisualRules {
	private static final double WEAK_SWORD_ANIMATION_1 = 100.0;
	private static final double STRONG_SWORD_ANIMATION_1 = 1.0;
	private static final double STRONG_SWORD_ANIMATION_2 = 0.0;

	private TwinnedBodySlashAnimationVisualRules() {
	}

	public static double resolveWeakPunchAnimation1(@Nullable Entity entity, double originalAnimation) {
		return shouldUseSlashAnimationVisual(entity) ? WEAK_SWORD_ANIMATION_1 : originalAnimation;
	}

	public static double resolveWeakPunchAnimation2(@Nullable Entity entity, double originalAnimation) {
		if (!shouldUseSlashAnimationVisual(entity)) {
			return originalAnimation;
		}

		// entity is non-null here because the check above passes only for a LivingEntity. A
		// positive cnt4 is used as is, so 2.0 stays 2.0; zero, a negative value or a missing key
		// (read as 0) gives 1.0.
		double swordVariant = entity.getPersistentData().getDouble("cnt4");
		return swordVariant > 0 ? swordVariant : STRONG_SWORD_ANIMATION_1;
	}

	public static double resolveStrongPunchAnimation1(@Nullable Entity entity, double originalAnimation) {
		return shouldUseSlashAnimationVisual(entity) ? STRONG_SWORD_ANIMATION_1 : originalAnimation;
	}

	public static double resolveStrongPunchAnimation2(@Nullable Entity entity, double originalAnimation) {
		return shouldUseSlashAnimationVisual(entity) ? STRONG_SWORD_ANIMATION_2 : originalAnimation;
	}

	/**
	 * The main hand counts only when both the hand state and the stack itself qualify; otherwise
	 * the usable extra right hand's attack item decides.
	 */
	public static boolean shouldUseSlashAnimationVisual(@Nullable Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			PlayerHandState handState = PlayerHandState.resolve(livingEntity);
			if (handState.isMainHandSlashWeapon(livingEntity.getMainArm())
				&& isSlashVisualWeapon(livingEntity.getMainHandItem())) {
				return true;
			}

			ItemStack extraRightItem = TwinnedBodyExtraHandCombatService.resolveUsableExtraRightAttackItem(entity);
			return isSlashVisualWeapon(extraRightItem);
		}

		return false;
	}

	/**
	 * Dragon Bone never gets sword visuals, even if the hand-state rules treat it as a slash
	 * weapon.
	 */
	private static boolean isSlashVisualWeapon(ItemStack stack) {
		return stack != null
			&& !stack.isEmpty()
			&& stack.getItem() != JujutsucraftModItems.DRAGON_BONE.get()
			&& PlayerHandStateRules.isSlashWeapon(stack);
	}
}
