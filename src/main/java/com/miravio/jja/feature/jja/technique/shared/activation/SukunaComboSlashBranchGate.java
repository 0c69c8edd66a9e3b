/*
 * Decides whether a slash branch of the dismantle combo (skill ids 111 to 113) stays allowed. The
 * public resolveSlashBranchGate overloads take an upstream boolean and turn it off when the addon
 * rule rejects the slash. A rejection needs a living entity that isCreativePlayer does not exempt
 * and a current skill in the combo set. It also needs either no usable arm of any kind, or a
 * meaningful item in the slashing hand while the extra arms are not free. Hand state comes from
 * PlayerHandState, where twinned-body extra arms count as used while a twinned-body technique
 * animation plays.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;

import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SukunaComboSlashBranchGate {
	/**
	 * Skill ids the addon rule applies to; with any other current skill the upstream decision
	 * passes through unchanged.
	 */
	private static final Set<Integer> DISMANTLE_COMBO_SKILL_IDS = Set.of(111, 112, 113);

	private SukunaComboSlashBranchGate() {
	}

	/**
	 * Returns false if original is false or the rule rejects, otherwise true, so it can only
	 * narrow the upstream decision and never widen it. For example, original true with current
	 * skill 112 and no usable arm of any kind gives false.
	 */
	public static boolean resolveSlashBranchGate(Entity entity, boolean original) {
		boolean reject = !original || shouldRejectAddonSlashBranch(entity);
		return !reject;
	}

	/**
	 * Same gate, but the slashing hand is judged from mainHandSnapshot instead of whatever the
	 * main hand holds at call time.
	 */
	public static boolean resolveSlashBranchGate(Entity entity, ItemStack mainHandSnapshot, boolean original) {
		boolean reject = !original || shouldRejectAddonSlashBranch(entity, mainHandSnapshot);
		return !reject;
	}

	private static boolean shouldRejectAddonSlashBranch(Entity entity) {
		// Non-living entities and players passing isCreativePlayer are never rejected, whatever
		// they hold.
		if (!(entity instanceof LivingEntity livingEntity) || isCreativePlayer(livingEntity)) {
			return false;
		}

		int currentSkillId = TechniqueSkillResolver.resolveCurrentSkillId(entity);
		if (!isDismantleComboSkill(currentSkillId)) {
			return false;
		}

		PlayerHandState handState = resolveHandState(livingEntity);
		// The slashing hand is the main-hand state PlayerHandState reports for the arm returned by
		// m_5737_.
		return shouldRejectAddonSlashBranch(currentSkillId, handState, handState.mainHandState(livingEntity.m_5737_()));
	}

	private static boolean shouldRejectAddonSlashBranch(Entity entity, ItemStack mainHandSnapshot) {
		if (!(entity instanceof LivingEntity livingEntity) || isCreativePlayer(livingEntity)) {
			return false;
		}

		int currentSkillId = TechniqueSkillResolver.resolveCurrentSkillId(entity);
		if (!isDismantleComboSkill(currentSkillId)) {
			return false;
		}

		PlayerHandState handState = resolveHandState(livingEntity);
		// classifyHandItem receives null for living entities that are not players.
		Player player = livingEntity instanceof Player resolvedPlayer ? resolvedPlayer : null;
		// Classify the snapshot taken before the swing instead of the current main hand item
		HandItemState mainHandState = handState.isMainArmUsable(livingEntity.m_5737_())
				? PlayerHandStateRules.classifyHandItem(player, mainHandSnapshot)
				: HandItemState.EMPTY;
		// If the main arm was not usable, the snapshot was replaced by EMPTY above, so only
		// lacksUsableSlashArm can reject in that case.
		return shouldRejectAddonSlashBranch(currentSkillId, handState, mainHandState);
	}

	/**
	 * Combines the upstream flag with the addon rule: rejects when upstream disallows or the addon
	 * rule rejects.
	 */
	static boolean shouldRejectSlashBranch(boolean upstreamAllowsSlash, int currentSkillId, PlayerHandState handState,
			HandItemState slashHandState) {
		return !upstreamAllowsSlash
				|| shouldRejectAddonSlashBranch(currentSkillId, handState, slashHandState);
	}

	/**
	 * Non-combo skills are never rejected. For example, skill 111 with a meaningful main-hand item
	 * gives true when the extra arms are not free, and false when they are free and some arm is
	 * usable.
	 */
	static boolean shouldRejectAddonSlashBranch(int currentSkillId, PlayerHandState handState, HandItemState slashHandState) {
		return isDismantleComboSkill(currentSkillId)
				&& (lacksUsableSlashArm(handState) || isHeldItemBlockingSlash(handState, slashHandState));
	}

	/**
	 * A null hand state counts as extra arms not free, so any meaningful item blocks; a null or
	 * non-meaningful item never blocks.
	 */
	static boolean isHeldItemBlockingSlash(PlayerHandState handState, HandItemState slashHandState) {
		return slashHandState != null && slashHandState.isMeaningfulHeldItem()
				&& (handState == null || !handState.isExtraArmsFree());
	}

	/**
	 * Because && binds tighter than ||, this is true for null or when all four arms are unusable;
	 * one usable arm of any kind is enough to pass.
	 */
	static boolean lacksUsableSlashArm(PlayerHandState handState) {
		return handState == null
				|| !handState.rightArmUsable()
				&& !handState.leftArmUsable()
				&& !handState.rightExtraArmUsable()
				&& !handState.leftExtraArmUsable();
	}

	static boolean isDismantleComboSkill(int skillId) {
		return DISMANTLE_COMBO_SKILL_IDS.contains(skillId);
	}

	private static PlayerHandState resolveHandState(LivingEntity livingEntity) {
		// Extra arms count as used only when the entity is twinned-body marked and a technique
		// animation is active on it.
		boolean twinnedBodyExtraArmsUsed = JjaTraitsApi.isTwinnedBodyMarked(livingEntity)
				&& TwinnedBodyTechniqueAnimationStateAccess.isTechniqueAnimationActive(livingEntity);
		return PlayerHandState.resolve(livingEntity, twinnedBodyExtraArmsUsed);
	}

	private static boolean isCreativePlayer(LivingEntity livingEntity) {
		return livingEntity instanceof Player player && player.m_7500_();
	}
}
