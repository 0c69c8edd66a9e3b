/*
 * Acts as the central gate for starting, continuing and cancelling techniques. Start checks run
 * through canStartResolvedSkill: first the teleport progression check, then the m_7500_ player
 * exemption, then the Rika cooldown. After those come the copied-technique check, the free-hand
 * rules and the body requirement from TechniqueSkillPolicyCatalog. Each cancel method returns true
 * only after cancelActiveTechnique removes the cursed technique effect, resets counters, zeroes
 * the persistent "skill" value, clears PRESS_Z and zeroes motion. Body requirements pass whenever
 * body health is disabled; in the START phase only, twinned-body extra arms are reserved while a
 * technique animation is active.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.technique.family.gojo.GojoProgressionService;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuReturnRikaService;
import com.miravio.jja.feature.jja.technique.shared.effect.JjaMobEffects;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;
import com.miravio.jja.feature.player.health.body.BodyHealthRules;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class TechniqueActivationRules {
	/**
	 * Chooses between canUseSkill and canContinueSkill, and decides whether twinned-body extra
	 * arms are held back from the arm count.
	 */
	private enum SkillCheckPhase {
		START,
		CONTINUE
	}

	private TechniqueActivationRules() {
	}

	public static boolean canStartSelectedSkill(Player player) {
		return canStartSkill(player, TechniqueSkillResolver.resolveSelectedSkillId(player));
	}

	public static boolean canStartSkill(@Nullable Player player, int skillId) {
		return canStartResolvedSkill(player, skillId);
	}

	public static boolean canStartSkill(@Nullable LivingEntity entity, int skillId) {
		return canStartResolvedSkill(entity, skillId);
	}

	public static boolean canStartResolvedSkill(@Nullable LivingEntity entity, int skillId) {
		if (entity == null) {
			return false;
		}
		// This check runs before the m_7500_ exemption, so even an exempt player can be refused
		// here.
		if (!GojoProgressionService.canStartSelectedTeleportTechnique(entity, skillId)) {
			return false;
		}
		if (entity instanceof Player player && player.m_7500_()) {
			return true;
		}
		// The Rika cooldown is checked first, then the copied-technique, free-hand and body rules
		// in the START phase.
		return canStartRikaSkill(entity, skillId) && canUseResolvedSkill(entity, skillId, SkillCheckPhase.START);
	}

	/**
	 * Allows by default: non-living entities and players without an active copied item pass. For
	 * players, only a copied item with used_item set and Used unset is checked; other living
	 * entities are checked against their selected skill.
	 */
	public static boolean canStartHeldItemTechnique(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			if (livingEntity instanceof Player player) {
				ItemStack stack = resolveActiveCopiedTechniqueItem(player);
				if (stack.m_41619_() || !stack.m_41782_()) {
					return true;
				}
				CompoundTag tag = stack.m_41783_();
				if (tag == null || !tag.m_128471_("used_item") || tag.m_128471_("Used")) {
					return true;
				}
				int skillId = TechniqueSkillResolver.resolveCopiedSkillId(stack);
				// A non-positive copied skill id means there is nothing to check, so the item use
				// is allowed.
				return skillId <= 0 || canStartSkill(player, skillId);
			}
			int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(livingEntity);
			return selectedSkillId <= 0 || canStartResolvedSkill(livingEntity, selectedSkillId);
		}
		return true;
	}

	/**
	 * Can only turn availability off; an upstream unavailable result is never overturned.
	 */
	public static boolean shouldTreatItemUseAsUnavailable(Entity entity, boolean originalUnavailable) {
		return originalUnavailable || !canStartHeldItemTechnique(entity);
	}

	public static boolean canResolveAttackImpact(Entity entity, boolean physicalAttackContext) {
		if (entity instanceof LivingEntity livingEntity) {
			if (livingEntity instanceof Player player && player.m_7500_()) {
				return true;
			}

			// The requirement comes from the policy of the skill currently running, not the
			// selected one.
			TechniqueBodyRequirement requirement = TechniqueSkillPolicyCatalog
					.resolve(TechniqueSkillResolver.resolveCurrentSkillId(entity))
					.impactRequirement();
			// Physical attacks need at least one arm even when the skill itself has no requirement
			if (requirement == TechniqueBodyRequirement.NONE && physicalAttackContext) {
				requirement = TechniqueBodyRequirement.ANY_ARM;
			}
			return satisfiesBodyRequirement(livingEntity, requirement);
		}
		return true;
	}

	/**
	 * Returns true only when it actually cancelled: a non-exempt living entity with body health
	 * enabled and no usable leg.
	 */
	public static boolean cancelPhysicalMovementIfMissingLeg(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			if (livingEntity instanceof Player player && player.m_7500_()) {
				return false;
			}
			if (satisfiesBodyRequirement(livingEntity, TechniqueBodyRequirement.ANY_LEG)) {
				return false;
			}

			cancelActiveTechnique(entity);
			return true;
		}
		return false;
	}

	public static boolean cancelCurrentSkillIfUnavailable(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			if (livingEntity instanceof Player player && player.m_7500_()) {
				return false;
			}

			int currentSkillId = TechniqueSkillResolver.resolveCurrentSkillId(entity);
			// A current skill id of 0 means nothing is running, so there is nothing to cancel.
			if (currentSkillId == 0) {
				return false;
			}
			// The CONTINUE phase uses canContinueSkill and does not reserve extra arms, though it
			// still tests the policy's start requirement.
			if (canContinueResolvedSkill(livingEntity, currentSkillId)) {
				return false;
			}

			cancelActiveTechnique(entity);
			return true;
		}
		return false;
	}

	/**
	 * Only the selected skill's body start requirement is tested here; free-hand and
	 * copied-technique rules are not.
	 */
	public static boolean cancelSelectedSkillStartIfMissingBodyPart(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			if (livingEntity instanceof Player player && player.m_7500_()) {
				return false;
			}

			int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(entity);
			if (selectedSkillId == 0) {
				return false;
			}
			TechniqueBodyRequirement requirement = TechniqueSkillPolicyCatalog.resolve(selectedSkillId).startRequirement();
			if (satisfiesBodyRequirement(livingEntity, requirement)) {
				return false;
			}

			cancelActiveTechnique(entity);
			return true;
		}
		return false;
	}

	/**
	 * A null player is ignored.
	 */
	public static void resetPressZ(Player player) {
		if (player != null) {
			player.getPersistentData().m_128379_("PRESS_Z", false);
		}
	}

	/**
	 * Works on plain counts instead of an entity. A null requirement, NONE or disabled body health
	 * always pass; for example, TWO_ARMS with health enabled and 1 usable arm gives false.
	 */
	static boolean satisfiesBodyRequirement(TechniqueBodyRequirement requirement, boolean bodyHealthEnabled,
			int usableArms, int usableLegs) {
		return requirement == null
				|| requirement == TechniqueBodyRequirement.NONE
				|| !bodyHealthEnabled
				|| requirement.isSatisfied(usableArms, usableLegs);
	}

	private static boolean satisfiesBodyRequirement(LivingEntity livingEntity, TechniqueBodyRequirement requirement) {
		return satisfiesBodyRequirement(livingEntity, requirement, SkillCheckPhase.START);
	}

	private static boolean satisfiesBodyRequirement(LivingEntity livingEntity, TechniqueBodyRequirement requirement,
			SkillCheckPhase phase) {
		// These short-circuits skip resolving body part availability when no real requirement
		// applies.
		if (requirement == null
				|| requirement == TechniqueBodyRequirement.NONE
				|| !BodyHealthRules.isEnabled(livingEntity)) {
			return true;
		}
		// When the extra arms are reserved, they are left out of the usable arm count.
		return TechniqueBodyPartAvailability.resolve(livingEntity, areTwinnedBodyExtraArmsReserved(livingEntity, phase)).satisfies(requirement);
	}

	private static boolean canContinueResolvedSkill(LivingEntity entity, int skillId) {
		return canUseResolvedSkill(entity, skillId, SkillCheckPhase.CONTINUE);
	}

	private static boolean canUseResolvedSkill(LivingEntity entity, int skillId, SkillCheckPhase phase) {
		TechniqueSkillPolicy policy = TechniqueSkillPolicyCatalog.resolve(skillId);
		// Checks run in order: copied technique, phase free-hand rule, body start requirement,
		// stopping at the first failure.
		return OkkotsuRegisteredCopiedTechniqueService.canStartSelectedCopiedTechnique(entity, skillId)
				&& canUseSkillForPhase(entity, skillId, phase)
				&& satisfiesBodyRequirement(entity, policy.startRequirement(), phase);
	}

	private static boolean canStartRikaSkill(LivingEntity livingEntity, int skillId) {
		// Non-Rika skills always pass; Rika skills are refused while m_21023_ reports the
		// COOLDOWN_TIME_RIKA effect.
		return !OkkotsuReturnRikaService.isRikaSkill(skillId)
				|| !livingEntity.m_21023_((MobEffect) JjaMobEffects.COOLDOWN_TIME_RIKA.get());
	}

	private static boolean canUseSkillForPhase(LivingEntity entity, int skillId, SkillCheckPhase phase) {
		return phase == SkillCheckPhase.CONTINUE
				? TechniqueFreeHandRules.canContinueSkill(entity, skillId)
				: TechniqueFreeHandRules.canUseSkill(entity, skillId);
	}

	// Extra arms busy with a twinned body technique animation cannot start another skill
	private static boolean areTwinnedBodyExtraArmsReserved(LivingEntity livingEntity, SkillCheckPhase phase) {
		return phase == SkillCheckPhase.START
				&& JjaTraitsApi.isTwinnedBodyMarked(livingEntity)
				&& TwinnedBodyTechniqueAnimationStateAccess.isTechniqueAnimationActive(livingEntity);
	}

	/**
	 * The main hand wins when both hands qualify. When neither does, ItemStack.f_41583_ is
	 * returned, which canStartHeldItemTechnique treats as allowed.
	 */
	private static ItemStack resolveActiveCopiedTechniqueItem(Player player) {
		ItemStack mainHand = player.m_21205_();
		if (isActiveCopiedTechniqueItem(mainHand)) {
			return mainHand;
		}

		ItemStack offhand = player.m_21206_();
		return isActiveCopiedTechniqueItem(offhand) ? offhand : ItemStack.f_41583_;
	}

	/**
	 * An item counts as an active copied technique when it is non-empty and tagged, with used_item
	 * true and Used false.
	 */
	private static boolean isActiveCopiedTechniqueItem(ItemStack stack) {
		if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
			return false;
		}
		CompoundTag tag = stack.m_41783_();
		return tag != null && tag.m_128471_("used_item") && !tag.m_128471_("Used");
	}

	/**
	 * Only living entities lose the effect, but every entity still gets the counter reset, the
	 * persistent data cleared and its motion set to Vec3.f_82478_.
	 */
	private static void cancelActiveTechnique(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
		ResetCounterProcedure.execute(entity);
		entity.getPersistentData().m_128347_("skill", 0.0);
		entity.getPersistentData().m_128379_("PRESS_Z", false);
		entity.m_20256_(Vec3.f_82478_);
	}

	/**
	 * Gives other classes in this package the same cancellation steps used by the cancel methods
	 * here.
	 */
	static void cancelDeniedTechniqueStart(Entity entity) {
		cancelActiveTechnique(entity);
	}
}
