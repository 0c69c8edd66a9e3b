/*
 * Keeps a player's run-attack skill locked onto one enemy. When the skill is about to switch from
 * moving to attacking, the nearest qualifying enemy's UUID is stored under TARGET_KEY in the
 * player's persistent data, and later calls turn the player toward that stored entity. The public
 * methods share only that stored UUID: capture must run before rotation has anything to follow,
 * and each public method removes the key once the entity is not a player in the run-attack skill.
 * Candidates pass self, projectile, infinity, activity and attack-logic checks before their
 * distances are compared.
 */
package com.miravio.jja.feature.jja.technique.family.maki;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AntiInfinityProcedure;
import net.mcreator.jujutsucraft.procedures.GetDistanceIteratorProcedure;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RotateEntityProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MakiRunAttackFollowService {
	/**
	 * Persistent-data key holding the captured target's UUID as a string; it is removed rather
	 * than blanked when the target is dropped.
	 */
	public static final String TARGET_KEY = "jjaMakiRunAttackTarget";

	/**
	 * The persistent 'skill' value that marks the run attack; it is compared exactly, so any other
	 * value clears the target.
	 */
	static final double RUN_ATTACK_SKILL = -93.0D;
	/**
	 * Strict upper bound on enemy distance for the switch, applied both to the caller's nearest
	 * distance and to the best scanned candidate.
	 */
	static final double SWITCH_DISTANCE = 3.0D;
	/**
	 * The scan box is centred this far ahead along the look vector and grown by the scan radius,
	 * so looking along +x from x=0 it covers x from 0 to 32.
	 */
	private static final double NEAREST_ENEMY_LOOK_DISTANCE = 16.0D;
	private static final double NEAREST_ENEMY_SCAN_RADIUS = 16.0D;

	private MakiRunAttackFollowService() {
	}

	/**
	 * Always returns the distance it was given, unchanged; its only effect is on TARGET_KEY.
	 */
	public static double captureTargetWhenAttackSwitches(LevelAccessor world, Entity entity, double nearestEnemyDistance) {
		if (!isMakiRunAttack(entity)) {
			clearTarget(entity);
			return nearestEnemyDistance;
		}
		// While 'cnt7' is non-zero the capture is left as it is, so a target stored earlier stays
		// fixed and is not replaced.
		if (entity.getPersistentData().m_128459_("cnt7") != 0.0D) {
			return nearestEnemyDistance;
		}
		// The caller's nearest distance is checked first, so the scan only runs once some enemy is
		// already within range.
		if (!shouldSwitchFromMovementToAttack(nearestEnemyDistance)) {
			clearTarget(entity);
			return nearestEnemyDistance;
		}
		// A scan that finds nothing under the switch distance clears the key, so no stale target
		// survives a failed capture.
		findNearestSwitchTarget(world, entity).ifPresentOrElse(
				target -> entity.getPersistentData().m_128359_(TARGET_KEY, target.m_20149_()),
				() -> clearTarget(entity));
		return nearestEnemyDistance;
	}

	/**
	 * Re-resolves the target from its UUID on every call and drops it if the lookup fails, it is
	 * not a LivingEntity, it fails m_6084_ or it is no longer attackable; otherwise the player
	 * aims at the middle of its height.
	 */
	public static void rotateTowardCapturedTarget(LevelAccessor world, Entity entity) {
		if (!isMakiRunAttack(entity)) {
			clearTarget(entity);
			return;
		}
		Entity target = resolveTarget(world, entity);
		if (!isValidFollowTarget(world, entity, target)) {
			clearTarget(entity);
			return;
		}
		RotateEntityProcedure.execute(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), entity);
	}

	/**
	 * Clears only once the entity has left the run attack, so an active capture stays intact.
	 */
	public static void clearTargetWhenFinished(Entity entity) {
		if (!isMakiRunAttack(entity)) {
			clearTarget(entity);
		}
	}

	static boolean shouldSwitchFromMovementToAttack(double nearestEnemyDistance) {
		return nearestEnemyDistance < SWITCH_DISTANCE;
	}

	/**
	 * Null and non-player entities fail the instanceof check before any persistent data is read.
	 */
	static boolean isMakiRunAttack(@Nullable Entity entity) {
		return entity instanceof Player && entity.getPersistentData().m_128459_("skill") == RUN_ATTACK_SKILL;
	}

	private static Optional<Entity> findNearestSwitchTarget(LevelAccessor world, Entity entity) {
		if (world == null || entity == null) {
			return Optional.empty();
		}

		var look = entity.m_20154_();
		var center = new Vec3(entity.m_20185_() + look.f_82479_ * NEAREST_ENEMY_LOOK_DISTANCE,
				entity.m_20186_() + entity.m_20206_() * 0.5D + look.f_82480_ * NEAREST_ENEMY_LOOK_DISTANCE,
				entity.m_20189_() + look.f_82481_ * NEAREST_ENEMY_LOOK_DISTANCE);
		Entity bestEntity = null;
		double bestDistance = Double.MAX_VALUE;
		// The predicate accepts every entity in the box; on equal distances the first one found is
		// kept because the comparison is strict.
		for (Entity candidate : world.m_6443_(Entity.class, new AABB(center, center).m_82400_(NEAREST_ENEMY_SCAN_RADIUS), ignored -> true)) {
			if (!isNearestEnemyCandidate(world, entity, candidate)) {
				continue;
			}
			double distance = GetDistanceIteratorProcedure.execute(entity, candidate);
			if (distance < bestDistance) {
				bestEntity = candidate;
				bestDistance = distance;
			}
		}

		// The box reaches far beyond the switch distance, so even the best candidate is rejected
		// when its distance is 3 or more.
		return bestEntity != null && shouldSwitchFromMovementToAttack(bestDistance) ? Optional.of(bestEntity) : Optional.empty();
	}

	private static boolean isNearestEnemyCandidate(LevelAccessor world, Entity entity, Entity candidate) {
		if (entity == candidate || candidate instanceof Projectile || !candidate.m_6084_()) {
			return false;
		}
		// When the player has INFINITY_EFFECT without NEUTRALIZATION, only candidates passing
		// AntiInfinityProcedure remain.
		if (entity instanceof LivingEntity livingEntity && (livingEntity.m_21023_(JujutsucraftModMobEffects.INFINITY_EFFECT.get())
				&& !livingEntity.m_21023_(JujutsucraftModMobEffects.NEUTRALIZATION.get()) && !AntiInfinityProcedure.execute(candidate))) {
			return false;
		}
		if (!matchesUpstreamActivityGate(candidate)) {
			return false;
		}
		return LogicAttackProcedure.execute(world, entity, candidate);
	}

	/**
	 * Players qualify unless either of the two player flags is set; other entities qualify if they
	 * are a Mob whose m_5448_ is a LivingEntity and whose 'cnt_target' is above 6, or if their
	 * 'Damage' or 'skill' value is positive.
	 */
	private static boolean matchesUpstreamActivityGate(Entity candidate) {
		if (candidate instanceof Player player) {
			return !player.m_150110_().f_35937_ && !player.m_5833_();
		}
		return (candidate instanceof Mob mob && mob.m_5448_() instanceof LivingEntity && candidate.getPersistentData().m_128459_("cnt_target") > 6.0D)
				|| candidate.getPersistentData().m_128459_("Damage") > 0.0D || candidate.getPersistentData().m_128459_("skill") > 0.0D;
	}

	private static Entity resolveTarget(LevelAccessor world, Entity entity) {
		String targetUuid = entity.getPersistentData().m_128461_(TARGET_KEY);
		// A blank stored id yields null without a lookup, and isValidFollowTarget then rejects it.
		return targetUuid.isBlank() ? null : GetEntityFromUUIDProcedure.execute(world, targetUuid);
	}

	private static boolean isValidFollowTarget(LevelAccessor world, Entity entity, @Nullable Entity target) {
		return target instanceof LivingEntity && target.m_6084_() && LogicAttackProcedure.execute(world, entity, target);
	}

	private static void clearTarget(@Nullable Entity entity) {
		if (entity != null) {
			entity.getPersistentData().m_128473_(TARGET_KEY);
		}
	}
}
