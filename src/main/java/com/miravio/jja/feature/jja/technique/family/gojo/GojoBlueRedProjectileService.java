/*
 * Runs two projectile variants: a charged Blue and a launched Red. A charged Blue needs its
 * owner's cnt6 to be at least 5; it is placed in front of the owner, flies at a fixed speed, and
 * can be steered by the owner's look within a cone. A launched Red flies in a locked direction and
 * detonates on the first block or valid target. Spawn hooks tag the new entity's persistent data,
 * and tick hooks read those tags and the entity's cnt1 counter to move, stop or discard it.
 * Spawn-data helpers copy the same tags through a packet buffer. Holding the technique modifier
 * stops a Blue and keeps a Red from becoming a projectile.
 */
package com.miravio.jja.feature.jja.technique.family.gojo;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.BlueEntity;
import net.mcreator.jujutsucraft.entity.RedEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless holder of static methods; all per-entity state lives in the entity's persistent data
 * under the keys below, and the spawn-data methods replicate that state.
 */
public final class GojoBlueRedProjectileService {
	private static final String KEY_MAXIMUM_BLUE = "jjaGojoMaximumBlue";
	private static final String KEY_BLUE_BASE_LIFETIME = "jjaGojoBlueBaseLifetime";
	private static final String KEY_BLUE_EFFECTIVE_LIFETIME = "jjaGojoBlueEffectiveLifetime";
	private static final String KEY_BLUE_ENTITY_LIFETIME = "jjaGojoBlueEntityLifetime";
	private static final String KEY_BLUE_STEERING_LOCKED = "jjaGojoBlueSteeringLocked";
	private static final String KEY_BLUE_STOPPED = "jjaGojoBlueStopped";
	private static final String KEY_BLUE_DIR_X = "jjaGojoBlueDirX";
	private static final String KEY_BLUE_DIR_Y = "jjaGojoBlueDirY";
	private static final String KEY_BLUE_DIR_Z = "jjaGojoBlueDirZ";
	private static final String KEY_BLUE_LAUNCH_DIR_X = "jjaGojoBlueLaunchDirX";
	private static final String KEY_BLUE_LAUNCH_DIR_Y = "jjaGojoBlueLaunchDirY";
	private static final String KEY_BLUE_LAUNCH_DIR_Z = "jjaGojoBlueLaunchDirZ";
	private static final String KEY_RED_PROJECTILE = "jjaGojoLaunchedRed";
	private static final String KEY_RED_DIRECTION_LOCKED = "jjaGojoRedDirectionLocked";
	private static final String KEY_RED_DIR_X = "jjaGojoRedDirX";
	private static final String KEY_RED_DIR_Y = "jjaGojoRedDirY";
	private static final String KEY_RED_DIR_Z = "jjaGojoRedDirZ";
	/**
	 * Keys shared with the entities' own data: cnt1 is the tick counter the lifetimes are compared
	 * against, cnt6 is read from the owner as the charge level, and the power keys hold a Red's
	 * motion vector.
	 */
	private static final String KEY_CNT1 = "cnt1";
	private static final String KEY_CNT6 = "cnt6";
	private static final String KEY_CIRCLE = "circle";
	private static final String KEY_X_POWER = "x_power";
	private static final String KEY_Y_POWER = "y_power";
	private static final String KEY_Z_POWER = "z_power";
	private static final String KEY_NAME_RANGED = "NameRanged";
	private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
	/**
	 * Owner cnt6 at or above this makes a spawned Blue a maximum Blue; below it prepareMaximumBlue
	 * leaves the entity untouched.
	 */
	private static final double MAXIMUM_BLUE_MIN_CNT6 = 5.0;
	private static final double PURPLE_PROJECTILE_SPEED = 6.0;
	private static final double BLUE_SPEED_DIVISOR = 5.0;
	private static final double RED_SPEED_DIVISOR = 2.0;
	private static final double NON_CHARGED_BLUE_DAMAGE_RANGE = 4.0D;
	private static final double ZONE_BLUE_EFFECTIVE_MULTIPLIER = 1.2D;
	private static final double ZONE_BLUE_ENTITY_MULTIPLIER = 20.0D;
	private static final double RED_BLOCK_STANDOFF = 4.0D;
	private static final double MAX_BLUE_STEERING_ANGLE_DEGREES = 45.0D;
	/**
	 * Precomputed once: cos and sin of 45 degrees, both about 0.7071, used to rebuild a direction
	 * lying exactly on the cone edge.
	 */
	private static final double MAX_BLUE_STEERING_COS = Math.cos(Math.toRadians(MAX_BLUE_STEERING_ANGLE_DEGREES));
	private static final double MAX_BLUE_STEERING_SIN = Math.sin(Math.toRadians(MAX_BLUE_STEERING_ANGLE_DEGREES));
	private static final double MAX_BLUE_TURN_PER_TICK_DEGREES = 6.0D;
	/**
	 * Cos about 0.9945 and sin about 0.1045 of the 6 degree per-tick turn limit.
	 */
	private static final double MAX_BLUE_TURN_PER_TICK_COS = Math.cos(Math.toRadians(MAX_BLUE_TURN_PER_TICK_DEGREES));
	private static final double MAX_BLUE_TURN_PER_TICK_SIN = Math.sin(Math.toRadians(MAX_BLUE_TURN_PER_TICK_DEGREES));
	/**
	 * Compared against squared length, so a vector shorter than 0.001 counts as having no
	 * direction.
	 */
	private static final double MIN_DIRECTION_LENGTH = 1.0E-6D;

