/*
 * Handles three doll skills chosen by the entity's current skill id. tryHandle sends the summon
 * and cancel ids to their helpers. For the creation id it applies a DollCreationResolution: doll
 * items for players, a COOLDOWN_TIME_DOLL effect for living entities, a reset skill value and
 * removal of CURSED_TECHNIQUE. Summoning spends one doll item before SummonDollsProcedure runs.
 * Cancelling picks one of the owner's dolls, the one in view first, and recovers it through the
 * shikigami right-click procedure.
 */
package com.miravio.jja.feature.jja.technique.family.yaga;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.LookTargetingService;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueSkillResolver;
import com.miravio.jja.feature.jja.technique.shared.effect.JjaMobEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.ShikigamiRightClickedOnEntityProcedure;
import net.mcreator.jujutsucraft.procedures.SummonDollsProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.items.ItemHandlerHelper;

public final class YagaDollCreationService {
	public static final int CREATED_DOLL_COUNT = 2;
	public static final int DOLL_CREATION_COOLDOWN_TICKS = 1200;

	private static final double CANCEL_REACH = 32.0D;

	private static final String KEY_OWNER_UUID = "OWNER_UUID";
	private static final String KEY_FRIEND_NUM = "friend_num";
	private static final String KEY_FRIEND_NUM_WORKER = "friend_num_worker";
	private static final String KEY_DOMAIN_ENTITY = "domain_entity";

