/*
 * Runs the doll techniques by dispatching on the entity's current skill id. Doll Summon spends one
 * doll item to summon, and Cancel recovers one of the owner's active dolls. Doll Creation hands
 * out dolls, applies the doll cooldown effect and clears the technique. Every path that acts also
 * resets the current skill to 0 and removes the cursed technique effect, so the technique ends
 * after one activation. canStartSelectedTechnique is the matching gate before a skill is chosen.
 * Dolls are tied to their owner through persistent data keys.
 */
package com.miravio.jja.jujutsu.ct.character.yaga;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.jujutsu.ct.activation.TechniqueSkillResolver;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.JjcSummonLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Handles Yaga's Doll Creation, Doll Summon and Cancel techniques.
 *
 * <p>Covers the doll technique flow, doll item handling, the cooldown effect and technique cleanup.
 */
public final class YagaDollCreationService {

	public static final int CREATED_DOLL_COUNT = 2;
	/**
	 * At the game's usual 20 ticks per second, 1,200 ticks is one minute of cooldown.
	 */
	public static final int DOLL_CREATION_COOLDOWN_TICKS = 1_200;

	/**
	 * Reach in blocks for the look-based doll search used by Cancel.
	 */
	private static final double CANCEL_REACH = 32.0D;
	/**
	 * A doll counts as the owner's only if this string equals the owner's m_20149_ value.
	 */
	private static final String KEY_OWNER_UUID = "OWNER_UUID";
	/**
	 * The owner's value under this key must exactly equal the doll's value under
	 * KEY_FRIEND_NUM_WORKER.
	 */
	private static final String KEY_FRIEND_NUM = "friend_num";
	private static final String KEY_FRIEND_NUM_WORKER = "friend_num_worker";
	/**
	 * Dolls flagged true under this key are skipped when collecting dolls.
	 */
	private static final String KEY_DOMAIN_ENTITY = "domain_entity";

	private YagaDollCreationService() {
	}

	/**
	 * Handles skills 3305, 3307 and 3316.
	 *
	 * <p>Returns false when the current skill is not one of the doll techniques.
	 */
	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Returning false lets the caller try other handlers.
		if (entity == null) return false;

		int currentSkillId = JjcTechniqueState.currentSkillId(entity);
		// Summon and Cancel are checked before resolveActivation and always report the skill as
		// handled.
		if (currentSkillId == YagaTechniqueSelectionService.DOLL_SUMMON_SKILL) return trySummonDoll(world, x, y, z, entity);
		if (currentSkillId == YagaTechniqueSelectionService.CANCEL_SKILL) return tryCancelDoll(world, entity);

		DollCreationResolution resolution = resolveActivation(currentSkillId);
		if (!resolution.handled()) return false;
		// When m_5776_ holds, the skill still counts as handled, but no items, effect or state
		// change happen.
		if (entity.m_9236_().m_5776_()) return true;

