/*
 * Lets a Gojo user merge a Red whose cnt6 has reached 5 with a nearby maximum Blue of the same
 * owner into a stationary Purple seed, then fire that seed later through the Hollow Purple
 * technique. tryCreateSeedFromRed spawns and tags the seed in its persistent data, and
 * tickPendingSeed holds it in place and ages it until its lifetime runs out. When the owner starts
 * Hollow Purple, onTechniqueStarted writes the seed's UUID into the caster's persistent data.
 * handleSeedModeSpawn and activateSeedFromPreparedPurple then fold the Purple the technique spawns
 * into that seed. The cost and passive resolvers return zero or true while a seed is pending, and
 * clearSeedUse drops the binding whenever a charge ends or cannot continue.
 */
package com.miravio.jja.feature.jja.technique.family.gojo;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.hook.jujutsucraft.AIPurpleProcedureHook;
import com.miravio.jja.util.JjaCommandHelper;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.mcreator.jujutsucraft.entity.PurpleEntity;
import net.mcreator.jujutsucraft.entity.RedEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ParticleGeneratorCircleProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class GojoHollowPurpleSeedService {
	/**
	 * Compared with the player's technique id and selection slot in isHollowPurpleSelection; the
	 * skill id below is compared with the runtime's current skill instead.
	 */
	private static final int GOJO_CT_ID = 2;
	private static final int HOLLOW_PURPLE_SELECT = 15;
	private static final int HOLLOW_PURPLE_SKILL = 215;
	/**
	 * A Red needs cnt6 of at least 5 before it can seed; a seed keeps its own cnt6 pinned at 6,
	 * and the caster's cnt6 must reach 6 before a seed is released.
	 */
	private static final double MAXIMUM_RED_MIN_CNT6 = 5.0;
	private static final double MAXIMUM_PURPLE_RELEASE_CNT6 = 6.0;
	/**
	 * Math.min(67.5, 75.0) / 2.0 = 33.75 blocks, used both to widen the search box around the Red
	 * and, squared (1139.0625), as the distance cap.
	 */
	private static final double MAXIMUM_BLUE_SUCTION_RADIUS = Math.min(67.5, 75.0) / 2.0;

	/**
	 * These keys live on the seed entity, while the USE keys below live on the caster and record
	 * which seed the current charge is bound to.
	 */
	private static final String KEY_SEED = "jjaGojoHollowPurpleSeed";
	private static final String KEY_SEED_OWNER_UUID = "jjaGojoHollowPurpleSeedOwner";
	private static final String KEY_SEED_LIFETIME = "jjaGojoHollowPurpleSeedLifetime";
	private static final String KEY_SEED_AGE = "jjaGojoHollowPurpleSeedAge";
	private static final String KEY_SEED_CHARGE_RANGE = "jjaGojoHollowPurpleSeedChargeRange";
	private static final String KEY_SEED_USE_ACTIVE = "jjaGojoHollowPurpleSeedUseActive";
	private static final String KEY_SEED_USE_UUID = "jjaGojoHollowPurpleSeedUseUuid";
	private static final String KEY_SEED_RELEASE_ANIMATION_PLAYED =
		"jjaGojoHollowPurpleSeedReleaseAnimationPlayed";
	/**
	 * Keys in the Purple entity's own persistent data that this service overwrites.
	 */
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

	private GojoHollowPurpleSeedService() {}

	/**
	 * Each call scans the whole server level through findAvailableSeed, so a zero cost is returned
	 * only server-side and only while a pending seed owned by this entity exists.
	 */
	public static double resolveBaseCost(Entity entity, int playerCt, int playerSelect, double originalCost) {
		return isHollowPurpleSelection(playerCt, playerSelect) && hasAvailableSeed(entity)
			? 0.0
			: originalCost;
	}

	/**
	 * Can only turn passive on: an original true is kept whatever the seed state.
	 */
	public static boolean resolvePassive(Entity entity, int playerCt, int playerSelect, boolean originalPassive) {
		return originalPassive
			|| isHollowPurpleSelection(playerCt, playerSelect) && hasAvailableSeed(entity);
	}

	/**
	 * Returns true when Hollow Purple is selected and the entity owns a pending seed.
	 */
	public static boolean shouldOverrideTechniqueDecision(Entity entity, int playerCt, int playerSelect) {
		return isHollowPurpleSelection(playerCt, playerSelect) && hasAvailableSeed(entity);
	}

	/**
	 * Reads the technique and selection from the entity's own variables rather than caller values;
	 * without player variables the displayed cost is returned unchanged.
	 */
	public static double resolveRuntimeTechniqueCost(Entity entity, double displayedCost) {
		return isSelectedHollowPurple(entity) && hasAvailableSeed(entity)
			? 0.0
			: displayedCost;
	}

	/**
	 * Binds an available seed to the Hollow Purple technique that has just started, or clears the binding
	 * when the technique is not Hollow Purple or no seed is available.
	 */
	public static void onTechniqueStarted(Entity entity) {
		// Starting any other skill drops an earlier binding, so a stale seed UUID cannot leak into
		// a later Hollow Purple use.
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != HOLLOW_PURPLE_SKILL) {
			clearSeedUse(entity);
			return;
		}

		// With several pending seeds, the first match in the level's entity iteration is bound.
		Entity seed = findAvailableSeed(entity);
		if (seed == null) {
			clearSeedUse(entity);
			return;
		}

		CompoundTag data = entity.getPersistentData();
		data.m_128379_(KEY_SEED_USE_ACTIVE, true);
		data.m_128359_(KEY_SEED_USE_UUID, seed.m_20149_());
		// Removing the flag lets shouldPlaySeedReleaseAnimation fire once for this new charge.
		data.m_128473_(KEY_SEED_RELEASE_ANIMATION_PLAYED);
	}

	/**
	 * Cancels the running seed charge when its bound seed no longer exists, resetting the skill and
	 * removing the Cursed Technique effect. Returns true only if the charge was cancelled.
	 */
	public static boolean cancelSeedChargeIfUnavailable(Entity entity) {
		// Without an active binding nothing is touched and no cancellation is reported.
		if (entity == null || !entity.getPersistentData().m_128471_(KEY_SEED_USE_ACTIVE)) return false;
		// A different skill means the charge already ended normally, so only the binding is
		// dropped and nothing is reset.
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != HOLLOW_PURPLE_SKILL) {
			clearSeedUse(entity);
			return false;
		}
		// The bound seed is still pending, so the charge goes on.
		if (resolveSeedUse(entity) != null) return false;

		clearSeedUse(entity);
		// Resetting the skill value and removing the effect after clearing the binding stops the
		// charge from continuing without a seed.
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, 0.0);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
		return true;
	}

	public static boolean tryCreateSeedFromRed(LevelAccessor world, Entity red) {
		// Seeds are only created server-side from a Red whose cnt6 has reached the threshold;
		// anything else leaves the Red alone.
		if (!(world instanceof ServerLevel serverLevel) || !(red instanceof RedEntity)
			|| red.getPersistentData().m_128459_(KEY_CNT6) < MAXIMUM_RED_MIN_CNT6) return false;

		Entity blue = findMaximumBlueForRed(serverLevel, red);
		if (blue == null) return false;

		// The seed inherits whatever visual lifetime the Blue had left, so a Blue about to expire
		// yields a short-lived seed and an expired one yields none.
		double lifetime = GojoBlueRedProjectileService.remainingVisualLifetime(blue);
		if (lifetime <= 0.0) return false;

		// The owner may not resolve; the seed is still spawned but gets an empty owner UUID, which
		// no entity UUID equals in findAvailableSeed or discardSeedForOwner.
		Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(
			serverLevel,
			JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(red)
		);
		Entity seed = ((EntityType) JujutsucraftModEntities.PURPLE.get()).m_20615_(serverLevel);
		if (!(seed instanceof PurpleEntity)) return false;

		Vec3 center = blue.m_20182_();
		// Placed at the Blue's position with the Blue's rotation and zero velocity.
		seed.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, blue.m_146908_(), blue.m_146909_());
		seed.m_20256_(Vec3.f_82478_);
		if (owner != null) SetRangedAmmoProcedure.execute(owner, seed);
		// Tags are written before the entity joins the level, so the seed is already pending on
		// its first tick.
		markSeed(seed, owner, lifetime);
		JjaCommandHelper.makeInvulnerable(seed);
		serverLevel.m_7967_(seed);

		// Both inputs are consumed only after the seed has been added.
		blue.m_146870_();
		red.m_146870_();
		return true;
	}

	/**
	 * Returns true for every pending seed, whether it ages or expires, and false for anything
	 * else, reporting whether this method handled the entity.
	 */
	public static boolean tickPendingSeed(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!isPendingSeed(entity)) return false;
		CompoundTag data = entity.getPersistentData();
		// Example: lifetime 40 lets ages 1 through 40 be stored; on the next call nextAge 41
		// exceeds 40 and the seed is discarded, so it lasts lifetime calls.
		double nextAge = data.m_128459_(KEY_SEED_AGE) + 1.0;
		if (nextAge > data.m_128459_(KEY_SEED_LIFETIME)) {
			// Removal happens only when the world is absent or is not client-side.
			if (world == null || !world.m_5776_()) entity.m_146870_();
			return true;
		}
		data.m_128347_(KEY_SEED_AGE, nextAge);
		// cnt1, cnt6 and velocity are rewritten on every call, so they stay at 0, 6 and zero for
		// as long as the seed waits.
		data.m_128347_(KEY_CNT1, 0.0);
		data.m_128347_(KEY_CNT6, MAXIMUM_PURPLE_RELEASE_CNT6);
		entity.m_20256_(Vec3.f_82478_);
		emitMaximumPurpleHoldEffects(world, x, y, z, data.m_128459_(KEY_SEED_CHARGE_RANGE));
		return true;
	}

	/**
	 * Returns true whenever it consumed the spawned Purple, even if the seed did not fire.
	 */
	public static boolean activateSeedFromPreparedPurple(Entity caster, Entity preparedPurple) {
		if (!(preparedPurple instanceof PurpleEntity) || caster == null
			|| !caster.getPersistentData().m_128471_(KEY_SEED_USE_ACTIVE)) return false;
		// Releasing before the caster's cnt6 reaches 6 only discards the spawned Purple; the seed
		// and the binding stay for a later release.
		if (caster.getPersistentData().m_128459_(KEY_CNT6) < MAXIMUM_PURPLE_RELEASE_CNT6) {
			preparedPurple.m_146870_();
			return true;
		}

		Entity seed = resolveSeedUse(caster);
		// The bound seed has vanished or exploded, so the binding is dropped along with the
		// spawned Purple.
		if (!(seed instanceof PurpleEntity)) {
			clearSeedUse(caster);
			preparedPurple.m_146870_();
			return true;
		}

		transformSeedIntoExplodingPurple(caster, seed, preparedPurple);
		clearSeedUse(caster);
		return true;
	}

	/**
	 * While a seed charge is active, discards spawned Red and Blue entities and routes a spawned Purple
	 * into the bound seed.
	 */
	public static boolean handleSeedModeSpawn(Entity caster, Entity spawnedEntity) {
		// This Blue cleanup runs for every spawned Purple, before the seed-mode check and whether
		// or not a charge is active.
		if (spawnedEntity instanceof PurpleEntity) {
			GojoBlueRedProjectileService.discardBlueEntitiesForReplacement(spawnedEntity);
		}
		if (!isSeedChargeActive(caster)) return false;
		// During a seed charge, spawned Red and Blue are discarded so the seed is the only Purple
		// source.
		if (spawnedEntity instanceof RedEntity || spawnedEntity instanceof BlueEntity) {
			spawnedEntity.m_146870_();
			return true;
		}
		// Other entities fall through, and activateSeedFromPreparedPurple returns false for
		// anything that is not a Purple.
		return activateSeedFromPreparedPurple(caster, spawnedEntity);
	}

	public static boolean shouldEmitBlueRedMergeParticle(Entity caster) {
		return !isSeedChargeActive(caster);
	}

	public static boolean shouldControlSeedChargeAnimation(Entity caster) {
		return isSeedChargeActive(caster);
	}

	/**
	 * One-shot trigger: true only the first time cnt2 is exactly 2, cnt6 has reached 6 and the
	 * bound seed is still pending. The flag then blocks repeats until onTechniqueStarted or
	 * clearSeedUse removes it.
	 */
	public static boolean shouldPlaySeedReleaseAnimation(Entity caster) {
		if (!isSeedChargeActive(caster)) return false;
		CompoundTag data = caster.getPersistentData();
		if (data.m_128471_(KEY_SEED_RELEASE_ANIMATION_PLAYED)
			|| data.m_128459_(KEY_CNT2) != 2.0
			|| data.m_128459_(KEY_CNT6) < MAXIMUM_PURPLE_RELEASE_CNT6
			|| resolveSeedUse(caster) == null) return false;
		data.m_128379_(KEY_SEED_RELEASE_ANIMATION_PLAYED, true);
		return true;
	}

	/**
	 * Sets the base values of both animation attributes to 0, skipping any the entity lacks;
	 * non-living entities are ignored.
	 */
	public static void resetSeedChargeAnimation(Entity caster) {
		if (!(caster instanceof LivingEntity livingEntity)) return;
		AttributeInstance animation1 =
			livingEntity.m_21051_((Attribute) JujutsucraftModAttributes.ANIMATION_1.get());
		if (animation1 != null) animation1.m_22100_(0.0);
		AttributeInstance animation2 =
			livingEntity.m_21051_((Attribute) JujutsucraftModAttributes.ANIMATION_2.get());
		if (animation2 != null) animation2.m_22100_(0.0);
	}

	/**
	 * Unlike findAvailableSeed, this does not stop at the first match: every pending seed of this
	 * owner in the level is discarded.
	 */
	public static void discardSeedForOwner(Entity owner) {
		if (owner == null || !(owner.m_9236_() instanceof ServerLevel serverLevel)) return;
		String ownerUuid = owner.m_20149_();
		for (Entity entity : serverLevel.m_8583_()) {
			if (entity instanceof PurpleEntity
				&& isPendingSeed(entity)
				&& ownerUuid.equals(entity.getPersistentData().m_128461_(KEY_SEED_OWNER_UUID))) {
				entity.m_146870_();
			}
		}
	}

	static boolean isHollowPurpleSelection(int playerCt, int playerSelect) {
		return playerCt == GOJO_CT_ID && playerSelect == HOLLOW_PURPLE_SELECT;
	}

	static double maximumBlueSuctionRadius() {
		return MAXIMUM_BLUE_SUCTION_RADIUS;
	}

	/**
	 * A seed stops counting as pending once it dies or is flagged to explode;
	 * transformSeedIntoExplodingPurple does both flag changes.
	 */
	static boolean isPendingSeed(@Nullable Entity entity) {
		return entity instanceof PurpleEntity
			&& entity.m_6084_()
			&& !entity.getPersistentData().m_128471_(KEY_EXPLODE)
			&& entity.getPersistentData().m_128471_(KEY_SEED);
	}

	/**
	 * Both conditions are needed: the flag alone can outlive the skill until the next start or
	 * cancel clears it.
	 */
	private static boolean isSeedChargeActive(@Nullable Entity entity) {
		return entity != null
			&& JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) == HOLLOW_PURPLE_SKILL
			&& entity.getPersistentData().m_128471_(KEY_SEED_USE_ACTIVE);
	}

	@Nullable
	private static Entity findMaximumBlueForRed(ServerLevel level, Entity red) {
		String redOwnerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(red);
		// A Red without an owner UUID never seeds, because Blues are matched by owner.
		if (redOwnerUuid.isBlank()) return null;

		// The box is the Red's bounding box widened by 33.75 on each side; its corners reach
		// farther than that, so the squared-distance filter below trims the matches to a sphere.
		AABB area = red.m_20191_().m_82400_(MAXIMUM_BLUE_SUCTION_RADIUS);
		Optional<BlueEntity> match = level
			.m_6443_(BlueEntity.class, area, Entity::m_6084_)
			.stream()
			.filter(GojoBlueRedProjectileService::isMaximumBlue)
			.filter(blue -> redOwnerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(blue)))
			.filter(blue -> blue.m_20280_(red)
				<= MAXIMUM_BLUE_SUCTION_RADIUS * MAXIMUM_BLUE_SUCTION_RADIUS)
			.min(Comparator.comparingDouble(blue -> blue.m_20280_(red)));
		return match.orElse(null);
	}

	/**
	 * Charge range comes from the owner's size and defaults to 1.0 without an owner; the counter
	 * values match what tickPendingSeed rewrites each call.
	 */
	private static void markSeed(Entity seed, @Nullable Entity owner, double lifetime) {
		CompoundTag data = seed.getPersistentData();
		data.m_128379_(KEY_SEED, true);
		data.m_128359_(KEY_SEED_OWNER_UUID, owner == null ? "" : owner.m_20149_());
		data.m_128347_(KEY_SEED_LIFETIME, lifetime);
		data.m_128347_(KEY_SEED_AGE, 0.0);
		data.m_128347_(
			KEY_SEED_CHARGE_RANGE,
			owner == null ? 1.0 : ReturnEntitySizeProcedure.execute(owner)
		);
		data.m_128347_(KEY_CNT1, 0.0);
		data.m_128347_(KEY_CNT6, MAXIMUM_PURPLE_RELEASE_CNT6);
		data.m_128347_(KEY_CNT_LIFE, 0.0);
	}

	private static void emitMaximumPurpleHoldEffects(LevelAccessor world, double x, double y, double z, double rawRange) {
		// NaN, infinite, zero or negative ranges fall back to 1.0. Example: range 1.5 gives (int)
		// 3.0 = 3 rings per loop in the first two loops and (int) 6.0 = 6 in the thunder loops,
		// while range 0.4 gives 0 and 1.
		double range = Double.isFinite(rawRange) && rawRange > 0.0 ? rawRange : 1.0;
		for (int index0 = 0; index0 < (int) (2.0 * range); index0++) {
			ParticleGeneratorCircleProcedure.execute(
				world,
				1.0,
				90.0,
				0.5 * range,
				0.75 * range,
				4.0 * range,
				x,
				x,
				y,
				y + Math.random() * range,
				0.0,
				z,
				z,
				"enchanted_hit"
			);
		}
		for (int index1 = 0; index1 < (int) (2.0 * range); index1++) {
			ParticleGeneratorCircleProcedure.execute(
				world,
				1.0,
				90.0,
				2.0 * range,
				8.0 * range,
				1.0 * range,
				x,
				x,
				y,
				y + Math.random() * range,
				0.0,
				z,
				z,
				"cloud"
			);
		}
		// Roughly one call in ten also plays the shock sound and adds the two thunder loops.
		if (Math.random() >= 0.1) return;
		playElectricShock(world, x, y, z);
		for (int index2 = 0; index2 < (int) (4.0 * range); index2++) {
			ParticleGeneratorCircleProcedure.execute(
				world,
				1.0,
				90.0,
				0.0,
				8.0 * range,
				Mth.m_216263_(RandomSource.m_216327_(), 0.0, 2.0) * range,
				x,
				x,
				y,
				y + Math.random() * range,
				0.0,
				z,
				z,
				"jujutsucraft:particle_thunder_purple"
			);
		}
		for (int index3 = 0; index3 < (int) (4.0 * range); index3++) {
			ParticleGeneratorCircleProcedure.execute(
				world,
				1.0,
				90.0,
				0.5 * range,
				0.75 * range,
				Mth.m_216263_(RandomSource.m_216327_(), 0.0, 2.0) * range,
				x,
				x,
				y,
				y + Math.random() * range,
				0.0,
				z,
				z,
				"jujutsucraft:particle_thunder_purple"
			);
		}
	}

	private static void playElectricShock(LevelAccessor world, double x, double y, double z) {
		if (!(world instanceof Level level)) return;
		SoundEvent sound = (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(
			ResourceLocation.fromNamespaceAndPath("jujutsucraft", "electric_shock")
		);
		// Server-side the sound is sent with no source player; client-side it is played locally
		// without distance delay.
		if (!level.m_5776_()) {
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
		} else {
			level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, 1.0F, 1.0F, false);
		}
	}

	private static boolean hasAvailableSeed(Entity entity) {
		return findAvailableSeed(entity) != null;
	}

	@Nullable
	private static Entity findAvailableSeed(Entity entity) {
		// On the client this is always null, so the cost and passive resolvers keep their original
		// values there.
		if (entity == null || !(entity.m_9236_() instanceof ServerLevel serverLevel)) return null;
		String ownerUuid = entity.m_20149_();
		for (Entity candidate : serverLevel.m_8583_()) {
			if (candidate instanceof PurpleEntity
				&& isPendingSeed(candidate)
				&& ownerUuid.equals(candidate.getPersistentData().m_128461_(KEY_SEED_OWNER_UUID))) {
				return candidate;
			}
		}
		return null;
	}

	private static boolean isSelectedHollowPurple(Entity entity) {
		// Technique id and selection are rounded before comparison, so values such as 14.6 count
		// as 15.
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		if (variables == null) return false;
		return isHollowPurpleSelection(
			Math.round(JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity)),
			(int) Math.round(variables.PlayerSelectCurseTechnique)
		);
	}

	@Nullable
	private static Entity resolveSeedUse(Entity caster) {
		if (!(caster.m_9236_() instanceof ServerLevel serverLevel)) return null;
		String rawUuid = caster.getPersistentData().m_128461_(KEY_SEED_USE_UUID);
		// A blank or malformed stored UUID resolves to no seed, as does an entity that exists but
		// is no longer pending.
		if (rawUuid.isBlank()) return null;
		try {
			Entity entity = serverLevel.m_8791_(UUID.fromString(rawUuid));
			return isPendingSeed(entity) ? entity : null;
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static void transformSeedIntoExplodingPurple(Entity caster, Entity seed, Entity preparedPurple) {
		Vec3 position = seed.m_20182_();
		CompoundTag data = seed.getPersistentData();
		// The prepared Purple's tag is merged in first so its values win over the seed's, and the
		// seed keys and counters reset afterwards win over anything copied.
		data.m_128391_(preparedPurple.getPersistentData().m_6426_());
		data.m_128473_(KEY_SEED);
		data.m_128473_(KEY_SEED_OWNER_UUID);
		data.m_128473_(KEY_SEED_LIFETIME);
		data.m_128473_(KEY_SEED_AGE);
		data.m_128473_(KEY_SEED_CHARGE_RANGE);
		// With explode set and the seed flag removed, isPendingSeed now rejects this entity, so
		// ticking and seed lookups ignore it.
		data.m_128379_(KEY_EXPLODE, true);
		data.m_128379_(KEY_BETRAYAL, true);
		data.m_128347_(KEY_CNT1, 0.0);
		data.m_128347_(KEY_CNT3, 0.0);
		data.m_128347_(KEY_CNT_LIFE, 0.0);
		data.m_128347_(KEY_X_POWER, 0.0);
		data.m_128347_(KEY_Y_POWER, 0.0);
		data.m_128347_(KEY_Z_POWER, 0.0);
		copyPreparedPurpleAttributes(seed, preparedPurple);
		// The seed keeps its waiting position but takes the prepared Purple's rotation, and its
		// velocity is zeroed.
		seed.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_,
			preparedPurple.m_146908_(), preparedPurple.m_146909_());
		seed.m_20256_(Vec3.f_82478_);
		AIPurpleProcedureHook.clampPurpleSizeAttributeBaseValue(seed);
		// The prepared Purple is discarded only after its data and attributes have been copied.
		preparedPurple.m_146870_();
	}

	/**
	 * Copies max health, current health, the size attribute and the size data from the prepared Purple to the seed.
	 */
	private static void copyPreparedPurpleAttributes(Entity seed, Entity preparedPurple) {
		// Both entities must be living for attribute copying; otherwise only the NBT merge done by
		// the caller applies.
		if (!(seed instanceof LivingEntity seedLiving) || !(preparedPurple instanceof LivingEntity preparedLiving)) return;

		AttributeInstance preparedMaxHealth = preparedLiving.m_21051_(Attributes.f_22276_);
		AttributeInstance seedMaxHealth = seedLiving.m_21051_(Attributes.f_22276_);
		if (preparedMaxHealth != null && seedMaxHealth != null) {
			seedMaxHealth.m_22100_(preparedMaxHealth.m_22115_());
			// Current health is taken from the prepared Purple but capped at the seed's new
			// maximum.
			seedLiving.m_21153_(Math.min(seedLiving.m_21233_(), preparedLiving.m_21223_()));
		}

		AttributeInstance preparedSize =
			preparedLiving.m_21051_((Attribute) JujutsucraftModAttributes.SIZE.get());
		AttributeInstance seedSize =
			seedLiving.m_21051_((Attribute) JujutsucraftModAttributes.SIZE.get());
		if (preparedSize != null && seedSize != null) seedSize.m_22100_(preparedSize.m_22115_());

		// The size key is copied only when the seed has none, so an existing seed value is never
		// replaced here.
		if (!seed.getPersistentData().m_128441_(KEY_SIZE) && preparedPurple.getPersistentData().m_128441_(KEY_SIZE)) {
			seed.getPersistentData().m_128347_(
				KEY_SIZE,
				preparedPurple.getPersistentData().m_128459_(KEY_SIZE)
			);
		}
	}

	/**
	 * Null is tolerated, so callers may clear the binding on any path.
	 */
	private static void clearSeedUse(Entity entity) {
		if (entity == null) return;
		CompoundTag data = entity.getPersistentData();
		data.m_128473_(KEY_SEED_USE_ACTIVE);
		data.m_128473_(KEY_SEED_USE_UUID);
		data.m_128473_(KEY_SEED_RELEASE_ANIMATION_PLAYED);
	}
}
