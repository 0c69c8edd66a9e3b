/*
 * Lifecycle hooks for the maximum blue form of the blue entity, plus pass-throughs to the red
 * projectile runtime. Before a blue spawns, other blue entities in every server level are
 * discarded. If the owner's cnt6 is at least 5, the new blue is marked as maximum blue and gets
 * lifetimes, lock flags and directions in its persistent data. It is then placed ahead of the
 * owner and either moved or stopped. During play, the after-tick hook steers it toward the owner's
 * look within the launch cone. The visual-only tick counts cnt1 past the effective lifetime and
 * discards the entity at the entity lifetime.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class GojoLimitlessProjectileRuntime {
	private GojoLimitlessProjectileRuntime() {
	}

	/**
	 * Existing blues are discarded before marking; the new entity is excluded by identity, so it
	 * survives.
	 */
	public static void prepareBlueBeforeSpawn(@Nullable Entity owner, @Nullable Entity spawned) {
		if (JjcEntityKinds.is(spawned, JjcEntityKind.BlueEntity)) {
			discardExistingBlueEntities(spawned);
			prepareMaximumBlue(owner, spawned);
		}
	}

	public static void discardBlueEntitiesForReplacement(@Nullable Entity replacement) {
		discardExistingBlueEntities(replacement);
	}

	public static double blueDamageBase() {
		return GojoLimitlessProjectileKinematics.blueDamage(0.0D);
	}

	/**
	 * Casts with owner cnt6 below 5 leave the entity unmarked as an ordinary blue. At the end, the
	 * owner's Hollow Purple seed is discarded.
	 */
	public static void prepareMaximumBlue(@Nullable Entity owner, @Nullable Entity spawned) {
		if (!JjcEntityKinds.is(spawned, JjcEntityKind.BlueEntity) || owner == null
				|| owner.getPersistentData().m_128459_("cnt6") < 5.0D) {
			return;
		}
		CompoundTag data = spawned.getPersistentData();
		double cnt6 = owner.getPersistentData().m_128459_("cnt6");
		Vec3 direction = GojoLimitlessProjectileKinematics.normalizedOrLook(owner.m_20154_(), owner);
		Vec3 position = redOffsetPosition(owner, direction, 2.0D);
		double baseLifetime = GojoLimitlessProjectileKinematics.baseBlueLifetime(cnt6);
		int zoneAmplifier = zoneAmplifier(owner);
		// Holding the technique branch input at cast spawns the blue both steering-locked and
		// stopped.
		boolean stopped = isTechniqueBranchHeld(owner);

		EntityPersistentData.set(data, GojoEntityData.MAXIMUM_BLUE, true);
		EntityPersistentData.set(data, GojoEntityData.BLUE_BASE_LIFETIME, baseLifetime);
		EntityPersistentData.set(data, GojoEntityData.BLUE_EFFECTIVE_LIFETIME,
				GojoLimitlessProjectileKinematics.blueEffectiveLifetime(baseLifetime, zoneAmplifier));
		EntityPersistentData.set(data, GojoEntityData.BLUE_ENTITY_LIFETIME,
				GojoLimitlessProjectileKinematics.blueEntityLifetime(baseLifetime, zoneAmplifier));
		EntityPersistentData.set(data, GojoEntityData.BLUE_STEERING_LOCKED, stopped);
		EntityPersistentData.set(data, GojoEntityData.BLUE_STOPPED, stopped);
		data.m_128379_("circle", false);
		// Current and launch directions start equal, so the steering cone is centered on the
		// owner's look at cast time.
		writeBlueDirection(data, direction);
		writeBlueLaunchDirection(data, direction);

		// The rotation copied from the owner here is realigned to the direction by setMotion when
		// the blue moves.
		spawned.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), owner.m_146909_());
		if (stopped) {
			GojoLimitlessProjectileKinematics.stop(spawned);
		} else {
			GojoLimitlessProjectileKinematics.setMotion(spawned, direction,
					GojoLimitlessProjectileKinematics.maximumBlueSpeed());
		}
		GojoHollowPurpleSeedLifecycle.discardSeedForOwner(owner);
	}

	/**
	 * Returns false to let the normal tick run while cnt1 + 1 is within the effective lifetime.
	 * Between the two lifetimes it advances cnt1 and holds still. Past the entity lifetime it
	 * discards the entity, except on the client side, and returns true. Example with effective 54
	 * and entity 450: next values 55 to 450 freeze the blue, and 451 removes it.
	 */
	public static boolean tickMaximumBlueVisualOnly(LevelAccessor world, @Nullable Entity entity) {
		if (!isMaximumBlue(entity)) {
			return false;
		}
		CompoundTag data = entity.getPersistentData();
		double nextLifetime = data.m_128459_("cnt1") + 1.0D;
		if (nextLifetime <= EntityPersistentData.get(data, GojoEntityData.BLUE_EFFECTIVE_LIFETIME).doubleValue()) {
			return false;
		}
		if (nextLifetime > EntityPersistentData.get(data, GojoEntityData.BLUE_ENTITY_LIFETIME).doubleValue()) {
			if (!entity.m_9236_().m_5776_()) {
				entity.m_146870_();
			}
			return true;
		}
		data.m_128347_("cnt1", nextLifetime);
		GojoLimitlessProjectileKinematics.stop(entity);
		return true;
	}

	/**
	 * Removed entities are skipped. Once the stopped flag is set, or cnt1 has reached the
	 * effective lifetime, the blue only has its motion zeroed.
	 */
	public static void tickMaximumBlueAfterJjc(@Nullable Entity entity) {
		if (!isMaximumBlue(entity) || entity.m_213877_()) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		if (EntityPersistentData.get(data, GojoEntityData.BLUE_STOPPED).booleanValue()
				|| data.m_128459_("cnt1") >= EntityPersistentData.get(data, GojoEntityData.BLUE_EFFECTIVE_LIFETIME)
						.doubleValue()) {
			GojoLimitlessProjectileKinematics.stop(entity);
			return;
		}
		applyMaximumBlueMotion(entity);
	}

	/**
	 * Divides the entity lifetime by the blue's own 1 + cnt6 × 0.1, so scaling the result back by
	 * that multiplier yields BLUE_ENTITY_LIFETIME. Example: lifetime 450 with cnt6 5 gives 300.
	 * The zero check covers cnt6 = -10.
	 */
	public static double resolveMaximumBlueNativeLifetimeBase(@Nullable Entity entity, double original) {
		if (!isMaximumBlue(entity)) {
			return original;
		}
		double multiplier = 1.0D + entity.getPersistentData().m_128459_("cnt6") * 0.1D;
		return multiplier == 0.0D
				? original
				: EntityPersistentData.get(entity.getPersistentData(), GojoEntityData.BLUE_ENTITY_LIFETIME).doubleValue()
						/ multiplier;
	}

	public static void prepareRedProjectile(@Nullable Entity owner, @Nullable Entity spawned) {
		GojoRedProjectileRuntime.prepare(owner, spawned);
	}

	public static boolean handleRedProjectileAfterStart(LevelAccessor world, @Nullable Entity entity) {
		return GojoRedProjectileRuntime.tickAfterStart(world, entity);
	}

	static boolean isMaximumBlue(@Nullable Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.BlueEntity)
				&& EntityPersistentData.get(entity, GojoEntityData.MAXIMUM_BLUE).booleanValue();
	}

	/**
	 * Clamped at zero, so a blue already past its entity lifetime reports 0.
	 */
	static double remainingVisualLifetime(Entity blue) {
		if (!isMaximumBlue(blue)) {
			return 0.0D;
		}
		CompoundTag data = blue.getPersistentData();
		return Math.max(0.0D, EntityPersistentData.get(data, GojoEntityData.BLUE_ENTITY_LIFETIME).doubleValue()
				- data.m_128459_("cnt1"));
	}

	private static void discardExistingBlueEntities(@Nullable Entity replacement) {
		// Runs only on a ServerLevel. Without a server, only the replacement's own level is
		// searched.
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

	private static void discardBlueEntitiesInLevel(ServerLevel level, Entity replacement) {
		// Blues are collected first and discarded in a second loop, so the level's entity
		// collection is not changed while it is being iterated.
		List<Entity> blues = new ArrayList<>();
		for (Entity entity : level.m_8583_()) {
			if (entity != replacement && JjcEntityKinds.is(entity, JjcEntityKind.BlueEntity)) {
				blues.add(entity);
			}
		}
		for (Entity blue : blues) {
			blue.m_146870_();
		}
	}

	/**
	 * The owner is resolved from the stored UUID and may be null. Then the blue keeps flying along
	 * its stored direction without steering or stopping.
	 */
	private static void applyMaximumBlueMotion(Entity blue) {
		CompoundTag data = blue.getPersistentData();
		Entity owner = JjcEntityRelations.resolve(blue.m_9236_(), JjcEntityRelations.ownerUuid(blue));
		Vec3 direction = blueDirection(blue);
		if (EntityPersistentData.get(data, GojoEntityData.BLUE_STOPPED).booleanValue()) {
			GojoLimitlessProjectileKinematics.stop(blue);
			return;
		}
		// Holding the branch input sets both flags, so the check above stops the blue on every
		// later tick.
		if (owner != null && isTechniqueBranchHeld(owner)) {
			EntityPersistentData.set(data, GojoEntityData.BLUE_STEERING_LOCKED, true);
			EntityPersistentData.set(data, GojoEntityData.BLUE_STOPPED, true);
			GojoLimitlessProjectileKinematics.stop(blue);
			return;
		}
		// Steering runs only while unlocked and while cnt1 is within the effective lifetime. The
		// new direction is stored, so the next tick turns from it again by at most 6°.
		if (owner != null && !EntityPersistentData.get(data, GojoEntityData.BLUE_STEERING_LOCKED).booleanValue()
				&& data.m_128459_("cnt1") <= EntityPersistentData
						.get(data, GojoEntityData.BLUE_EFFECTIVE_LIFETIME).doubleValue()) {
			direction = GojoLimitlessProjectileKinematics.steerDirection(blueLaunchDirection(blue), direction,
					owner.m_20154_());
			writeBlueDirection(data, direction);
		}
		GojoLimitlessProjectileKinematics.setMotion(blue, direction,
				GojoLimitlessProjectileKinematics.maximumBlueSpeed());
	}

	private static boolean isTechniqueBranchHeld(@Nullable Entity entity) {
		return TechniqueBranchInput.resolve(entity);
	}

	private static Vec3 redOffsetPosition(Entity owner, Vec3 direction, double distanceMultiplier) {
		// With an owner width of 0.6 and multiplier 2, the blue spawns 3.2 blocks along the
		// direction, starting from 0.9 of the owner's height.
		double distance = distanceMultiplier * (1.0D + owner.m_20205_());
		return new Vec3(owner.m_20185_() + direction.f_82479_ * distance,
				owner.m_20186_() + owner.m_20206_() * 0.9D + direction.f_82480_ * distance,
				owner.m_20189_() + direction.f_82481_ * distance);
	}

	/**
	 * -1 stands for a non-living owner or no zone effect, matching the negative-amplifier check in
	 * the lifetime formulas. Otherwise the effect's amplifier is returned.
	 */
	private static int zoneAmplifier(Entity owner) {
		if (owner instanceof LivingEntity livingEntity) {
			MobEffectInstance zone = livingEntity.m_21124_(JjcEffects.get(JjcEffect.ZONE));
			return zone == null ? -1 : zone.m_19564_();
		}
		return -1;
	}

	static Vec3 blueDirection(Entity entity) {
		return direction(entity.getPersistentData(), GojoEntityData.BLUE_DIR_X, GojoEntityData.BLUE_DIR_Y,
				GojoEntityData.BLUE_DIR_Z, entity);
	}

	/**
	 * Without stored launch keys, the current direction serves as the cone center.
	 */
	static Vec3 blueLaunchDirection(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		if (!EntityPersistentData.contains(data, GojoEntityData.BLUE_LAUNCH_DIR_X)) {
			return blueDirection(entity);
		}
		return direction(data, GojoEntityData.BLUE_LAUNCH_DIR_X, GojoEntityData.BLUE_LAUNCH_DIR_Y,
				GojoEntityData.BLUE_LAUNCH_DIR_Z, entity);
	}

	static Vec3 redDirection(Entity entity) {
		return GojoRedProjectileRuntime.direction(entity);
	}

	/**
	 * Missing or zero components fall back to the entity's own look direction.
	 */
	private static Vec3 direction(CompoundTag data, PersistentDataKey<Double> keyX, PersistentDataKey<Double> keyY,
			PersistentDataKey<Double> keyZ, Entity fallbackSource) {
		return GojoLimitlessProjectileKinematics.normalizeOrDefault(
				new Vec3(EntityPersistentData.get(data, keyX).doubleValue(), EntityPersistentData.get(data, keyY).doubleValue(),
						EntityPersistentData.get(data, keyZ).doubleValue()),
				fallbackSource.m_20154_());
	}

	private static void writeDirection(CompoundTag data, PersistentDataKey<Double> keyX, PersistentDataKey<Double> keyY,
			PersistentDataKey<Double> keyZ, Vec3 direction) {
		// Stored components are always a unit vector; a zero input is stored as the zero-rotation
		// direction.
		Vec3 normalized = GojoLimitlessProjectileKinematics.normalizeOrDefault(direction, Vec3.m_82498_(0.0F, 0.0F));
		EntityPersistentData.set(data, keyX, normalized.f_82479_);
		EntityPersistentData.set(data, keyY, normalized.f_82480_);
		EntityPersistentData.set(data, keyZ, normalized.f_82481_);
	}

	static void writeBlueDirection(CompoundTag data, Vec3 direction) {
		writeDirection(data, GojoEntityData.BLUE_DIR_X, GojoEntityData.BLUE_DIR_Y, GojoEntityData.BLUE_DIR_Z, direction);
	}

	static void writeBlueLaunchDirection(CompoundTag data, Vec3 direction) {
		writeDirection(data, GojoEntityData.BLUE_LAUNCH_DIR_X, GojoEntityData.BLUE_LAUNCH_DIR_Y,
				GojoEntityData.BLUE_LAUNCH_DIR_Z, direction);
	}

	static void writeRedDirection(CompoundTag data, Vec3 direction) {
		GojoRedProjectileRuntime.writeDirection(data, direction);
	}
}