	private GojoBlueRedProjectileService() {
	}

	/**
	 * Only Blue entities are handled. Every other Blue in every server level is discarded before
	 * the new one is configured, so at most one spawned Blue remains after this runs.
	 */
	public static void prepareBlueBeforeSpawn(@Nullable Entity owner, @Nullable Entity spawned) {
		if (!(spawned instanceof BlueEntity)) {
			return;
		}
		discardExistingBlueEntities(spawned);
		prepareMaximumBlue(owner, spawned);
	}

	public static void discardBlueEntitiesForReplacement(@Nullable Entity replacement) {
		discardExistingBlueEntities(replacement);
	}

	/**
	 * Example position: an owner 0.6 wide gets distance 2 × (1 + 0.6) = 3.2 along the look, at 0.9
	 * of the owner's height. Holding the modifier at spawn sets both the steering-locked and
	 * stopped flags, so the Blue stays still; otherwise it starts at speed 1.2. The owner's hollow
	 * purple seed is discarded last, after the Blue is fully set up.
	 */
	public static void prepareMaximumBlue(@Nullable Entity owner, @Nullable Entity spawned) {
		if (!(spawned instanceof BlueEntity) || owner == null
				|| owner.getPersistentData().m_128459_(KEY_CNT6) < MAXIMUM_BLUE_MIN_CNT6) {
			return;
		}

		CompoundTag data = spawned.getPersistentData();
		double cnt6 = owner.getPersistentData().m_128459_(KEY_CNT6);
		Vec3 direction = normalizedOrLook(owner.m_20154_(), owner);
		Vec3 position = redOffsetPosition(owner, direction, 2.0D);
		double baseLifetime = baseBlueLifetime(cnt6);
		int zoneAmplifier = zoneAmplifier(owner);
		boolean stopped = isTechniqueModifierHeld(owner);

		data.m_128379_(KEY_MAXIMUM_BLUE, true);
		data.m_128347_(KEY_BLUE_BASE_LIFETIME, baseLifetime);
		data.m_128347_(KEY_BLUE_EFFECTIVE_LIFETIME, blueEffectiveLifetime(baseLifetime, zoneAmplifier));
		data.m_128347_(KEY_BLUE_ENTITY_LIFETIME, blueEntityLifetime(baseLifetime, zoneAmplifier));
		data.m_128379_(KEY_BLUE_STEERING_LOCKED, stopped);
		data.m_128379_(KEY_BLUE_STOPPED, stopped);
		data.m_128379_(KEY_CIRCLE, false);
		writeDirection(data, KEY_BLUE_DIR_X, KEY_BLUE_DIR_Y, KEY_BLUE_DIR_Z, direction);
		writeDirection(data, KEY_BLUE_LAUNCH_DIR_X, KEY_BLUE_LAUNCH_DIR_Y, KEY_BLUE_LAUNCH_DIR_Z, direction);
		spawned.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), owner.m_146909_());
		if (stopped) {
			stopEntity(spawned);
		} else {
			setMotionFromDirection(spawned, direction, maximumBlueSpeed());
		}

		GojoHollowPurpleSeedService.discardSeedForOwner(owner);
	}

	/**
	 * Returns false while the next cnt1 is within the effective lifetime, leaving the tick alone.
	 * Past it but within the entity lifetime, this method advances cnt1 itself and holds the Blue
	 * still. Beyond both, the Blue is discarded, and only on the server. Example with no zone:
	 * base 45 makes both lifetimes 45. At cnt1 44 the next value is 45, so it returns false; at
	 * cnt1 45 the next value 46 exceeds both, so it discards. The middle branch only occurs under
	 * the zone effect, where the entity lifetime is longer.
	 */
	public static boolean tickMaximumBlueVisualOnly(LevelAccessor world, @Nullable Entity entity) {
		if (!isMaximumBlue(entity)) {
			return false;
		}

		CompoundTag data = entity.getPersistentData();
		double nextLifetime = data.m_128459_(KEY_CNT1) + 1.0D;
		if (nextLifetime <= data.m_128459_(KEY_BLUE_EFFECTIVE_LIFETIME)) {
			return false;
		}

		if (nextLifetime <= data.m_128459_(KEY_BLUE_ENTITY_LIFETIME)) {
			data.m_128347_(KEY_CNT1, nextLifetime);
			stopEntity(entity);
			return true;
		}

		if (!entity.m_9236_().m_5776_()) {
			entity.m_146870_();
		}
		return true;
	}

	/**
	 * Runs after the entity's own tick. Once cnt1 reaches the effective lifetime, or the Blue was
	 * stopped, velocity is forced to zero every tick, overriding whatever the entity set.
	 */
	public static void tickMaximumBlueAfterUpstream(@Nullable Entity entity) {
		if (!isMaximumBlue(entity) || entity.m_213877_()) {
			return;
		}

		CompoundTag data = entity.getPersistentData();
		if (data.m_128471_(KEY_BLUE_STOPPED) || data.m_128459_(KEY_CNT1) >= data.m_128459_(KEY_BLUE_EFFECTIVE_LIFETIME)) {
			stopEntity(entity);
			return;
		}

		applyMaximumBlueMotion(entity);
	}

	/**
	 * True for a maximum Blue whose cnt1 is still below the entity lifetime.
	 */
	public static boolean shouldSuppressMaximumBlueDiscard(@Nullable Entity entity) {
		return isMaximumBlue(entity) && entity.getPersistentData().m_128459_(KEY_CNT1) < entity.getPersistentData().m_128459_(KEY_BLUE_ENTITY_LIFETIME);
	}

	/**
	 * Holding the technique modifier leaves the Red untagged, so none of the projectile logic
	 * below applies to it.
	 */
	public static void prepareRedProjectile(@Nullable Entity owner, @Nullable Entity spawned) {
		if (!(spawned instanceof RedEntity) || owner == null) {
			return;
		}

		if (isTechniqueModifierHeld(owner)) {
			return;
		}

		spawned.getPersistentData().m_128379_(KEY_RED_PROJECTILE, true);
	}

	/**
	 * Acts only after the entity's start flag is set. On the server it first tries to turn the Red
	 * into a purple seed (true), then checks for an impact; a hit detonates in place and returns
	 * false. Otherwise, and always on the client, it stores the locked direction and moves at
	 * speed 3, returning true.
	 */
	public static boolean handleRedProjectileAfterStart(LevelAccessor world, @Nullable Entity entity) {
		if (!isRedProjectile(entity) || !(entity instanceof RedEntity red) || !Boolean.TRUE.equals(red.m_20088_()
				.m_135370_(RedEntity.DATA_flag_start))) {
			return false;
		}

		Vec3 direction = lockedRedLaunchDirection(world, entity);
		if (!entity.m_9236_().m_5776_()) {
			if (GojoHollowPurpleSeedService.tryCreateSeedFromRed(world, entity)) {
				return true;
			}

			Vec3 hitPosition = resolveRedImpactPosition(world, entity, direction);
			if (hitPosition != null) {
				detonateRedAt(entity, hitPosition);
				return false;
			}
		}

		writeDirection(entity.getPersistentData(), KEY_RED_DIR_X, KEY_RED_DIR_Y, KEY_RED_DIR_Z, direction);
		setMotionFromDirection(entity, direction, redProjectileSpeed());
		return true;
	}

	/**
	 * Field order here must match readBlueSpawnData exactly: owner UUID string, active flag, then
	 * only if active three lifetimes, two flags and two direction vectors. cnt1 is not sent.
	 */
	public static void writeBlueSpawnData(Entity entity, FriendlyByteBuf buffer) {
		CompoundTag data = entity.getPersistentData();
		buffer.m_130070_(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity));
		boolean active = data.m_128471_(KEY_MAXIMUM_BLUE);
		buffer.writeBoolean(active);
		if (!active) {
			return;
		}

		buffer.writeDouble(data.m_128459_(KEY_BLUE_BASE_LIFETIME));
		buffer.writeDouble(data.m_128459_(KEY_BLUE_EFFECTIVE_LIFETIME));
		buffer.writeDouble(data.m_128459_(KEY_BLUE_ENTITY_LIFETIME));
		buffer.writeBoolean(data.m_128471_(KEY_BLUE_STEERING_LOCKED));
		buffer.writeBoolean(data.m_128471_(KEY_BLUE_STOPPED));
		writeVector(buffer, blueDirection(entity));
		writeVector(buffer, blueLaunchDirection(entity));
	}

	/**
	 * An inactive flag stops reading after the owner UUID, matching the early return in
	 * writeBlueSpawnData.
	 */
	public static void readBlueSpawnData(Entity entity, FriendlyByteBuf buffer) {
		JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(entity, buffer.m_130277_());
		if (!buffer.readBoolean()) {
			return;
		}

		CompoundTag data = entity.getPersistentData();
		data.m_128379_(KEY_MAXIMUM_BLUE, true);
		data.m_128347_(KEY_BLUE_BASE_LIFETIME, buffer.readDouble());
		data.m_128347_(KEY_BLUE_EFFECTIVE_LIFETIME, buffer.readDouble());
		data.m_128347_(KEY_BLUE_ENTITY_LIFETIME, buffer.readDouble());
		data.m_128379_(KEY_BLUE_STEERING_LOCKED, buffer.readBoolean());
		data.m_128379_(KEY_BLUE_STOPPED, buffer.readBoolean());
		writeDirection(data, KEY_BLUE_DIR_X, KEY_BLUE_DIR_Y, KEY_BLUE_DIR_Z, readVector(buffer));
		writeDirection(data, KEY_BLUE_LAUNCH_DIR_X, KEY_BLUE_LAUNCH_DIR_Y, KEY_BLUE_LAUNCH_DIR_Z,
				readVector(buffer));
	}

	/**
	 * Order: active flag, then only if active the locked flag and the direction vector, mirrored
	 * by readRedSpawnData.
	 */
	public static void writeRedSpawnData(Entity entity, FriendlyByteBuf buffer) {
		CompoundTag data = entity.getPersistentData();
		boolean active = data.m_128471_(KEY_RED_PROJECTILE);
		buffer.writeBoolean(active);
		if (!active) {
			return;
		}

		buffer.writeBoolean(data.m_128471_(KEY_RED_DIRECTION_LOCKED));
		writeVector(buffer, redDirection(entity));
	}

	public static void readRedSpawnData(Entity entity, FriendlyByteBuf buffer) {
		if (!buffer.readBoolean()) {
			return;
		}

		CompoundTag data = entity.getPersistentData();
		data.m_128379_(KEY_RED_PROJECTILE, true);
		data.m_128379_(KEY_RED_DIRECTION_LOCKED, buffer.readBoolean());
		writeDirection(data, KEY_RED_DIR_X, KEY_RED_DIR_Y, KEY_RED_DIR_Z, readVector(buffer));
	}

	/**
	 * Example: cnt6 5 gives 30 × (1 + 0.5) = 45 ticks; the minimum charge therefore yields 45.
	 */
	static double baseBlueLifetime(double cnt6) {
		return 30.0D * (1.0D + cnt6 * 0.1D);
	}

	/**
	 * A negative amplifier means no zone effect. With the zone, amplifier 0 and base 45 give 45 ×
	 * 1.2 × 1 = 54, and amplifier 1 gives 108.
	 */
	static double blueEffectiveLifetime(double baseLifetime, int zoneAmplifier) {
		if (zoneAmplifier < 0) {
			return baseLifetime;
		}
		return baseLifetime * ZONE_BLUE_EFFECTIVE_MULTIPLIER * (zoneAmplifier + 1.0D);
	}

	/**
	 * Any zone level gives a flat 20× base, for example 900 for base 45; without the zone it
	 * equals the base lifetime.
	 */
	static double blueEntityLifetime(double baseLifetime, int zoneAmplifier) {
		return zoneAmplifier < 0 ? baseLifetime : baseLifetime * ZONE_BLUE_ENTITY_MULTIPLIER;
	}

	/**
	 * 6 / 5 = 1.2 blocks per tick.
	 */
	static double maximumBlueSpeed() {
		return PURPLE_PROJECTILE_SPEED / BLUE_SPEED_DIVISOR;
	}

	/**
	 * 6 / 2 = 3 blocks per tick; also sets the Red's lookahead distances.
	 */
	static double redProjectileSpeed() {
		return PURPLE_PROJECTILE_SPEED / RED_SPEED_DIVISOR;
	}

	static double nonChargedBlueDamageRange() {
		return NON_CHARGED_BLUE_DAMAGE_RANGE;
	}

	/**
	 * Both the current and the desired direction are first pulled inside the 45 degree cone around
	 * the launch direction, and the turn is then capped at 6 degrees. Because both end points lie
	 * in the cone, the result does too. A zero launch vector falls back to the zero-rotation
	 * facing.
	 */
	static Vec3 steerDirection(Vec3 launchDirection, Vec3 currentDirection, Vec3 desiredDirection) {
		Vec3 launch = normalizeOrDefault(launchDirection, Vec3.m_82498_(0.0F, 0.0F));
		Vec3 current = clampToLaunchCone(launch, normalizeOrDefault(currentDirection, launch));
		Vec3 desired = clampToLaunchCone(launch, normalizeOrDefault(desiredDirection, launch));
		return limitBlueTurn(current, desired);
	}

	/**
	 * Steps back 4 blocks from the hit along the flight direction. If that point lies behind the
	 * current position, the current position is used instead. Example: at the origin heading +x, a
	 * hit at x 6 gives x 2, but a hit at x 3 gives x −1, which is behind, so the origin is
	 * returned.
	 */
	static Vec3 redBlockDetonationPosition(Vec3 current, Vec3 direction, Vec3 hitLocation) {
		Vec3 normalized = normalizeOrDefault(direction, Vec3.m_82498_(0.0F, 0.0F));
		Vec3 detonation = hitLocation.m_82546_(normalized.m_82490_(RED_BLOCK_STANDOFF));
		return detonation.m_82546_(current).m_82526_(normalized) < 0.0D ? current : detonation;
	}

	static boolean isMaximumBlue(@Nullable Entity entity) {
		return entity instanceof BlueEntity && entity.getPersistentData().m_128471_(KEY_MAXIMUM_BLUE);
	}

	/**
	 * Ticks left before the discard in tickMaximumBlueVisualOnly, never negative; 0 for anything
	 * that is not a maximum Blue.
	 */
	static double remainingVisualLifetime(Entity blue) {
		if (!isMaximumBlue(blue)) {
			return 0.0D;
		}
		CompoundTag data = blue.getPersistentData();
		return Math.max(0.0D, data.m_128459_(KEY_BLUE_ENTITY_LIFETIME) - data.m_128459_(KEY_CNT1));
	}

	private static boolean isRedProjectile(@Nullable Entity entity) {
		return entity instanceof RedEntity && entity.getPersistentData().m_128471_(KEY_RED_PROJECTILE);
	}

	/**
	 * Discards every Blue entity other than the replacement, regardless of owner. Without a server
	 * handle only the replacement's own level is scanned.
	 */
	private static void discardExistingBlueEntities(@Nullable Entity replacement) {
		if (replacement == null || !(replacement.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}

		MinecraftServer server = serverLevel.m_7654_();
		if (server == null) {
			discardBlueEntitiesInLevel(serverLevel, replacement);
			return;
		}

		for (ServerLevel level : server.m_129785_()) {
			discardBlueEntitiesInLevel(level, replacement);
		}
	}

	/**
	 * Matches are collected first and discarded afterwards, so the level's entity iteration is not
	 * running while entities are discarded.
	 */
	private static void discardBlueEntitiesInLevel(ServerLevel level, Entity replacement) {
		List<Entity> blues = new ArrayList<>();
		for (Entity entity : level.m_8583_()) {
			if (entity != replacement && entity instanceof BlueEntity) {
				blues.add(entity);
			}
		}
		for (Entity entity : blues) {
			entity.m_146870_();
		}
	}

	/**
	 * The owner is resolved again each tick and may be absent, in which case the stored direction
	 * is kept. Holding the modifier latches both flags, so the Blue stays stopped even after
	 * release. Steering follows the owner's look only while unlocked and while cnt1 is within the
	 * effective lifetime.
	 */
	private static void applyMaximumBlueMotion(Entity blue) {
		CompoundTag data = blue.getPersistentData();
		Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(blue.m_9236_(),
				JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(blue));
		Vec3 direction = blueDirection(blue);

		if (data.m_128471_(KEY_BLUE_STOPPED)) {
			stopEntity(blue);
			return;
		}

		if (owner != null && isTechniqueModifierHeld(owner)) {
			data.m_128379_(KEY_BLUE_STEERING_LOCKED, true);
			data.m_128379_(KEY_BLUE_STOPPED, true);
			stopEntity(blue);
			return;
		}

		if (owner != null && !data.m_128471_(KEY_BLUE_STEERING_LOCKED)
				&& data.m_128459_(KEY_CNT1) <= data.m_128459_(KEY_BLUE_EFFECTIVE_LIFETIME)) {
			direction = steerDirection(blueLaunchDirection(blue), direction, owner.m_20154_());
			writeDirection(data, KEY_BLUE_DIR_X, KEY_BLUE_DIR_Y, KEY_BLUE_DIR_Z, direction);
		}
		setMotionFromDirection(blue, direction, maximumBlueSpeed());
	}

	private static boolean isTechniqueModifierHeld(@Nullable Entity entity) {
		return JjaPlayerInputApi.resolveTechniqueModifierHeld(entity);
	}

	/**
	 * The direction is captured once, from the owner's look or, with no owner, from the stored
	 * power vector. It is then reused on every later call, so turning after launch does not
	 * redirect the Red.
	 */
	private static Vec3 lockedRedLaunchDirection(LevelAccessor world, Entity red) {
		CompoundTag data = red.getPersistentData();
		if (!data.m_128471_(KEY_RED_DIRECTION_LOCKED)) {
			Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(world,
					JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(red));
			Vec3 direction = owner == null ? storedPowerDirection(red) : normalizedOrLook(owner.m_20154_(), owner);
			writeDirection(data, KEY_RED_DIR_X, KEY_RED_DIR_Y, KEY_RED_DIR_Z, direction);
			data.m_128379_(KEY_RED_DIRECTION_LOCKED, true);
		}
		return redDirection(red);
	}

	@Nullable
	private static Vec3 resolveRedImpactPosition(LevelAccessor world, Entity red, Vec3 direction) {
		Vec3 current = red.m_20182_();
		Vec3 blockHit = resolveRedBlockHit(red.m_9236_(), red, current, direction);
		if (blockHit != null) {
			return blockHit;
		}

		return hasRedEntityImpact(world, red, current, direction) ? current : null;
	}

	@Nullable
	private static Vec3 resolveRedBlockHit(Level level, Entity red, Vec3 current, Vec3 direction) {
		// Looks 7 blocks ahead (speed 3 + 4), more than one tick of travel, so the 4 block
		// standoff can still be placed in front of the Red.
		Vec3 normalized = normalizeOrDefault(direction, redDirection(red));
		Vec3 end = current.m_82549_(normalized.m_82490_(redProjectileSpeed() + 4.0D));
		BlockHitResult hitResult = level.m_45547_(
				new ClipContext(current, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, red));
		if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
			return null;
		}

		return redBlockDetonationPosition(current, normalized, hitResult.m_82450_());
	}

	private static boolean hasRedEntityImpact(LevelAccessor world, Entity red, Vec3 current, Vec3 direction) {
		if (!(world instanceof Level level)) {
			return false;
		}

		// Sweeps one tick of travel (3 blocks), widened by 4 on every side, and returns true on
		// the first living entity not excluded.
		double radius = nonChargedBlueDamageRange();
		Vec3 end = current.m_82549_(normalizeOrDefault(direction, redDirection(red)).m_82490_(redProjectileSpeed()));
		AABB area = new AABB(current, end).m_82400_(radius);
		for (Entity target : level.m_6443_(Entity.class, area, Entity::m_6084_)) {
			if (isExcludedRedImpactTarget(world, red, target)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Excludes the Red itself and its owner, matched by UUID string and by resolved entity. It
	 * also excludes entities sharing its nonzero ranged name, and any target the attack logic says
	 * may not be attacked.
	 */
	private static boolean isExcludedRedImpactTarget(LevelAccessor world, Entity red, Entity target) {
		if (target == red) {
			return true;
		}

		String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(red);
		if (!ownerUuid.isBlank() && ownerUuid.equals(target.m_20149_())) {
			return true;
		}

		Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(red.m_9236_(), ownerUuid);
		if (target == owner || hasMatchingNameRanged(red, target)) {
			return true;
		}

		return !LogicAttackProcedure.execute(world, red, target);
	}

	private static boolean hasMatchingNameRanged(Entity red, Entity target) {
		// A value of 0 counts as unset, so it never matches.
		double ownerName = red.getPersistentData().m_128459_(KEY_NAME_RANGED_RANGED);
		return ownerName != 0.0D && (ownerName == target.getPersistentData().m_128459_(KEY_NAME_RANGED)
				|| ownerName == target.getPersistentData().m_128459_(KEY_NAME_RANGED_RANGED));
	}

	/**
	 * Removing both projectile keys makes isRedProjectile false from now on, so
	 * handleRedProjectileAfterStart ignores this Red. The power vector gets the last direction at
	 * speed 3, cnt1 restarts at 0, and the Red is left motionless at the detonation point.
	 */
	private static void detonateRedAt(Entity red, Vec3 position) {
		CompoundTag data = red.getPersistentData();
		Vec3 direction = redDirection(red);
		red.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, red.m_146908_(), red.m_146909_());
		data.m_128473_(KEY_RED_PROJECTILE);
		data.m_128473_(KEY_RED_DIRECTION_LOCKED);
		data.m_128347_(KEY_X_POWER, direction.f_82479_ * redProjectileSpeed());
		data.m_128347_(KEY_Y_POWER, direction.f_82480_ * redProjectileSpeed());
		data.m_128347_(KEY_Z_POWER, direction.f_82481_ * redProjectileSpeed());
		data.m_128347_(KEY_CNT1, 0.0D);
		red.m_20256_(Vec3.f_82478_);
	}

	private static Vec3 redOffsetPosition(Entity owner, Vec3 direction, double distanceMultiplier) {
		double distance = distanceMultiplier * (1.0D + owner.m_20205_());
		return new Vec3(owner.m_20185_() + direction.f_82479_ * distance,
				owner.m_20186_() + owner.m_20206_() * 0.9D + direction.f_82480_ * distance,
				owner.m_20189_() + direction.f_82481_ * distance);
	}

	/**
	 * Returns −1 for entities that are not living or have no zone effect, so amplifier 0 still
	 * counts as having the zone.
	 */
	private static int zoneAmplifier(Entity owner) {
		if (owner instanceof LivingEntity livingEntity) {
			MobEffectInstance zone = livingEntity.m_21124_(JujutsucraftModMobEffects.ZONE.get());
			return zone == null ? -1 : zone.m_19564_();
		}
		return -1;
	}

	private static Vec3 blueDirection(Entity entity) {
		return direction(entity.getPersistentData(), KEY_BLUE_DIR_X, KEY_BLUE_DIR_Y, KEY_BLUE_DIR_Z, entity);
	}

	/**
	 * Only the x key is checked; a Blue without launch keys uses its current direction as the cone
	 * axis.
	 */
	private static Vec3 blueLaunchDirection(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128441_(KEY_BLUE_LAUNCH_DIR_X)) {
			return blueDirection(entity);
		}
		return direction(data, KEY_BLUE_LAUNCH_DIR_X, KEY_BLUE_LAUNCH_DIR_Y, KEY_BLUE_LAUNCH_DIR_Z, entity);
	}

	private static Vec3 redDirection(Entity entity) {
		return direction(entity.getPersistentData(), KEY_RED_DIR_X, KEY_RED_DIR_Y, KEY_RED_DIR_Z, entity);
	}

	private static Vec3 storedPowerDirection(Entity entity) {
		return normalizeOrDefault(new Vec3(entity.getPersistentData().m_128459_(KEY_X_POWER),
				entity.getPersistentData().m_128459_(KEY_Y_POWER), entity.getPersistentData().m_128459_(KEY_Z_POWER)),
				entity.m_20154_());
	}

	/**
	 * A missing or near-zero stored vector falls back to the entity's look direction.
	 */
	private static Vec3 direction(CompoundTag data, String keyX, String keyY, String keyZ, Entity fallbackSource) {
		return normalizeOrDefault(new Vec3(data.m_128459_(keyX), data.m_128459_(keyY), data.m_128459_(keyZ)),
				fallbackSource.m_20154_());
	}

	/**
	 * Stored values are always unit length; a zero input is stored as the zero-rotation facing.
	 */
	private static void writeDirection(CompoundTag data, String keyX, String keyY, String keyZ, Vec3 direction) {
		Vec3 normalized = normalizeOrDefault(direction, Vec3.m_82498_(0.0F, 0.0F));
		data.m_128347_(keyX, normalized.f_82479_);
		data.m_128347_(keyY, normalized.f_82480_);
		data.m_128347_(keyZ, normalized.f_82481_);
	}

	private static void setMotionFromDirection(Entity entity, Vec3 direction, double speed) {
		Vec3 normalized = normalizeOrDefault(direction, entity.m_20154_());
		entity.m_20256_(normalized.m_82490_(speed));
		alignEntityRotation(entity, normalized);
	}

	private static void stopEntity(Entity entity) {
		entity.m_20256_(Vec3.f_82478_);
	}

	/**
	 * Yaw is atan2(z, x) in degrees minus 90, and pitch is the negated elevation. Example: +z
	 * gives yaw 0, +x gives yaw −90, and straight up gives pitch −90. Previous-tick rotations are
	 * set to the same values so rendering does not interpolate from the old facing.
	 */
	private static void alignEntityRotation(Entity entity, Vec3 direction) {
		Vec3 normalized = normalizeOrDefault(direction, entity.m_20154_());
		double horizontal = Math.sqrt(normalized.f_82479_ * normalized.f_82479_
				+ normalized.f_82481_ * normalized.f_82481_);
		float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(normalized.f_82480_, horizontal) * (180.0F / (float) Math.PI));
		entity.m_146922_(yaw);
		entity.m_146926_(pitch);
		entity.m_5616_(yaw);
		entity.m_5618_(yaw);
		entity.f_19859_ = yaw;
		entity.f_19860_ = pitch;
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.f_20884_ = yaw;
			livingEntity.f_20886_ = yaw;
		}
	}

	private static Vec3 normalizedOrLook(Vec3 vector, Entity fallbackSource) {
		return normalizeOrDefault(vector, fallbackSource.m_20154_());
	}

	/**
	 * Falls back in order: the vector, then the fallback, then the zero-rotation facing, so the
	 * result is always unit length.
	 */
	private static Vec3 normalizeOrDefault(Vec3 vector, Vec3 fallback) {
		if (vector.m_82556_() >= MIN_DIRECTION_LENGTH)
			return vector.m_82541_();
		return fallback.m_82556_() >= MIN_DIRECTION_LENGTH ? fallback.m_82541_() : Vec3.m_82498_(0.0F, 0.0F);
	}

	/**
	 * Outside the cone, the direction is rebuilt at exactly 45 degrees on the same side: launch ×
	 * cos plus the unit sideways part × sin. An exact opposite has no sideways part, so it snaps
	 * to the launch direction.
	 */
	private static Vec3 clampToLaunchCone(Vec3 launchDirection, Vec3 direction) {
		double dot = Mth.m_14008_(direction.m_82526_(launchDirection), -1.0D, 1.0D);
		if (dot >= MAX_BLUE_STEERING_COS) {
			return direction;
		}

		Vec3 lateral = direction.m_82546_(launchDirection.m_82490_(direction.m_82526_(launchDirection)));
		if (lateral.m_82556_() < MIN_DIRECTION_LENGTH) {
			return launchDirection;
		}
		return normalizeOrDefault(launchDirection.m_82490_(MAX_BLUE_STEERING_COS)
				.m_82549_(lateral.m_82541_().m_82490_(MAX_BLUE_STEERING_SIN)), launchDirection);
	}

	/**
	 * Same construction with 6 degrees around the current direction. Example: a desired direction
	 * 90 degrees away yields one rotated 6 degrees toward it, and an exact reversal keeps the
	 * current direction.
	 */
	private static Vec3 limitBlueTurn(Vec3 currentDirection, Vec3 desiredDirection) {
		double dot = Mth.m_14008_(desiredDirection.m_82526_(currentDirection), -1.0D, 1.0D);
		if (dot >= MAX_BLUE_TURN_PER_TICK_COS) {
			return desiredDirection;
		}

		Vec3 lateral = desiredDirection.m_82546_(
				currentDirection.m_82490_(desiredDirection.m_82526_(currentDirection)));
		if (lateral.m_82556_() < MIN_DIRECTION_LENGTH) {
			return currentDirection;
		}
		return normalizeOrDefault(currentDirection.m_82490_(MAX_BLUE_TURN_PER_TICK_COS)
				.m_82549_(lateral.m_82541_().m_82490_(MAX_BLUE_TURN_PER_TICK_SIN)), currentDirection);
	}

	private static void writeVector(FriendlyByteBuf buffer, Vec3 vector) {
		buffer.writeDouble(vector.f_82479_);
		buffer.writeDouble(vector.f_82480_);
		buffer.writeDouble(vector.f_82481_);
	}

	private static Vec3 readVector(FriendlyByteBuf buffer) {
		return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
	}
}
