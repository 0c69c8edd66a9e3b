/*
 * Runs a hold-to-charge flower throw whose whole state lives in the entity's persistent NBT, keyed
 * by HanamiEntityData fields and split into phases 0 (charging), 1 (flight) and 2 (waiting to
 * root). tryHandle drives charging while skill 1416 is selected. On release it stores the start
 * point, endpoint, velocity, root spot and release angles, switches to phase 1 and ends the cast.
 * tickReleasedRuntime must be called every tick to advance flight and the root delay. Flight ends
 * in enterScatterPhase, which stuns around the burst point and either finishes at once in
 * flower-only mode or waits in phase 2 and then spawns a root before clearing every flower key.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** 花朵技能：长按蓄力 -> 轨迹飞行 -> 落点散花与根生成。 */
public final class HanamiFlowerTechnique {
	/**
	 * Only static entry points exist, so the class is never instantiated.
	 */
	private HanamiFlowerTechnique() {
	}

	/** 花朵技能入口：首次调用时启动蓄力，之后每 tick 推进蓄力。 */
	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) {
			return false;
		}
		// Only acts while the entity's current skill id is 1416; any other skill returns false and
		// leaves the call unhandled.
		if (JjcTechniqueState.currentSkillId(entity) != 1416) {
			return false;
		}
		// On a non-server level nothing is changed and true is returned, so all state changes
		// happen on the server.
		if (world instanceof ServerLevel level) {
			CompoundTag data = entity.getPersistentData();
			// When FLOWER_ACTIVE is not set, no flower is in progress. The call starts a charge
			// and then falls through to the first charge tick in the same call.
			if (!EntityPersistentData.get(data, HanamiEntityData.FLOWER_ACTIVE)) {
				// 服务器端第一次命中技能时启动蓄力。
				startCharge(entity, data);
			} else if (EntityPersistentData.get(data, HanamiEntityData.FLOWER_PHASE) != 0) {
				// A released flower is still flying or waiting to root; this cast ends without
				// touching it.
				finishActiveTechnique(entity);
				// Returns true so the repeated cast counts as handled while the released flower
				// continues under tickReleasedRuntime.
				return true;
			}
			// Reached on the first call and on every later call while the flower is still in phase
			// 0.
			return tickCharge(level, entity, data);
		}
		return true;
	}

	/** 释放后每 tick 推进花朵飞行与生根延迟。 */
	static void tickReleasedRuntime(LevelAccessor world, Entity entity) {
		// Unlike tryHandle, phases 1 and 2 are not gated on the skill id here. That is what lets
		// the flower keep moving after finishActiveTechnique has reset the skill.
		if (!(world instanceof ServerLevel level) || entity == null) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		if (!EntityPersistentData.get(data, HanamiEntityData.FLOWER_ACTIVE)) {
			return;
		}
		// Phase 0 is driven by tryHandle. Here it is only abandoned, by clearing all flower keys,
		// once the selected skill is no longer 1416; the skill and effect are left untouched.
		if (EntityPersistentData.get(data, HanamiEntityData.FLOWER_PHASE) == 0) {
			if (JjcTechniqueState.currentSkillId(entity) != 1416) {
				clearRuntime(data);
			}
			return;
		}
		// Phase 1 is flight and phase 2 is the wait before the root spawns; any other value does
		// nothing.
		switch (EntityPersistentData.get(data, HanamiEntityData.FLOWER_PHASE)) {
			case 1 -> tickTravel(level, entity, data);
			case 2 -> tickRootDelay(level, entity, data);
			default -> {
			}
		}
	}

	/**
	 * Resets every per-cast key so nothing from an earlier flower leaks in. FLOWER_ONLY is decided
	 * once here from the branch input held at charge start, and is always false for non-players.
	 */
	private static void startCharge(Entity entity, CompoundTag data) {
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ACTIVE, true);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_PHASE, 0);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ONLY,
				entity instanceof Player && HanamiFlowerPhysics.isFlowerOnlyMode(TechniqueBranchInput.isHeld(entity)));
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_HELD_TICKS, 0);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_CHARGE, 0.0D);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_TRAVEL_PROGRESS, 0.0D);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_GROUNDED, false);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_WAIT_TICKS, 0);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_CHARGE_COMPLETE_CUE, false);
	}

	private static boolean tickCharge(ServerLevel level, Entity entity, CompoundTag data) {
		int heldTicks = EntityPersistentData.get(data, HanamiEntityData.FLOWER_HELD_TICKS);
		if (shouldKeepCharging(entity, heldTicks)) {
			// 按住技能时保持蓄力状态，由 charge 决定散花半径。
			int nextHeldTicks = Math.min(50, heldTicks + 1);
			// Held ticks saturate at 50, so holding longer keeps the charge at
			// chargeForHeldTicks(50). A non-player charges on 50 calls (0 up to 50) and releases
			// on the 51st, when heldTicks is 50.
			EntityPersistentData.set(data, HanamiEntityData.FLOWER_HELD_TICKS, nextHeldTicks);
			EntityPersistentData.set(data, HanamiEntityData.FLOWER_CHARGE,
					HanamiFlowerPhysics.chargeForHeldTicks(nextHeldTicks));
			HanamiFlowerPresentation.spawnChargeParticle(level, entity,
					HanamiFlowerPhysics.chargeForHeldTicks(nextHeldTicks));
			return true;
		}

		// 松开技能后提取瞄准落点和初速度，真正飞行在后续 tick 中逐 tick 推进。
		double charge = HanamiFlowerPhysics.chargeForHeldTicks(heldTicks);
		// On release the charge comes from the stored held ticks, not heldTicks + 1, so it matches
		// the value last stored while charging.
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_CHARGE, charge);
		// The endpoint supplies the aim center, a ground point for the root and the release yaw
		// and pitch. Start and initial velocity are derived from the entity and that center.
		HanamiFlowerTrajectoryService.Endpoint endpoint = HanamiFlowerTrajectoryService.resolveEndpoint(level, entity);
		Vec3 start = HanamiFlowerTrajectoryService.travelStart(entity);
		Vec3 velocity = HanamiFlowerTrajectoryService.initialVelocity(start, endpoint.center());
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_PHASE, 1);
		// The START keys double as the flower's current position: tickTravel reads them as the
		// previous point and overwrites them with each new point.
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_START_X, start.f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_START_Y, start.f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_START_Z, start.f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_END_X, endpoint.center().f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_END_Y, endpoint.center().f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_END_Z, endpoint.center().f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_VELOCITY_X, velocity.f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_VELOCITY_Y, velocity.f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_VELOCITY_Z, velocity.f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_GROUNDED, false);
		// This root spot is provisional; enterScatterPhase replaces it with a position resolved
		// around the actual burst point.
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT_X, endpoint.rootGround().f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT_Y, endpoint.rootGround().f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT_Z, endpoint.rootGround().f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_TRAVEL_DISTANCE, start.m_82554_(endpoint.center()));
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_TRAVEL_PROGRESS, 0.0D);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_RELEASE_YAW, endpoint.yaw());
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_RELEASE_PITCH, endpoint.pitch());
		HanamiFlowerPresentation.swingRootReleaseAnimation(entity);
		// Ends the cast (skill, PRESS_Z and effect) but keeps FLOWER_ACTIVE and phase 1, so
		// tickReleasedRuntime carries the flight on.
		finishActiveTechnique(entity);
		return true;
	}

	/** 花朵飞行阶段：每 tick 移动一段，并在地面、实体和目标点处触发散花。 */
	private static boolean tickTravel(ServerLevel level, Entity entity, CompoundTag data) {
		// vector reads raw key names, which must stay equal to the keys behind the matching
		// HanamiEntityData fields. A missing key reads as 0.0.
		Vec3 previous = vector(data, "jjaHanamiFlowerStartX",
				"jjaHanamiFlowerStartY",
				"jjaHanamiFlowerStartZ");
		Vec3 target = vector(data, "jjaHanamiFlowerEndX",
				"jjaHanamiFlowerEndY",
				"jjaHanamiFlowerEndZ");
		Vec3 velocity = vector(data, "jjaHanamiFlowerVelocityX",
				"jjaHanamiFlowerVelocityY",
				"jjaHanamiFlowerVelocityZ");
		boolean grounded = EntityPersistentData.get(data, HanamiEntityData.FLOWER_GROUNDED);
		// A sliding flower loses its grounded state as soon as hasGroundSupport fails at its
		// current position, and gravity resumes on this same tick.
		if (grounded && !HanamiFlowerTrajectoryService.hasGroundSupport(level, previous)) {
			grounded = false;
			EntityPersistentData.set(data, HanamiEntityData.FLOWER_GROUNDED, false);
		}
		if (!grounded) {
			// Gravity is 0.05 per tick and applies only while airborne. For example, a vertical
			// speed of 0.30 becomes 0.25 on this tick, while a grounded flower keeps the zero
			// vertical speed set when it landed.
			velocity = new Vec3(velocity.f_82479_, velocity.f_82480_ - 0.05D, velocity.f_82481_);
		}

		// The speed test runs after gravity but before moving. A flower whose velocity meets the
		// scatter condition bursts where it is, without taking another step.
		if (HanamiFlowerPhysics.shouldScatterForTravelSpeed(velocity)) {
			// 速度满足散花条件时直接在当前位置散花。
			enterScatterPhase(level, entity, data, previous);
			return true;
		}

		Vec3 next = previous.m_82549_(velocity);
		// Ray-traces this tick's step from the current point to the next against block outline
		// shapes. Fluids are ignored, and the owner is given as the clip context entity.
		BlockHitResult blockHit = level.m_45547_(new ClipContext(previous, next, ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE, entity));
		// Entities are searched only up to the block hit, so one behind the struck surface is not
		// touched. The search uses a 1.0 radius around the segment and accepts only candidates
		// that pass isEndpointCandidate.
		Vec3 entityTouchEnd = blockHit.m_6662_() == HitResult.Type.MISS ? next : blockHit.m_82450_();
		LookTargeting.EntityHit<Entity> entityHit = LookTargeting.findTouchingEntityAroundSegment(level, entity,
				previous, entityTouchEnd, 1.0D, HanamiFlowerTrajectoryService::isEndpointCandidate);
		// An entity touch takes priority over a block hit on the same step, and the scatter is
		// centered on the touch location.
		if (entityHit != null) {
			enterScatterPhase(level, entity, data, entityHit.location());
			return true;
		}
		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			Vec3 hit = blockHit.m_82450_();
			// Striking a block at the target, or at a steep angle, ends flight at the hit point.
			if (HanamiFlowerTrajectoryService.isTargetReached(previous, hit, target)
					|| HanamiFlowerTrajectoryService.isSteepGroundHit(blockHit, velocity)) {
				enterScatterPhase(level, entity, data, hit);
				return true;
			}
			if (HanamiFlowerTrajectoryService.isShallowGroundHit(blockHit, velocity)) {
				// 浅角度撞地时转为贴地移动。
				next = HanamiFlowerTrajectoryService.groundTravelPosition(hit);
				// Only the vertical component is removed, so the flower keeps its horizontal speed
				// while sliding. The grounded flag also suppresses gravity on later ticks until
				// ground support is lost.
				velocity = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
				grounded = true;
			} else {
				// Any other block hit tries a step climb. A failed climb, or a climb whose
				// resulting velocity meets the scatter condition, scatters at the hit point.
				HanamiFlowerTrajectoryService.StepClimbResult step = HanamiFlowerTrajectoryService.resolveStepClimb(
						level, entity, previous, velocity, blockHit);
				if (!step.climbed()) {
					enterScatterPhase(level, entity, data, hit);
					return true;
				}
				if (HanamiFlowerPhysics.shouldScatterForTravelSpeed(step.velocity())) {
					enterScatterPhase(level, entity, data, hit);
					return true;
				}
				// 台阶攀爬成功后继续贴地移动。
				next = step.next();
				velocity = step.velocity();
				grounded = true;
			}
		}
		// Also checked after a slide or climb. On success the scatter is centered on the stored
		// target, not on next.
		if (HanamiFlowerTrajectoryService.isTargetReached(previous, next, target)) {
			enterScatterPhase(level, entity, data, target);
			return true;
		}

		// With no scatter, the new position, velocity and grounded flag are saved so the next tick
		// continues from them.
		HanamiFlowerPresentation.spawnTravelParticles(level, entity, previous, next);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_START_X, next.f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_START_Y, next.f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_START_Z, next.f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_VELOCITY_X, velocity.f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_VELOCITY_Y, velocity.f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_VELOCITY_Z, velocity.f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_GROUNDED, grounded);
		return true;
	}

	/**
	 * Records where the flower actually burst. The END keys become the real center, and the ROOT
	 * keys the root spawn resolved from that center and the charge; tickRootDelay reads both.
	 */
	private static void enterScatterPhase(ServerLevel level, Entity entity, CompoundTag data, Vec3 center) {
		double charge = EntityPersistentData.get(data, HanamiEntityData.FLOWER_CHARGE);
		// The stored charge sets the particle and stun radius and feeds the root spawn lookup.
		double radius = HanamiFlowerPhysics.scatterRadius(charge);
		Vec3 rootSpawn = HanamiFlowerTrajectoryService.resolveRootSpawnPosition(level, center, charge);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_END_X, center.f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_END_Y, center.f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_END_Z, center.f_82481_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT_X, rootSpawn.f_82479_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT_Y, rootSpawn.f_82480_);
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_ROOT_Z, rootSpawn.f_82481_);
		HanamiFlowerPresentation.spawnScatterParticles(level, center, radius);
		// 以散花中心和半径施加眩晕。
		HanamiFlowerEffectService.applyStun(level, entity, center, radius);
		// Flower-only casts end here, and finishRuntime clears all flower keys. Otherwise phase 2
		// starts with a wait counter of 0.
		if (EntityPersistentData.get(data, HanamiEntityData.FLOWER_ONLY)) {
			finishRuntime(entity);
		} else {
			EntityPersistentData.set(data, HanamiEntityData.FLOWER_PHASE, 2);
			EntityPersistentData.set(data, HanamiEntityData.FLOWER_WAIT_TICKS, 0);
		}
	}

	private static boolean tickRootDelay(ServerLevel level, Entity entity, CompoundTag data) {
		// The counter is incremented before the check, so the first phase 2 tick tests a wait of
		// 1.
		int waitTicks = EntityPersistentData.get(data, HanamiEntityData.FLOWER_WAIT_TICKS) + 1;
		EntityPersistentData.set(data, HanamiEntityData.FLOWER_WAIT_TICKS, waitTicks);
		// FLOWER_ONLY is always false here, because enterScatterPhase enters phase 2 only when it
		// is false. The root gets the scatter center as its target, and finishRuntime then clears
		// the flower.
		if (HanamiFlowerPhysics.shouldSpawnRoot(EntityPersistentData.get(data, HanamiEntityData.FLOWER_ONLY),
				waitTicks)) {
			spawnRoot(level, entity, vector(data, "jjaHanamiFlowerRootX",
							"jjaHanamiFlowerRootY", "jjaHanamiFlowerRootZ"),
					vector(data, "jjaHanamiFlowerEndX",
							"jjaHanamiFlowerEndY", "jjaHanamiFlowerEndZ"),
					EntityPersistentData.get(data, HanamiEntityData.FLOWER_RELEASE_YAW),
					EntityPersistentData.get(data, HanamiEntityData.FLOWER_RELEASE_PITCH),
					EntityPersistentData.get(data, HanamiEntityData.FLOWER_CHARGE));
			finishRuntime(entity);
		}
		return true;
	}

	/**
	 * A player keeps charging only while PRESS_Z is true in persistent data, and
	 * finishActiveTechnique resets that key. Other entities charge until 50 held ticks.
	 */
	private static boolean shouldKeepCharging(Entity entity, int heldTicks) {
		// 玩家按住 PRESS_Z 时持续蓄力；非玩家蓄满固定时长。
		return entity instanceof Player ? entity.getPersistentData().m_128471_("PRESS_Z")
				: heldTicks < 50;
	}

	/**
	 * The position is the resolved root spawn and the target is the scatter center, both read back
	 * from persistent data by tickRootDelay.
	 */
	private static void spawnRoot(ServerLevel level, Entity owner, Vec3 position, Vec3 target, float yaw, float pitch, double charge) {
		// 经由 JJC 入口生成根。
		HanamiRootSpawnService.spawnFlowerRootThroughJjc(level, owner, position, target, charge);
	}

	/**
	 * Ends only the cast: skill becomes 0.0, PRESS_Z is cleared and living entities lose the
	 * CURSED_TECHNIQUE effect. The flower keys stay, so a released flower keeps running.
	 */
	private static void finishActiveTechnique(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		data.m_128347_("skill", 0.0D);
		data.m_128379_("PRESS_Z", false);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
	}

	/**
	 * Full teardown: clears every flower key, then ends the cast the same way
	 * finishActiveTechnique does.
	 */
	private static void finishRuntime(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		clearRuntime(data);
		data.m_128347_("skill", 0.0D);
		data.m_128379_("PRESS_Z", false);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
	}

	/**
	 * Removes each key that startCharge, tickCharge and tickTravel write, so any new flower key
	 * must also be cleared here.
	 */
	private static void clearRuntime(CompoundTag data) {
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_ACTIVE);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_PHASE);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_ONLY);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_HELD_TICKS);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_CHARGE);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_START_X);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_START_Y);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_START_Z);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_END_X);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_END_Y);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_END_Z);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_VELOCITY_X);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_VELOCITY_Y);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_VELOCITY_Z);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_GROUNDED);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_ROOT_X);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_ROOT_Y);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_ROOT_Z);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_TRAVEL_PROGRESS);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_TRAVEL_DISTANCE);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_WAIT_TICKS);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_RELEASE_YAW);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_RELEASE_PITCH);
		EntityPersistentData.clear(data, HanamiEntityData.FLOWER_CHARGE_COMPLETE_CUE);
	}

	/**
	 * Builds a vector from three double keys; any absent key gives a 0.0 component.
	 */
	private static Vec3 vector(CompoundTag data, String xKey, String yKey, String zKey) {
		return new Vec3(data.m_128459_(xKey), data.m_128459_(yKey), data.m_128459_(zKey));
	}
}