	private YagaDollCreationService() {
	}

	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) {
			return false;
		}
		// Summon and cancel are matched first, so only the creation id, or no match, reaches
		// resolveActivation.
		int currentSkillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
		if (currentSkillId == YagaTechniqueSelectionService.DOLL_SUMMON_SKILL) {
			return trySummonDoll(world, x, y, z, entity);
		}
		if (currentSkillId == YagaTechniqueSelectionService.CANCEL_SKILL) {
			return tryCancelDoll(world, entity);
		}
		DollCreationResolution resolution = resolveActivation(currentSkillId);
		if (!resolution.handled()) {
			return false;
		}
		// When m_5776_() is true the call counts as handled, but the item grant, the cooldown and
		// the skill change are all skipped.
		if (entity.m_9236_().m_5776_()) {
			return true;
		}
		// Non-player living entities still get the cooldown below but receive no doll items.
		if (entity instanceof Player player && resolution.createdDollCount() > 0) {
			ItemHandlerHelper.giveItemToPlayer(player,
					new ItemStack(JujutsucraftModItems.ITEM_DOLL.get(), resolution.createdDollCount()));
		}
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_7292_(new MobEffectInstance(JjaMobEffects.COOLDOWN_TIME_DOLL.get(), resolution.cooldownTicks(), 0,
					true, true, true));
		}
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, resolution.nextSkill());
		if (resolution.removeTechniqueEffect() && entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
		return true;
	}

	public static boolean canStartSelectedTechnique(Entity entity) {
		if (!(entity instanceof LivingEntity livingEntity)) {
			return true;
		}
		int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(entity);
		// Doll summon also needs a Player holding a doll in either inventory list, so a non-player
		// living entity selecting summon is always refused.
		return canStartSelectedTechnique(selectedSkillId,
				livingEntity.m_21023_(JjaMobEffects.COOLDOWN_TIME_DOLL.get()))
				&& (selectedSkillId != YagaTechniqueSelectionService.DOLL_SUMMON_SKILL
				|| entity instanceof Player player && hasDollItem(player));
	}

	static DollCreationResolution resolveActivation(double currentSkill) {
		// Rounding tolerates fractional values: 3305.4 rounds to 3305 and is handled, while 3305.6
		// rounds to 3306 and is not.
		if ((int) Math.round(currentSkill) != YagaTechniqueSelectionService.DOLL_CREATION_SKILL) {
			return DollCreationResolution.none();
		}
		return new DollCreationResolution(true, CREATED_DOLL_COUNT, DOLL_CREATION_COOLDOWN_TICKS, 0.0D, true);
	}

	static boolean canStartSelectedTechnique(int selectedSkillId, boolean hasCooldown) {
		// Only doll creation is gated by the cooldown; every other id passes, so (3307, true)
		// returns true.
		return selectedSkillId != YagaTechniqueSelectionService.DOLL_CREATION_SKILL || !hasCooldown;
	}

	private static boolean trySummonDoll(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity.m_9236_().m_5776_()) {
			return true;
		}
		// Whether or not a doll was consumed, the technique is cleared and true is returned, so a
		// missing doll ends the attempt without a summon.
		if (entity instanceof Player player && consumeDollItem(player)) {
			SummonDollsProcedure.execute(world, x, y, z, entity);
			clearOwnerTechnique(entity);
			return true;
		}
		clearOwnerTechnique(entity);
		return true;
	}

	private static boolean tryCancelDoll(LevelAccessor world, Entity owner) {
		// Doll lookup needs a ServerLevel and a non-null owner; otherwise only the technique is
		// cleared.
		if (world instanceof ServerLevel serverLevel && owner != null) {
			Entity target = findLookedAtDoll(serverLevel, owner);
			// If nothing is in view, findOldestDoll runs a second full scan of all dolls.
			if (target == null) {
				target = findOldestDoll(serverLevel, owner);
			}
			if (target != null) {
				recoverDoll(world, target, owner);
			}
		}
		clearOwnerTechnique(owner);
		return true;
	}

	private static boolean hasDollItem(Player player) {
		// Checks f_35974_ before f_35976_, the same order consumeDollItem uses, so dolls in the
		// first list are spent first.
		return hasDollItem(player.m_150109_().f_35974_) || hasDollItem(player.m_150109_().f_35976_);
	}

	private static boolean hasDollItem(List<ItemStack> stacks) {
		return stacks.stream().anyMatch(stack -> stack.m_150930_(JujutsucraftModItems.ITEM_DOLL.get()));
	}

	private static boolean consumeDollItem(Player player) {
		if (!hasDollItem(player)) {
			return false;
		}
		boolean consumed = consumeDollItem(player.m_150109_().f_35974_) || consumeDollItem(player.m_150109_().f_35976_);
		if (consumed) {
			player.m_150109_().m_6596_();
		}
		return consumed;
	}

	private static boolean consumeDollItem(List<ItemStack> stacks) {
		for (ItemStack stack : stacks) {
			// Only the first matching stack loses one item, whatever its count.
			if (stack.m_150930_(JujutsucraftModItems.ITEM_DOLL.get())) {
				stack.m_41774_(1);
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static Entity findLookedAtDoll(ServerLevel level, Entity owner) {
		List<Entity> activeDolls = collectActiveDolls(level, owner);
		// Candidates must also be in the owner's level, so dolls that collectActiveDolls finds in
		// other levels can only be picked by the fallback.
		LookTargetingService.EntityHit<Entity> target = LookTargetingService.findNearestEntityInReach(
				level,
				owner,
				CANCEL_REACH,
				0.3D,
				candidate -> activeDolls.contains(candidate) && candidate.m_9236_() == level);
		return target == null ? null : target.entity();
	}

	@Nullable
	private static Entity findOldestDoll(ServerLevel level, Entity owner) {
		return collectActiveDolls(level, owner).stream()
				.max(Comparator.comparingInt((Entity candidate) -> candidate.f_19797_)
						.thenComparingInt(Entity::m_19879_))
				.orElse(null);
	}

	private static List<Entity> collectActiveDolls(ServerLevel level, Entity owner) {
		String ownerUuid = owner.m_20149_();
		double friendNum = owner.getPersistentData().m_128459_(KEY_FRIEND_NUM);
		List<Entity> dolls = new ArrayList<>();
		// Every server level is scanned, not just the owner's, and the list is rebuilt on each
		// call.
		for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
			for (Entity candidate : serverLevel.m_8583_()) {
				// A doll counts only if its OWNER_UUID equals the owner's m_20149_() and its
				// friend_num_worker matches the owner's friend_num exactly under Double.compare;
				// dolls flagged domain_entity are left out.
				if (candidate.m_6095_() == JujutsucraftModEntities.DOLL_1.get()
						&& candidate.m_6084_()
						&& !candidate.m_213877_()
						&& !candidate.getPersistentData().m_128471_(KEY_DOMAIN_ENTITY)
						&& ownerUuid.equals(candidate.getPersistentData().m_128461_(KEY_OWNER_UUID))
						&& Double.compare(friendNum, candidate.getPersistentData().m_128459_(KEY_FRIEND_NUM_WORKER)) == 0) {
					dolls.add(candidate);
				}
			}
		}
		return dolls;
	}

	// Runs the shikigami right-click procedure as a sneaking owner, then restores the owner's sneak state.
	private static void recoverDoll(LevelAccessor world, Entity target, Entity owner) {
		boolean originalShift = owner.m_6144_();
		owner.m_20260_(true);
		try {
			ShikigamiRightClickedOnEntityProcedure.execute(world, target, owner);
		} finally {
			// The finally block restores the sneak state even if the procedure throws.
			owner.m_20260_(originalShift);
		}
	}

	private static void clearOwnerTechnique(Entity owner) {
		// Both summon and cancel end here, so each path zeroes the skill value and drops
		// CURSED_TECHNIQUE.
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(owner, 0.0D);
		if (owner instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
	}

	/**
	 * The result of resolveActivation; when handled is false, tryHandle returns false and applies
	 * nothing.
	 */
	record DollCreationResolution(
			boolean handled,
			int createdDollCount,
			int cooldownTicks,
			double nextSkill,
			boolean removeTechniqueEffect) {
		static DollCreationResolution none() {
			return new DollCreationResolution(false, 0, 0, 0.0D, false);
		}
	}
}
