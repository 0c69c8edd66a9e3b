/*
 * Turns a Maximum Red that reaches a Maximum Blue into a stationary purple seed, then lets the
 * seed's owner cast Hollow Purple for free by spending that seed. tryCreateSeedFromRed spawns and
 * tags the seed. tickPendingSeed ages it each tick until its lifetime runs out. The cost and
 * passive hooks use hasAvailableSeed to zero the cost. onTechniqueStarted records in the caster's
 * persistent data which seed the cast uses, and handleSeedModeSpawn and
 * activateSeedFromPreparedPurple later read that record to merge the freshly spawned purple into
 * the seed and set it exploding.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GojoHollowPurpleSeedLifecycle {
	private static final int GOJO_CT_ID = 2;
	private static final int HOLLOW_PURPLE_SELECT = 15;
	private static final int HOLLOW_PURPLE_SKILL = 215;
	/**
	 * A Red entity's cnt6 must be at least this before it can fuse with a Maximum Blue.
	 */
	private static final double MAXIMUM_RED_MIN_CNT6 = 5.0;
	/**
	 * The cnt6 value a caster must reach before a prepared purple is released into the seed; the
	 * seed's own cnt6 is also pinned here while it waits.
	 */
	private static final double MAXIMUM_PURPLE_RELEASE_CNT6 = 6.0;
	/**
	 * Evaluates to 67.5 / 2 = 33.75 blocks. It inflates the search box around the Red and also
	 * caps the exact distance, squared to 1139.0625 for that comparison.
	 */
	private static final double MAXIMUM_BLUE_SUCTION_RADIUS = Math.min(67.5, 75.0) / 2.0;

	private static final String KEY_SEED = "jjaGojoHollowPurpleSeed";
	private static final String KEY_SEED_OWNER_UUID = "jjaGojoHollowPurpleSeedOwner";
	private static final String KEY_SEED_LIFETIME = "jjaGojoHollowPurpleSeedLifetime";
	private static final String KEY_SEED_AGE = "jjaGojoHollowPurpleSeedAge";
	private static final String KEY_SEED_CHARGE_RANGE = "jjaGojoHollowPurpleSeedChargeRange";
	private static final String KEY_SEED_USE_ACTIVE = "jjaGojoHollowPurpleSeedUseActive";
	private static final String KEY_SEED_USE_UUID = "jjaGojoHollowPurpleSeedUseUuid";
	private static final String KEY_SEED_RELEASE_ANIMATION_PLAYED = "jjaGojoHollowPurpleSeedReleaseAnimationPlayed";

	private static final String KEY_CNT1 = "cnt1";
	private static final String KEY_CNT2 = "cnt2";
	private static final String KEY_CNT3 = "cnt3";
	private static final String KEY_CNT6 = "cnt6";
	private static final String KEY_CNT_LIFE = "cnt_life";
	private static final String KEY_EXPLODE = "explode";
	private static final String KEY_BETRAYAL = "betrayal";
	private static final String KEY_SIZE = "size";
	private static final String KEY_X_POWER = "x_power";
	private static final String KEY_Y_POWER = "y_power";
	private static final String KEY_Z_POWER = "z_power";

	private GojoHollowPurpleSeedLifecycle() {
	}

	/**
	 * Returns 0 when Gojo's technique has Hollow Purple selected and the caster owns a pending
	 * seed, so a displayed cost of 500 becomes 0; any other selection keeps the original cost.
	 */
	public static double resolveBaseCost(Entity caster, int ctId, int select, double originalDisplayedCost) {
		return (isHollowPurpleSelection(ctId, select) && hasAvailableSeed(caster)) ? 0.0 : originalDisplayedCost;
	}

	public static boolean resolvePassive(Entity caster, int ctId, int select, boolean originalPassive) {
		return originalPassive || (isHollowPurpleSelection(ctId, select) && hasAvailableSeed(caster));
	}

	/**
	 * True in exactly the cases where the cost hooks zero the cost, so the caller can bypass its
	 * normal cast decision for a seed-backed Hollow Purple.
	 */
	public static boolean shouldOverrideTechniqueDecision(Entity caster, int ctId, int select) {
		return isHollowPurpleSelection(ctId, select) && hasAvailableSeed(caster);
	}

	/**
	 * Unlike resolveBaseCost, this reads the selection from the caster's player state rather than
	 * from arguments; when no player state is found, the displayed cost is kept.
	 */
	public static double resolveRuntimeTechniqueCost(Entity caster, double displayedCost) {
		return isSelectedHollowPurple(caster) && hasAvailableSeed(caster) ? 0.0 : displayedCost;
	}

	/**
	 * Starting a different skill, or starting Hollow Purple with no seed left, wipes any earlier
	 * seed-use record so a stale UUID cannot be consumed later.
	 */
	public static void onTechniqueStarted(Entity caster) {
		if (JjcTechniqueState.currentSkillId(caster) != HOLLOW_PURPLE_SKILL) {
			clearSeedUse(caster);
			return;
		}

		Entity seed = findAvailableSeed(caster);
		if (seed == null) {
			clearSeedUse(caster);
			return;
		}

		// The release-animation flag is reset so each new seed use starts with it unset.
		CompoundTag data = caster.getPersistentData();
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_USE_ACTIVE, true);
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_USE_UUID, seed.m_20149_());
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_RELEASE_ANIMATION_PLAYED);
	}

	/**
	 * Returns true only when a seed-backed Hollow Purple charge was active and its recorded seed
	 * is no longer a live pending seed; the charge is then cancelled outright rather than
	 * continuing at zero cost.
	 */
	public static boolean cancelSeedChargeIfUnavailable(Entity caster) {
		if (caster == null || !EntityPersistentData.get(caster, GojoEntityData.HOLLOW_PURPLE_SEED_USE_ACTIVE)) {
			return false;
		}
		if (JjcTechniqueState.currentSkillId(caster) != HOLLOW_PURPLE_SKILL) {
			clearSeedUse(caster);
			return false;
		}

		if (resolveSeedUse(caster) != null) {
			return false;
		}

		// Setting the current skill back to 0 and removing the cursed-technique effect end the
		// cast on the caster's side.
		clearSeedUse(caster);
		JjcTechniqueState.setCurrentSkill(caster, 0.0);
		if (caster instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
		return true;
	}

	/**
	 * Runs only on the server. The Red's cnt6 must be at least 5, and a qualifying Maximum Blue
	 * with the same owner must be near it.
	 */
	public static boolean tryCreateSeedFromRed(LevelAccessor world, Entity red) {
		if (!(world instanceof ServerLevel serverLevel)
				|| !JjcEntityKinds.is(red, JjcEntityKind.RedEntity)
				|| red.getPersistentData().m_128459_(KEY_CNT6) < MAXIMUM_RED_MIN_CNT6) {
			return false;
		}

		Entity maximumBlue = findMaximumBlueForRed(serverLevel, red);
		if (maximumBlue == null) {
			return false;
		}

		// The seed inherits whatever visual lifetime the Blue had left, so a Blue with none
		// remaining cannot make a seed.
		double lifetime = GojoLimitlessProjectileRuntime.remainingVisualLifetime(maximumBlue);
		if (lifetime <= 0.0) {
			return false;
		}

		// The owner may be absent. The seed is still created, but it stores an empty owner and a
		// charge range of 1.0, so no caster's UUID string will match it.
		Entity owner = JjcEntityRelations.resolve(serverLevel, JjcEntityRelations.ownerUuid(red));
		Entity seed = JjcEntityTypes.get(JjcEntityType.PURPLE).m_20615_(serverLevel);
		if (!JjcEntityKinds.is(seed, JjcEntityKind.PurpleEntity)) {
			return false;
		}

		// The seed takes the Blue's position and facing and gets zero motion so it stays in place.
		Vec3 position = maximumBlue.m_20182_();
		seed.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_,
				maximumBlue.m_146908_(), maximumBlue.m_146909_());
		seed.m_20256_(Vec3.f_82478_);
		if (owner != null) {
			JjcTechniqueRuntime.initializeRangedTechnique(owner, seed);
		}
		markSeed(seed, owner, lifetime);
		EntityCommands.makeInvulnerable(seed);
		serverLevel.m_7967_(seed);

		// Both source projectiles are discarded only after the seed has been added to the level.
		maximumBlue.m_146870_();
		red.m_146870_();
		return true;
	}

	/**
	 * Returns false for anything that is not a pending seed, so the caller falls back to normal
	 * purple ticking; for a seed it always returns true, replacing the normal tick. Example: with
	 * lifetime 40 and stored age 40, age becomes 41, which exceeds 40, so the seed is discarded.
	 */
	public static boolean tickPendingSeed(LevelAccessor world, double x, double y, double z, Entity seed) {
		if (!isPendingSeed(seed)) {
			return false;
		}

		CompoundTag data = seed.getPersistentData();
		double age = EntityPersistentData.get(data, GojoEntityData.HOLLOW_PURPLE_SEED_AGE) + 1.0;
		if (age > EntityPersistentData.get(data, GojoEntityData.HOLLOW_PURPLE_SEED_LIFETIME)) {
			// Discarding happens unless the level is known to be client-side.
			if (world == null || !world.m_5776_()) {
				seed.m_146870_();
			}
			return true;
		}

		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_AGE, age);
		// Every tick, cnt1 is reset to 0, cnt6 is pinned to the release value and motion is kept
		// at zero, holding the purple in its waiting state.
		data.m_128347_(KEY_CNT1, 0.0);
		data.m_128347_(KEY_CNT6, MAXIMUM_PURPLE_RELEASE_CNT6);
		seed.m_20256_(Vec3.f_82478_);
		GojoHollowPurpleHoldEffects.emit(world, x, y, z,
				EntityPersistentData.get(data, GojoEntityData.HOLLOW_PURPLE_SEED_CHARGE_RANGE));
		return true;
	}

	/**
	 * Returns true whenever it has handled preparedPurple, which it discards on every such path;
	 * false tells the caller to treat the purple normally.
	 */
	public static boolean activateSeedFromPreparedPurple(Entity caster, Entity preparedPurple) {
		if (!JjcEntityKinds.is(preparedPurple, JjcEntityKind.PurpleEntity)
				|| caster == null
				|| !EntityPersistentData.get(caster, GojoEntityData.HOLLOW_PURPLE_SEED_USE_ACTIVE)) {
			return false;
		}

		// While the caster's cnt6 is still below 6 the charge has not finished, so the early
		// purple is discarded and the seed keeps waiting.
		if (caster.getPersistentData().m_128459_(KEY_CNT6) < MAXIMUM_PURPLE_RELEASE_CNT6) {
			preparedPurple.m_146870_();
			return true;
		}

		// If the seed disappeared after the technique started, the seed use ends and the prepared
		// purple is thrown away.
		Entity seed = resolveSeedUse(caster);
		if (!JjcEntityKinds.is(seed, JjcEntityKind.PurpleEntity)) {
			clearSeedUse(caster);
			preparedPurple.m_146870_();
			return true;
		}

		transformSeedIntoExplodingPurple(caster, seed, preparedPurple);
		clearSeedUse(caster);
		return true;
	}

	/**
	 * A spawned purple first has Blue entities discarded for replacement, even outside seed mode.
	 */
	public static boolean handleSeedModeSpawn(Entity caster, Entity spawnedEntity) {
		if (JjcEntityKinds.is(spawnedEntity, JjcEntityKind.PurpleEntity)) {
			GojoLimitlessProjectileRuntime.discardBlueEntitiesForReplacement(spawnedEntity);
		}
		if (!isSeedChargeActive(caster)) {
			return false;
		}

		// During a seed charge, Red and Blue spawns are suppressed because the seed stands in for
		// them.
		if (JjcEntityKinds.is(spawnedEntity, JjcEntityKind.RedEntity)
				|| JjcEntityKinds.is(spawnedEntity, JjcEntityKind.BlueEntity)) {
			spawnedEntity.m_146870_();
			return true;
		}

		return activateSeedFromPreparedPurple(caster, spawnedEntity);
	}

	/**
	 * Scans every entity in the owner's server level, so all pending seeds carrying this owner's
	 * UUID are discarded, not just the first.
	 */
	public static void discardSeedForOwner(Entity owner) {
		if (owner == null || !(owner.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}

		String ownerUuid = owner.m_20149_();
		for (Entity candidate : serverLevel.m_8583_()) {
			if (JjcEntityKinds.is(candidate, JjcEntityKind.PurpleEntity)
					&& isPendingSeed(candidate)
					&& ownerUuid.equals(EntityPersistentData.get(candidate, GojoEntityData.HOLLOW_PURPLE_SEED_OWNER))) {
				candidate.m_146870_();
			}
		}
	}

	static boolean isHollowPurpleSelection(int ctId, int select) {
		return ctId == GOJO_CT_ID && select == HOLLOW_PURPLE_SELECT;
	}

	static double maximumBlueSuctionRadius() {
		return MAXIMUM_BLUE_SUCTION_RADIUS;
	}

	/**
	 * A seed stops being pending once it dies or gets its explode flag, which is how
	 * transformSeedIntoExplodingPurple retires it.
	 */
	static boolean isPendingSeed(@Nullable Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.PurpleEntity)
				&& entity.m_6084_()
				&& !entity.getPersistentData().m_128471_(KEY_EXPLODE)
				&& EntityPersistentData.get(entity, GojoEntityData.HOLLOW_PURPLE_SEED);
	}

	static boolean isSeedChargeActive(@Nullable Entity entity) {
		return entity != null
				&& JjcTechniqueState.currentSkillId(entity) == HOLLOW_PURPLE_SKILL
				&& EntityPersistentData.get(entity, GojoEntityData.HOLLOW_PURPLE_SEED_USE_ACTIVE);
	}

	@Nullable
	private static Entity findMaximumBlueForRed(ServerLevel level, Entity red) {
		String redOwnerUuid = JjcEntityRelations.ownerUuid(red);
		if (redOwnerUuid.isBlank()) {
			return null;
		}

		// The box is inflated by 33.75 around the Red's bounds. Candidates are then narrowed to
		// live Maximum Blues owned by the Red's owner and within 33.75 of it, and the nearest one
		// wins.
		AABB area = red.m_20191_().m_82400_(MAXIMUM_BLUE_SUCTION_RADIUS);
		Optional<Entity> match = level.m_6443_(Entity.class, area,
				entity -> entity.m_6084_() && JjcEntityKinds.is(entity, JjcEntityKind.BlueEntity)).stream()
				.filter(GojoLimitlessProjectileRuntime::isMaximumBlue)
				.filter(blue -> redOwnerUuid.equals(JjcEntityRelations.ownerUuid(blue)))
				.filter(blue -> blue.m_20280_(red) <= MAXIMUM_BLUE_SUCTION_RADIUS * MAXIMUM_BLUE_SUCTION_RADIUS)
				.min(Comparator.comparingDouble(blue -> blue.m_20280_(red)));
		return match.orElse(null);
	}

	/**
	 * The charge range is the owner's size, or 1.0 without an owner, and is passed to the hold
	 * effects on each tick.
	 */
	private static void markSeed(Entity seed, @Nullable Entity owner, double lifetime) {
		CompoundTag data = seed.getPersistentData();
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED, true);
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_OWNER, owner == null ? "" : owner.m_20149_());
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_LIFETIME, lifetime);
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_AGE, 0.0);
		EntityPersistentData.set(data, GojoEntityData.HOLLOW_PURPLE_SEED_CHARGE_RANGE, owner == null ? 1.0 : JjcEntityMetrics.size(owner));
		data.m_128347_(KEY_CNT1, 0.0);
		data.m_128347_(KEY_CNT6, MAXIMUM_PURPLE_RELEASE_CNT6);
		data.m_128347_(KEY_CNT_LIFE, 0.0);
	}

	private static boolean hasAvailableSeed(Entity caster) {
		return findAvailableSeed(caster) != null;
	}

	/**
	 * Returns the first matching seed in the level's entity iteration order, so if a caster has
	 * several, that order decides which one is used.
	 */
	@Nullable
	private static Entity findAvailableSeed(Entity caster) {
		if (caster == null || !(caster.m_9236_() instanceof ServerLevel serverLevel)) {
			return null;
		}

		String ownerUuid = caster.m_20149_();
		for (Entity candidate : serverLevel.m_8583_()) {
			if (JjcEntityKinds.is(candidate, JjcEntityKind.PurpleEntity)
					&& isPendingSeed(candidate)
					&& ownerUuid.equals(EntityPersistentData.get(candidate, GojoEntityData.HOLLOW_PURPLE_SEED_OWNER))) {
				return candidate;
			}
		}
		return null;
	}

	private static boolean isSelectedHollowPurple(Entity caster) {
		JjcPlayerState playerVariables = JjcPlayerStates.find(caster);
		if (playerVariables == null) {
			return false;
		}

		// Both values are rounded to whole numbers before being compared with technique id 2 and
		// selection 15.
		int ctId = Math.round(JjcPlayerStates.activeTechniqueId(caster));
		int select = (int) Math.round(playerVariables.PlayerSelectCurseTechnique);
		return isHollowPurpleSelection(ctId, select);
	}

	/**
	 * Looks up the seed recorded at technique start. A blank record, a string that is not a valid
	 * UUID, or an entity that is gone or no longer pending all yield null.
	 */
	@Nullable
	static Entity resolveSeedUse(Entity caster) {
		if (!(caster.m_9236_() instanceof ServerLevel serverLevel)) {
			return null;
		}

		String rawUuid = EntityPersistentData.get(caster, GojoEntityData.HOLLOW_PURPLE_SEED_USE_UUID);
		if (rawUuid.isBlank()) {
			return null;
		}

		try {
			Entity entity = serverLevel.m_8791_(UUID.fromString(rawUuid));
			return isPendingSeed(entity) ? entity : null;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * The seed entity is reused rather than replaced: it keeps its position and identity but takes
	 * on the prepared purple's data, facing and attributes.
	 */
	private static void transformSeedIntoExplodingPurple(Entity caster, Entity seed, Entity preparedPurple) {
		Vec3 position = seed.m_20182_();
		CompoundTag data = seed.getPersistentData();
		// A copy is merged first so the prepared purple's keys overwrite the seed's. The seed
		// markers are cleared afterwards so none survive the merge.
		data.m_128391_(preparedPurple.getPersistentData().m_6426_());
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED);
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_OWNER);
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_LIFETIME);
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_AGE);
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_CHARGE_RANGE);
		// Setting explode to true takes the entity out of the pending-seed state at once. The
		// counters and power components are reset to 0 so it starts fresh.
		data.m_128379_(KEY_EXPLODE, true);
		data.m_128379_(KEY_BETRAYAL, true);
		data.m_128347_(KEY_CNT1, 0.0);
		data.m_128347_(KEY_CNT3, 0.0);
		data.m_128347_(KEY_CNT_LIFE, 0.0);
		data.m_128347_(KEY_X_POWER, 0.0);
		data.m_128347_(KEY_Y_POWER, 0.0);
		data.m_128347_(KEY_Z_POWER, 0.0);
		copyPreparedPurpleAttributes(seed, preparedPurple);
		seed.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_,
				preparedPurple.m_146908_(), preparedPurple.m_146909_());
		seed.m_20256_(Vec3.f_82478_);
		JjcTechniqueVisuals.clampPurpleSize(seed);
		preparedPurple.m_146870_();
	}

	/**
	 * Only base values are copied. Current health becomes the prepared purple's health, capped at
	 * the seed's new maximum: 30 health against a maximum of 20 gives 20.
	 */
	private static void copyPreparedPurpleAttributes(Entity seed, Entity preparedPurple) {
		if (!(seed instanceof LivingEntity seedLiving)
				|| !(preparedPurple instanceof LivingEntity preparedLiving)) {
			return;
		}

		AttributeInstance preparedMaxHealth = preparedLiving.m_21051_(Attributes.f_22276_);
		AttributeInstance seedMaxHealth = seedLiving.m_21051_(Attributes.f_22276_);
		if (preparedMaxHealth != null && seedMaxHealth != null) {
			seedMaxHealth.m_22100_(preparedMaxHealth.m_22115_());
			seedLiving.m_21153_(Math.min(seedLiving.m_21233_(), preparedLiving.m_21223_()));
		}

		AttributeInstance preparedSize = preparedLiving.m_21051_(JjcAttributes.get(JjcAttribute.SIZE));
		AttributeInstance seedSize = seedLiving.m_21051_(JjcAttributes.get(JjcAttribute.SIZE));
		if (preparedSize != null && seedSize != null) {
			seedSize.m_22100_(preparedSize.m_22115_());
		}
		// size is copied only when the seed lacks it, so an existing value is kept.
		if (!seed.getPersistentData().m_128441_(KEY_SIZE)
				&& preparedPurple.getPersistentData().m_128441_(KEY_SIZE)) {
			seed.getPersistentData().m_128347_(KEY_SIZE, preparedPurple.getPersistentData().m_128459_(KEY_SIZE));
		}
	}

	/**
	 * Removes all three seed-use keys together so the active flag, the UUID and the animation flag
	 * are cleared as one.
	 */
	private static void clearSeedUse(Entity caster) {
		if (caster == null) {
			return;
		}

		CompoundTag data = caster.getPersistentData();
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_USE_ACTIVE);
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_USE_UUID);
		EntityPersistentData.clear(data, GojoEntityData.HOLLOW_PURPLE_SEED_RELEASE_ANIMATION_PLAYED);
	}
}