		// A living entity that is not a player still gets the cooldown but receives no dolls.
		if (entity instanceof Player player && resolution.createdDollCount() > 0) {
			ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(JjcItems.get(JjcItem.ITEM_DOLL), resolution.createdDollCount()));
		}

		if (entity instanceof LivingEntity livingEntity) {
			// Duration comes from the resolution, which is 1,200 ticks for Doll Creation, with
			// amplifier 0.
			livingEntity.m_7292_(new MobEffectInstance(JjaMobEffects.COOLDOWN_TIME_DOLL.get(), resolution.cooldownTicks(), 0, true, true, true));
		}
		JjcTechniqueState.setCurrentSkill(entity, resolution.nextSkill());

		// The effect is removed after the skill reset, which matches the order in
		// clearOwnerTechnique.
		if (resolution.removeTechniqueEffect() && entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
		return true;
	}

	/** Selection gate: Doll Creation is blocked by its cooldown, Doll Summon needs a doll item. */
	public static boolean canStartSelectedTechnique(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(entity);
			// Selection is refused if Doll Creation is chosen while the cooldown is active, or if
			// Doll Summon is chosen by a non-player or by a player with no doll item. A non-living
			// entity falls through to true.
			return canStartSelectedTechnique(selectedSkillId, livingEntity.m_21023_(JjaMobEffects.COOLDOWN_TIME_DOLL.get()))
					&& (selectedSkillId != YagaTechniqueSelectionService.DOLL_SUMMON_SKILL
					|| entity instanceof Player player && hasDollItem(player));
		}
		return true;
	}

	/**
	 * Outcome of a skill id: whether it was handled, dolls to give, cooldown ticks, the skill to
	 * set next, and whether to strip the cursed technique effect.
	 */
	record DollCreationResolution(boolean handled, int createdDollCount, int cooldownTicks, double nextSkill, boolean removeTechniqueEffect) {
		static DollCreationResolution none() {
			return new DollCreationResolution(false, 0, 0, 0.0D, false);
		}
	}

	static DollCreationResolution resolveActivation(double currentSkill) {
		// Rounding accepts near values, so 3304.6 becomes 3305 and counts as Doll Creation.
		int skillId = (int) Math.round(currentSkill);
		if (skillId != YagaTechniqueSelectionService.DOLL_CREATION_SKILL) return DollCreationResolution.none();
		return new DollCreationResolution(true, CREATED_DOLL_COUNT, DOLL_CREATION_COOLDOWN_TICKS, 0.0D, true);
	}

	static boolean canStartSelectedTechnique(int selectedSkillId, boolean hasCooldown) {
		// Example: (3305, true) gives false, while (3307, true) or (3305, false) gives true.
		return selectedSkillId != YagaTechniqueSelectionService.DOLL_CREATION_SKILL || !hasCooldown;
	}

	private static boolean trySummonDoll(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity.m_9236_().m_5776_()) return true;
		// A non-player, or a player with no doll, summons nothing but still has the technique
		// cleared.
		if (entity instanceof Player player && consumeDollItem(player)) {
			JjcSummonLogic.summonDolls(world, x, y, z, entity);
			clearOwnerTechnique(entity);
			return true;
		}
		clearOwnerTechnique(entity);
		return true;
	}

	private static boolean tryCancelDoll(LevelAccessor world, Entity owner) {
		if (world instanceof ServerLevel serverLevel && owner != null) {
			// The doll under the owner's look is preferred. Otherwise the fallback takes the doll
			// with the largest f_19797_, with ties going to the larger m_19879_.
			Entity target = findLookedAtDoll(serverLevel, owner);
			if (target == null) target = findOldestDoll(serverLevel, owner);
			if (target != null) recoverDoll(world, target, owner);
		}
		clearOwnerTechnique(owner);
		return true;
	}

	private static boolean hasDollItem(Player player) {
		// Both inventory lists are checked, the m_150109_().f_35974_ list first.
		return hasDollItem(player.m_150109_().f_35974_) || hasDollItem(player.m_150109_().f_35976_);
	}

	private static boolean hasDollItem(java.util.List<ItemStack> stacks) {
		return stacks.stream().anyMatch(stack -> stack.m_150930_(JjcItems.get(JjcItem.ITEM_DOLL)));
	}

	private static boolean consumeDollItem(Player player) {
		if (!hasDollItem(player)) return false;
		// Short-circuiting removes exactly one doll, taken from the first matching stack of the
		// first list that has one.
		boolean consumed = consumeDollItem(player.m_150109_().f_35974_) || consumeDollItem(player.m_150109_().f_35976_);
		// Marks the inventory as changed only when an item was actually removed.
		if (consumed) player.m_150109_().m_6596_();
		return consumed;
	}

	private static boolean consumeDollItem(java.util.List<ItemStack> stacks) {
		for (ItemStack stack : stacks) {
			if (stack.m_150930_(JjcItems.get(JjcItem.ITEM_DOLL))) {
				stack.m_41774_(1);
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static Entity findLookedAtDoll(ServerLevel level, Entity owner) {
		java.util.List<Entity> activeDolls = collectActiveDolls(level, owner);
		LookTargeting.EntityHit<Entity> target = LookTargeting.findNearestEntityInReach(level, owner, CANCEL_REACH, 0.3D,
				candidate -> activeDolls.contains(candidate) && candidate.m_9236_() == level);
		return target == null ? null : target.entity();
	}

	@Nullable
	private static Entity findOldestDoll(ServerLevel level, Entity owner) {
		return collectActiveDolls(level, owner).stream()
				.max(Comparator.comparingInt((Entity candidate) -> candidate.f_19797_).thenComparingInt(Entity::m_19879_))
				.orElse(null);
	}

	private static java.util.List<Entity> collectActiveDolls(ServerLevel level, Entity owner) {
		String ownerUuid = owner.m_20149_();
		double friendNum = owner.getPersistentData().m_128459_(KEY_FRIEND_NUM);
		java.util.List<Entity> dolls = new java.util.ArrayList<>();
		// Every loaded entity in every server level is scanned, and a Cancel can run this scan
		// twice.
		for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
			for (Entity candidate : serverLevel.m_8583_()) {
				if (candidate.m_6095_() != JjcEntityTypes.get(JjcEntityType.DOLL_1)) continue;
				// Dead or removed dolls and domain-flagged dolls are excluded.
				if (!candidate.m_6084_() || candidate.m_213877_() || candidate.getPersistentData().m_128471_(KEY_DOMAIN_ENTITY)) continue;
				if (!ownerUuid.equals(candidate.getPersistentData().m_128461_(KEY_OWNER_UUID))) continue;
				// Double.compare requires an exact match, so a difference of 0.0001 already
				// rejects the doll.
				if (Double.compare(friendNum, candidate.getPersistentData().m_128459_(KEY_FRIEND_NUM_WORKER)) != 0) continue;
				dolls.add(candidate);
			}
		}
		return dolls;
	}

	private static void recoverDoll(LevelAccessor world, Entity target, Entity owner) {
		// The shikigami interaction recovers the doll only for a sneaking owner,
		// so sneak is forced for the call and restored afterwards.
		boolean originalShift = owner.m_6144_();
		owner.m_20260_(true);
		try {
			JjcSummonLogic.interactShikigami(world, target, owner);
		} finally {
			owner.m_20260_(originalShift);
		}
	}

	private static void clearOwnerTechnique(Entity owner) {
		JjcTechniqueState.setCurrentSkill(owner, 0.0D);
		if (owner instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
	}
}
