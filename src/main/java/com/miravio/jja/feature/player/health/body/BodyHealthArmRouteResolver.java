/*
 * Decides which arm body parts take part in weapon, guard and attack handling for a living entity.
 * Every arm added to a result must pass BodyHealthAccess.isPartUsable, so an arm at zero health
 * drops out. The standard arms depend on the items in the main and off hand, while the two extra
 * arms depend on the twinned-body trait and the items JjaTraitsApi resolves for them. Guard or
 * attack state comes from the GUARD effect or the runtime attack and guard flags.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandStateRules;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BodyHealthArmRouteResolver {
	private BodyHealthArmRouteResolver() {
	}

	/**
	 * A weapon in either standard hand adds both standard arms, each if usable. Example: a sword
	 * in the main hand of a right-handed entity with a zeroed left arm yields only RIGHT_ARM.
	 */
	public static EnumSet<BodyPart> resolveWeaponArmParts(@Nullable LivingEntity entity) {
		EnumSet<BodyPart> route = EnumSet.noneOf(BodyPart.class);
		if (entity == null) {
			return route;
		}

		if (hasStandardPairWeapon(entity)) {
			addIfUsable(route, entity, BodyPart.RIGHT_ARM);
			addIfUsable(route, entity, BodyPart.LEFT_ARM);
		}

		if (hasExtraPairWeapon(entity)) {
			addIfUsable(route, entity, BodyPart.RIGHT_EXTRA_ARM);
			addIfUsable(route, entity, BodyPart.LEFT_EXTRA_ARM);
		}

		return route;
	}

	/**
	 * Ignores held items; the extra arms join only for twinned-marked entities.
	 */
	public static EnumSet<BodyPart> resolveActiveArmParts(@Nullable LivingEntity entity) {
		EnumSet<BodyPart> route = EnumSet.noneOf(BodyPart.class);
		if (entity == null) {
			return route;
		}

		addIfUsable(route, entity, BodyPart.RIGHT_ARM);
		addIfUsable(route, entity, BodyPart.LEFT_ARM);
		if (JjaTraitsApi.isTwinnedBodyMarked(entity)) {
			addIfUsable(route, entity, BodyPart.RIGHT_EXTRA_ARM);
			addIfUsable(route, entity, BodyPart.LEFT_EXTRA_ARM);
		}

		return route;
	}

	public static EnumSet<BodyPart> resolveGuardOrAttackArmParts(@Nullable LivingEntity entity) {
		// Non-guarding, non-attacking entities get an empty set, so no arm is routed.
		if (!isGuardingOrAttacking(entity)) {
			return EnumSet.noneOf(BodyPart.class);
		}

		return resolveActiveArmParts(entity);
	}

	public static boolean isWeaponProtected(@Nullable LivingEntity entity, @Nullable BodyPart part) {
		if (entity == null || part == null || !part.isArm() || !BodyHealthAccess.isPartUsable(entity, part)) {
			return false;
		}

		// Extra arms are judged by their own hand item alone, while standard arms use the pair
		// check, so LEFT_ARM counts as protected when only the right hand holds a weapon.
		if (part.isExtraArm()) {
			return hasExtraHandWeapon(entity, part);
		}

		return hasStandardPairWeapon(entity);
	}

	public static boolean hasGuardEligibleWeapon(@Nullable LivingEntity entity) {
		if (entity == null) {
			return false;
		}

		return hasStandardPairWeapon(entity) || hasExtraPairWeapon(entity);
	}

	public static boolean isGuardingOrAttacking(@Nullable LivingEntity entity) {
		return isCloseCombatGuardClash(entity) || isExplicitlyGuarding(entity);
	}

	private static boolean hasStandardPairWeapon(LivingEntity entity) {
		// The hand's own arm must be usable, so a weapon held by a zeroed arm does not count.
		return isStandardHandWeapon(entity, mainHandPart(entity), entity.m_21205_())
				|| isStandardHandWeapon(entity, offHandPart(entity), entity.m_21206_());
	}

	private static boolean isStandardHandWeapon(LivingEntity entity, BodyPart part, ItemStack stack) {
		return BodyHealthAccess.isPartUsable(entity, part) && PlayerHandStateRules.isGuardEligibleWeapon(stack);
	}

	private static boolean hasExtraPairWeapon(LivingEntity entity) {
		return hasExtraHandWeapon(entity, BodyPart.RIGHT_EXTRA_ARM)
				|| hasExtraHandWeapon(entity, BodyPart.LEFT_EXTRA_ARM);
	}

	private static boolean hasExtraHandWeapon(LivingEntity entity, BodyPart part) {
		// The trait must allow this extra arm before its resolved item is checked for guard
		// eligibility.
		return part != null
				&& part.isExtraArm()
				&& JjaTraitsApi.canUseTwinnedExtraArm(entity, part)
				&& PlayerHandStateRules.isGuardEligibleWeapon(JjaTraitsApi.resolveTwinnedExtraHandItem(entity, part));
	}

	private static void addIfUsable(EnumSet<BodyPart> route, LivingEntity entity, BodyPart part) {
		if (BodyHealthAccess.isPartUsable(entity, part)) {
			route.add(part);
		}
	}

	private static boolean isCloseCombatGuardClash(@Nullable LivingEntity entity) {
		// Counts as attacking only when the attack flag is set and the runtime damage is positive;
		// a flag with 0 damage does not.
		return entity != null
				&& JjaJujutsucraftRuntimeApi.isAttackFlagSet(entity)
				&& JjaJujutsucraftRuntimeApi.getDamage(entity) > 0.0D;
	}

	private static boolean isExplicitlyGuarding(@Nullable LivingEntity entity) {
		return hasGuardEffect(entity) || JjaJujutsucraftRuntimeApi.isGuardFlagSet(entity);
	}

	private static boolean hasGuardEffect(@Nullable LivingEntity entity) {
		return entity != null && entity.m_21023_(JujutsucraftModMobEffects.GUARD.get());
	}

	private static BodyPart mainHandPart(LivingEntity entity) {
		// The main hand maps to LEFT_ARM only when m_5737_() returns HumanoidArm.LEFT; any other
		// value maps to RIGHT_ARM.
		return entity.m_5737_() == HumanoidArm.LEFT ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
	}

	private static BodyPart offHandPart(LivingEntity entity) {
		return entity.m_5737_() == HumanoidArm.LEFT ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
	}
}
