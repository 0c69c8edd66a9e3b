/*
 * Runs Tsukumo's Garuda recall when the entity's current skill value rounds to the recall skill.
 * `tryHandle` claims the call and, unless `entity.m_9236_().m_5776_()` is true, resets the skill
 * to 0. For a player, it then picks the nearest Garuda or Garuda ball within entity reach that
 * passes the friend-number ownership rule. It runs the jujutsucraft right-click procedure on that
 * target and finally removes the cursed-technique effect. Creative players may recall any Garuda,
 * with friend numbers aligned only for the duration of the procedure.
 */
package com.miravio.jja.feature.jja.technique.family.tsukumo;

import javax.annotation.Nullable;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.LookTargetingService;

import net.mcreator.jujutsucraft.entity.GarudaBallEntity;
import net.mcreator.jujutsucraft.entity.GarudaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.GarudaRightClickedOnEntityProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.ForgeMod;

/** Handles Tsukumo's Garuda recall skill. */
public final class TsukumoGarudaRecallService {
	/**
	 * Used only when the player has no entity-reach attribute instance.
	 */
	static final double DEFAULT_ENTITY_REACH = 3.0;
	/**
	 * Persistent-data key that is overwritten and then restored around the creative-mode recall.
	 */
	private static final String FRIEND_NUM_KEY = "friend_num";

	private TsukumoGarudaRecallService() {
	}

	/**
	 * Returns false only for a null entity or a non-recall skill. True means the call was claimed,
	 * even if no Garuda was found.
	 */
	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return false;

		double skill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillValue(entity);
		RecallResolution resolution = resolveActivation(skill);
		if (!resolution.handled())
			return false;

		// In this case the call is claimed, but the skill, target and effect are all left
		// untouched.
		if (entity.m_9236_().m_5776_())
			return true;

		// Consume the recall skill before acting on it.
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, resolution.nextSkill());

		// Non-player entities skip the search, yet still have their skill reset and the technique
		// effect removed.
		if (entity instanceof Player player) {
			Entity target = findRecallTarget(player);
			if (target != null)
				executeGarudaRecall(target, player);
		}

		if (resolution.removeTechniqueEffect() && entity instanceof LivingEntity living)
			living.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		return true;
	}

	static RecallResolution resolveActivation(double skillValue) {
		// Rounding makes 917.6 and 918.4 both match 918, while 917.4 does not.
		if ((int) Math.round(skillValue) != TsukumoTechniqueSelectionService.GARUDA_RECALL_SKILL)
			return RecallResolution.none();
		// A matched recall always writes skill 0 and strips the cursed-technique effect.
		return new RecallResolution(true, 0.0, true);
	}

	static boolean isOwnerAllowed(double targetFriendNum, double actorFriendNum, boolean creative) {
		// Outside creative, a target with friend number 0 never qualifies, even against a player
		// whose number is also 0. `Double.compare` treats two NaN values as equal.
		return creative || (targetFriendNum != 0.0 && Double.compare(targetFriendNum, actorFriendNum) == 0);
	}

	static boolean isEligibleGaruda(boolean garuda, boolean ball, boolean ownerAllowed) {
		return (garuda || ball) && ownerAllowed;
	}

	private static @Nullable Entity findRecallTarget(Player player) {
		double reach = resolveEntityReach(player);
		LookTargetingService.EntityHit<Entity> hit = LookTargetingService.findNearestEntityInReach(
				player.m_9236_(),
				player,
				reach,
				0.0,
				candidate -> isEligibleGaruda(candidate, player));
		return hit == null ? null : hit.entity();
	}

	/**
	 * Returns the attribute's value when present, otherwise 3.0.
	 */
	private static double resolveEntityReach(Player player) {
		double reach = DEFAULT_ENTITY_REACH;
		AttributeInstance attribute = player.m_21051_(ForgeMod.ENTITY_REACH.get());
		if (attribute != null)
			reach = attribute.m_22135_();
		return reach;
	}

	private static boolean isEligibleGaruda(Entity candidate, Player player) {
		return isEligibleGaruda(
				candidate instanceof GarudaEntity,
				candidate instanceof GarudaBallEntity,
				isOwnerAllowed(
						JjaJujutsucraftRuntimeApi.jjaGetFriendNum(candidate),
						JjaJujutsucraftRuntimeApi.jjaGetFriendNum(player),
						player.m_150110_().f_35937_));
	}

	/**
	 * In creative mode, the target's and player's friend numbers are temporarily aligned around
	 * the original recall procedure and restored afterwards.
	 */
	private static void executeGarudaRecall(Entity target, Player player) {
		// Outside creative, the procedure runs against the stored friend numbers unchanged.
		if (!player.m_150110_().f_35937_) {
			GarudaRightClickedOnEntityProcedure.execute(target, player);
			return;
		}

		double targetRevision = JjaJujutsucraftRuntimeApi.jjaGetFriendNum(target);
		double actorRevision = JjaJujutsucraftRuntimeApi.jjaGetFriendNum(player);
		// The target's value is used first, then the player's, then 1. For example, target 0 and
		// player 5 give 5, and both 0 give 1, so the shared value is never 0.
		double friendNum = targetRevision != 0.0 ? targetRevision : actorRevision != 0.0 ? actorRevision : 1.0;

		target.getPersistentData().m_128347_(FRIEND_NUM_KEY, friendNum);
		player.getPersistentData().m_128347_(FRIEND_NUM_KEY, friendNum);
		// The finally block restores the values even if the procedure throws. The player's
		// original number is always put back, but the target's only when `target.m_213877_()` is
		// false.
		try {
			GarudaRightClickedOnEntityProcedure.execute(target, player);
		} finally {
			player.getPersistentData().m_128347_(FRIEND_NUM_KEY, actorRevision);
			if (!target.m_213877_())
				target.getPersistentData().m_128347_(FRIEND_NUM_KEY, targetRevision);
		}
	}

	/**
	 * `handled` decides whether `tryHandle` claims the call, `nextSkill` is the skill value
	 * written back, and `removeTechniqueEffect` decides whether the cursed-technique effect is
	 * stripped.
	 */
	record RecallResolution(boolean handled, double nextSkill, boolean removeTechniqueEffect) {
		static RecallResolution none() {
			return new RecallResolution(false, 0.0, false);
		}
	}
}
