/*
 * Runs a charged flower technique whose state lives in the entity's persistent data. tryHandle
 * runs while the caster's current skill id is 1416. It creates the state, builds up charge, and on
 * release picks an endpoint and switches to the travel phase. tickReleasedRuntime then moves the
 * flower each tick with gravity, ground sliding and one-block step climbs, until it touches an
 * entity, reaches the target or is stopped by terrain. There it scatters and stuns nearby living
 * entities. Unless flower-only mode was chosen at the start, a root is spawned after a short
 * delay, and then all runtime keys are removed.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.combat.targeting.LookTargetingService;
import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import java.util.Objects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class HanamiFlowerService {
	/**
	 * Runtime keys in the entity's persistent data. clearRuntime removes every one of them except
	 * KEY_FLOWER_ROOT and KEY_PRESS_Z.
	 */
	private static final String KEY_ACTIVE = "jjaHanamiFlowerActive";
	private static final String KEY_PHASE = "jjaHanamiFlowerPhase";
	private static final String KEY_FLOWER_ONLY = "jjaHanamiFlowerOnly";
	private static final String KEY_HELD_TICKS = "jjaHanamiFlowerHeldTicks";
	private static final String KEY_CHARGE = "jjaHanamiFlowerCharge";
	/**
	 * During travel the START keys hold the flower's current position, because tickTravel
	 * overwrites them each tick.
	 */
	private static final String KEY_START_X = "jjaHanamiFlowerStartX";
	private static final String KEY_START_Y = "jjaHanamiFlowerStartY";
	private static final String KEY_START_Z = "jjaHanamiFlowerStartZ";
	/**
	 * The END keys hold the target while the flower travels, and are overwritten with the actual
	 * scatter center once it scatters.
	 */
	private static final String KEY_END_X = "jjaHanamiFlowerEndX";
	private static final String KEY_END_Y = "jjaHanamiFlowerEndY";
	private static final String KEY_END_Z = "jjaHanamiFlowerEndZ";
	private static final String KEY_VELOCITY_X = "jjaHanamiFlowerVelocityX";
	private static final String KEY_VELOCITY_Y = "jjaHanamiFlowerVelocityY";
	private static final String KEY_VELOCITY_Z = "jjaHanamiFlowerVelocityZ";
	private static final String KEY_GROUNDED = "jjaHanamiFlowerGrounded";
	/**
	 * The ROOT keys hold the root spawn point, which sits below the ground surface by
	 * rootUndergroundOffset.
	 */
	private static final String KEY_ROOT_X = "jjaHanamiFlowerRootX";
	private static final String KEY_ROOT_Y = "jjaHanamiFlowerRootY";
	private static final String KEY_ROOT_Z = "jjaHanamiFlowerRootZ";
	private static final String KEY_TRAVEL_PROGRESS = "jjaHanamiFlowerTravelProgress";
	private static final String KEY_TRAVEL_DISTANCE = "jjaHanamiFlowerTravelDistance";
	private static final String KEY_WAIT_TICKS = "jjaHanamiFlowerWaitTicks";
	private static final String KEY_RELEASE_YAW = "jjaHanamiFlowerReleaseYaw";
	private static final String KEY_RELEASE_PITCH = "jjaHanamiFlowerReleasePitch";
	private static final String KEY_CHARGE_COMPLETE_CUE = "jjaHanamiFlowerChargeCompleteCue";
	/**
	 * Read only by isFlowerRoot. Nothing in this class writes or clears it.
	 */
	private static final String KEY_FLOWER_ROOT = "jjaHanamiFlowerRoot";
	/**
	 * For players, charging continues while this flag is true. Both finish paths reset it to
	 * false.
	 */
	private static final String KEY_PRESS_Z = "PRESS_Z";

	/**
	 * Values stored under KEY_PHASE. A run goes from charge to travel to wait-root, and
	 * flower-only runs end at scatter without a wait phase.
	 */
	private static final int PHASE_CHARGE = 0;
	private static final int PHASE_TRAVEL = 1;
	private static final int PHASE_WAIT_ROOT = 2;

	/**
	 * Fifty ticks at 0.1 charge per tick reach exactly the 5.0 cap used by chargeForHeldTicks.
	 */
	private static final int MAX_CHARGE_TICKS = 50;
	private static final int ROOT_DELAY_TICKS = 10;
	private static final int STUN_DURATION_TICKS = 30;
	private static final double MAX_REACH = 48.0;
	private static final double TRAVEL_BLOCKS_PER_TICK = 1.0;
	/**
	 * Subtracted from horizontal speed on each step climb. With a level launch at 1.0, the fifth
	 * climb leaves only floating-point residue below MIN_TRAVEL_SPEED, so the flower stalls and
	 * scatters.
	 */
	private static final double STEP_SPEED_LOSS_RATIO = 0.2;
	private static final double MIN_TRAVEL_SPEED = 0.0001;
	private static final double FLOWER_GRAVITY_PER_TICK = 0.05;
	/**
	 * Used both as the tolerance for reaching the target and as the spacing between travel
	 * particle samples.
	 */
	private static final double TARGET_REACHED_RADIUS = 0.75;
	/**
	 * Lifts stored positions above the surface, so the next tick's clip does not start inside the
	 * block below.
	 */
	private static final double GROUND_CLEARANCE = 0.05;
	private static final double TRAVEL_ENTITY_TOUCH_RADIUS = 1.0;
	private static final double ROOT_BASE_SIZE = 2.5;
	private static final double ROOT_PITCH = -60.0;
	private static final double TRAVEL_PARTICLE_HALF_WIDTH = 0.5;

	private HanamiFlowerService() {
	}

	/**
	 * Returns false only for a null entity or a different current skill, and true in every other
	 * case. On a non-server level it returns true without touching any state. On the first call
	 * the state is created and a charge tick runs in the same call.
	 */
	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) {
			return false;
		}
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != 1416) {
			return false;
		}
		if (world instanceof ServerLevel serverLevel) {
			CompoundTag data = entity.getPersistentData();
			if (!data.m_128471_(KEY_ACTIVE)) {
				startCharge(entity, data);
			} else if (data.m_128451_(KEY_PHASE) != PHASE_CHARGE) {
				// A released flower is still travelling or waiting for its root, so this cast ends
				// without touching that run.
				finishActiveTechnique(entity);
				return true;
			}
			// Runs both right after startCharge and on every later call while the phase is still
			// charge.
			return tickCharge(serverLevel, entity, data);
		}
		return true;
	}

	/**
	 * Advances a released flower once per call. While the phase is still charge, it only removes
	 * the runtime keys, and only if the current skill is no longer 1416. It leaves the skill value
	 * and KEY_PRESS_Z unchanged.
	 */
	public static void tickReleasedRuntime(LevelAccessor world, Entity entity) {
		if (!(world instanceof ServerLevel serverLevel) || entity == null) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		if (!data.m_128471_(KEY_ACTIVE)) {
			return;
		}
		if (data.m_128451_(KEY_PHASE) == PHASE_CHARGE) {
			if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != 1416) {
				clearRuntime(data);
			}
			return;
		}

		switch (data.m_128451_(KEY_PHASE)) {
			case PHASE_TRAVEL -> tickTravel(serverLevel, entity, data);
			case PHASE_WAIT_ROOT -> tickRootDelay(serverLevel, entity, data);
			default -> {
			}
		}
	}

	/**
	 * Adds 0.1 per held tick, clamped to 0 to 5.0. For example, 20 ticks give 2.0, while 50 or
	 * more give 5.0.
	 */
	public static double chargeForHeldTicks(int heldTicks) {
		return Math.min(5.0, Math.max(heldTicks, 0) * 0.1);
	}

	/**
	 * Scatter radius grows linearly with charge: charge 0 gives 6 blocks and charge 5 gives 10
	 * blocks.
	 */
	public static double scatterRadius(double charge) {
		return 6.0 + Math.max(charge, 0.0) * 0.8;
	}

	/**
	 * At 1.0 block per tick this is the ceiling of the distance, so 12.3 gives 13. Zero or
	 * negative distances give 0.
	 */
	public static int travelTicks(double distance) {
		return distance <= 0.0 ? 0 : (int) Math.ceil(distance / TRAVEL_BLOCKS_PER_TICK);
	}

	public static double gravityPerTick() {
		return FLOWER_GRAVITY_PER_TICK;
	}

	public static double stepSpeedLossPerClimb() {
		return STEP_SPEED_LOSS_RATIO;
	}

	/**
	 * Drops the vertical part and takes 0.2 off the horizontal speed while keeping its direction.
	 * For example, (0.6, y, 0.8) has speed 1.0, is scaled by 0.8 and becomes (0.48, 0, 0.64). It
	 * returns the zero vector when the speed is already, or would become, at or below
	 * MIN_TRAVEL_SPEED.
	 */
	public static Vec3 reduceStepClimbVelocity(Vec3 velocity) {
		double horizontalSpeed = horizontalSpeed(velocity);
		double nextSpeed = Math.max(0.0, horizontalSpeed - stepSpeedLossPerClimb());
		if (horizontalSpeed <= MIN_TRAVEL_SPEED || nextSpeed <= MIN_TRAVEL_SPEED) {
			return Vec3.f_82478_;
		}
		double scale = nextSpeed / horizontalSpeed;
		return new Vec3(velocity.f_82479_ * scale, 0.0, velocity.f_82481_ * scale);
	}

	/**
	 * Only horizontal speed counts, so purely vertical motion is treated as stalled.
	 */
	public static boolean shouldScatterForTravelSpeed(Vec3 velocity) {
		return horizontalSpeed(velocity) <= MIN_TRAVEL_SPEED;
	}

	/**
	 * Steep means falling at 45 degrees or more. (0.5, -0.5, 0) is steep, and (0.8, -0.3, 0) is
	 * not.
	 */
	public static boolean isSteepGroundImpact(Vec3 velocity) {
		double horizontalSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
		return velocity.f_82480_ < 0.0 && Math.abs(velocity.f_82480_) >= horizontalSpeed;
	}

	public static boolean isGravityGroundImpact(Vec3 velocity, boolean grounded) {
		return !grounded && velocity.f_82480_ < 0.0;
	}

	/**
	 * A negative entity distance means no entity hit. Equal distances favour the block.
	 */
	public static boolean isEntityHitBeforeBlock(double entityDistance, double blockDistance) {
		return entityDistance >= 0.0 && entityDistance < blockDistance;
	}

	public static boolean isFlowerOnlyMode(boolean crouchingAtStart) {
		return crouchingAtStart;
	}

	/**
	 * tickRootDelay counts wait ticks starting from 1, so the root appears on the tenth wait tick.
	 */
	public static boolean shouldSpawnRoot(boolean flowerOnlyMode, int ticksAfterScatter) {
		return !flowerOnlyMode && ticksAfterScatter >= ROOT_DELAY_TICKS;
	}

	/**
	 * For example, charge 5 doubles the base size of 2.5 to 5.0.
	 */
	public static double rootSize(double charge) {
		return ROOT_BASE_SIZE * (1.0 + Math.max(charge, 0.0) * 0.2);
	}

	/**
	 * For example, charge 5 gives 15 * 1.5 = 22.5.
	 */
	public static double rootDamage(double charge) {
		return 15.0 * (1.0 + Math.max(charge, 0.0) * 0.1);
	}

	public static int stunDurationTicks() {
		return STUN_DURATION_TICKS;
	}

	/**
	 * How far below the surface the root spawns: 3.5 at charge 0 and 7.0 at charge 5.
	 */
	public static double rootUndergroundOffset(double charge) {
		return 3.5 * (1.0 + Math.max(charge, 0.0) * 0.2);
	}

	public static boolean isFlowerRoot(@Nullable Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(KEY_FLOWER_ROOT);
	}

	/**
	 * Flower-only mode is possible only for players and is fixed by the modifier state at cast
	 * start, so pressing or releasing it later has no effect. The endpoint keys are filled only at
	 * release.
	 */
	private static void startCharge(Entity entity, CompoundTag data) {
		data.m_128379_(KEY_ACTIVE, true);
		data.m_128405_(KEY_PHASE, PHASE_CHARGE);
		data.m_128379_(KEY_FLOWER_ONLY, entity instanceof Player && isFlowerOnlyMode(JjaPlayerInputApi.isTechniqueModifierHeld(entity)));
		data.m_128405_(KEY_HELD_TICKS, 0);
		data.m_128347_(KEY_CHARGE, 0.0);
		data.m_128347_(KEY_TRAVEL_PROGRESS, 0.0);
		data.m_128379_(KEY_GROUNDED, false);
		data.m_128405_(KEY_WAIT_TICKS, 0);
		data.m_128379_(KEY_CHARGE_COMPLETE_CUE, false);
	}

	/**
	 * While charging continues, each call raises the held ticks by one (capped at 50), stores the
	 * charge and spawns cues. On release, the charge comes from the stored held ticks without
	 * adding one. All travel state is then written and the phase becomes travel.
	 */
	private static boolean tickCharge(ServerLevel level, Entity entity, CompoundTag data) {
		int heldTicks = data.m_128451_(KEY_HELD_TICKS);
		if (shouldKeepCharging(entity, heldTicks)) {
			int nextHeldTicks = Math.min(MAX_CHARGE_TICKS, heldTicks + 1);
			data.m_128405_(KEY_HELD_TICKS, nextHeldTicks);
			data.m_128347_(KEY_CHARGE, chargeForHeldTicks(nextHeldTicks));
			spawnChargeParticle(level, entity, chargeForHeldTicks(nextHeldTicks));
			return true;
		}

		double charge = chargeForHeldTicks(heldTicks);
		data.m_128347_(KEY_CHARGE, charge);
		// resolveEndpoint reads KEY_HELD_TICKS itself, so it gets the same charge. The root
		// position found here is replaced by enterScatterPhase at the real landing point.
		Endpoint endpoint = resolveEndpoint(level, entity);
		Vec3 start = flowerTravelStart(entity);
		Vec3 velocity = initialFlowerVelocity(start, endpoint.center());
		data.m_128405_(KEY_PHASE, PHASE_TRAVEL);
		data.m_128347_(KEY_START_X, start.f_82479_);
		data.m_128347_(KEY_START_Y, start.f_82480_);
		data.m_128347_(KEY_START_Z, start.f_82481_);
		data.m_128347_(KEY_END_X, endpoint.center().f_82479_);
		data.m_128347_(KEY_END_Y, endpoint.center().f_82480_);
		data.m_128347_(KEY_END_Z, endpoint.center().f_82481_);
		data.m_128347_(KEY_VELOCITY_X, velocity.f_82479_);
		data.m_128347_(KEY_VELOCITY_Y, velocity.f_82480_);
		data.m_128347_(KEY_VELOCITY_Z, velocity.f_82481_);
		data.m_128379_(KEY_GROUNDED, false);
		data.m_128347_(KEY_ROOT_X, endpoint.rootGround().f_82479_);
		data.m_128347_(KEY_ROOT_Y, endpoint.rootGround().f_82480_);
		data.m_128347_(KEY_ROOT_Z, endpoint.rootGround().f_82481_);
		data.m_128347_(KEY_TRAVEL_DISTANCE, start.m_82554_(endpoint.center()));
		data.m_128347_(KEY_TRAVEL_PROGRESS, 0.0);
		data.m_128350_(KEY_RELEASE_YAW, endpoint.yaw());
		data.m_128350_(KEY_RELEASE_PITCH, endpoint.pitch());
		swingRootReleaseAnimation(entity);
		// Ends the cast while KEY_ACTIVE stays set, so tickReleasedRuntime keeps driving the
		// flower. Later tryHandle calls in a non-charge phase only finish the cast.
		finishActiveTechnique(entity);
		return true;
	}

	/**
	 * One movement step, in this order: check ground support, apply gravity, check for a stall,
	 * clip against blocks, look for touched entities, handle the block hit, check the target, then
	 * store the new position. Every exit that scatters returns before the store.
	 */
	private static boolean tickTravel(ServerLevel level, Entity entity, CompoundTag data) {
		Vec3 previous = vector(data, KEY_START_X, KEY_START_Y, KEY_START_Z);
		Vec3 target = vector(data, KEY_END_X, KEY_END_Y, KEY_END_Z);
		Vec3 velocity = vector(data, KEY_VELOCITY_X, KEY_VELOCITY_Y, KEY_VELOCITY_Z);
		boolean grounded = data.m_128471_(KEY_GROUNDED);
		// A grounded flower that moved past an edge becomes airborne again, so gravity applies on
		// this same tick.
		if (grounded && !hasGroundSupport(level, previous)) {
			grounded = false;
			data.m_128379_(KEY_GROUNDED, false);
		}
		if (!grounded) {
			velocity = new Vec3(velocity.f_82479_, velocity.f_82480_ - FLOWER_GRAVITY_PER_TICK, velocity.f_82481_);
		}
		// Catches a zero launch velocity, such as a target directly above or below the start.
		// Gravity alone adds no horizontal speed, so such a flower scatters where it is.
		if (shouldScatterForTravelSpeed(velocity)) {
			enterScatterPhase(level, entity, data, previous);
			return true;
		}

		Vec3 next = previous.m_82549_(velocity);
		BlockHitResult blockHit = level.m_45547_(new ClipContext(previous, next, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
		// The entity search stops at the block hit, so entities behind a wall cannot be touched
		// through it.
		Vec3 entityTouchEnd = blockHit.m_6662_() == HitResult.Type.MISS ? next : blockHit.m_82450_();
		LookTargetingService.EntityHit<Entity> entityHit = LookTargetingService.findTouchingEntityAroundSegment(
				level,
				entity,
				previous,
				entityTouchEnd,
				TRAVEL_ENTITY_TOUCH_RADIUS,
				HanamiFlowerService::isEndpointCandidate);
		// An entity touch wins over any block hit on the same tick, and the scatter happens at the
		// touch location.
		if (entityHit != null) {
			enterScatterPhase(level, entity, data, entityHit.location());
			return true;
		}

		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			Vec3 hit = blockHit.m_82450_();
			// Scatters at the hit point if the target lies within 0.75 of the segment up to that
			// point, or if the flower lands on a top face at 45 degrees or steeper.
			if (isTargetReached(previous, hit, target) || isSteepGroundHit(blockHit, velocity)) {
				enterScatterPhase(level, entity, data, hit);
				return true;
			}
			// On a shallow landing the flower snaps just above the surface and loses its vertical
			// speed. Being grounded then turns gravity off until hasGroundSupport fails.
			if (isShallowGroundHit(blockHit, velocity)) {
				next = groundTravelPosition(hit);
				velocity = new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_);
				grounded = true;
			} else {
				// Side and bottom faces lead to a one-block climb attempt. A top face reaching
				// here means the flower was rising, which resolveStepClimb rejects, so it
				// scatters.
				StepClimbResult step = resolveStepClimb(level, entity, previous, velocity, blockHit);
				if (!step.climbed()) {
					enterScatterPhase(level, entity, data, hit);
					return true;
				}
				if (shouldScatterForTravelSpeed(step.velocity())) {
					enterScatterPhase(level, entity, data, hit);
					return true;
				}
				next = step.next();
				velocity = step.velocity();
				grounded = true;
			}
		}

		// Checked on the final segment, which snapping or climbing may have changed. A reached
		// target scatters exactly at the stored target, not at the flower position.
		if (isTargetReached(previous, next, target)) {
			enterScatterPhase(level, entity, data, target);
			return true;
		}

		spawnTravelParticles(level, entity, previous, next);
		data.m_128347_(KEY_START_X, next.f_82479_);
		data.m_128347_(KEY_START_Y, next.f_82480_);
		data.m_128347_(KEY_START_Z, next.f_82481_);
		data.m_128347_(KEY_VELOCITY_X, velocity.f_82479_);
		data.m_128347_(KEY_VELOCITY_Y, velocity.f_82480_);
		data.m_128347_(KEY_VELOCITY_Z, velocity.f_82481_);
		data.m_128379_(KEY_GROUNDED, grounded);
		return true;
	}

	/**
	 * Uses the charge stored at release. The root position is found again under the actual scatter
	 * center, and END is overwritten with that center. Flower-only runs end here. Others move to
	 * the wait phase with a fresh counter.
	 */
	private static void enterScatterPhase(ServerLevel level, Entity entity, CompoundTag data, Vec3 center) {
		double charge = data.m_128459_(KEY_CHARGE);
		double radius = scatterRadius(charge);
		Vec3 rootSpawn = resolveRootSpawnPosition(level, center, charge);
		data.m_128347_(KEY_END_X, center.f_82479_);
		data.m_128347_(KEY_END_Y, center.f_82480_);
		data.m_128347_(KEY_END_Z, center.f_82481_);
		data.m_128347_(KEY_ROOT_X, rootSpawn.f_82479_);
		data.m_128347_(KEY_ROOT_Y, rootSpawn.f_82480_);
		data.m_128347_(KEY_ROOT_Z, rootSpawn.f_82481_);
		spawnScatterParticles(level, center, radius);
		applyFlowerStun(level, entity, center, radius);
		if (data.m_128471_(KEY_FLOWER_ONLY)) {
			finishRuntime(entity);
		} else {
			data.m_128405_(KEY_PHASE, PHASE_WAIT_ROOT);
			data.m_128405_(KEY_WAIT_TICKS, 0);
		}
	}

	/**
	 * The counter is raised before the check, so the root spawns on the tenth call. finishRuntime
	 * then removes every runtime key.
	 */
	private static boolean tickRootDelay(ServerLevel level, Entity entity, CompoundTag data) {
		int waitTicks = data.m_128451_(KEY_WAIT_TICKS) + 1;
		data.m_128405_(KEY_WAIT_TICKS, waitTicks);
		if (shouldSpawnRoot(data.m_128471_(KEY_FLOWER_ONLY), waitTicks)) {
			spawnRoot(level, entity, vector(data, KEY_ROOT_X, KEY_ROOT_Y, KEY_ROOT_Z), vector(data, KEY_END_X, KEY_END_Y, KEY_END_Z), data.m_128457_(KEY_RELEASE_YAW), data.m_128457_(KEY_RELEASE_PITCH), data.m_128459_(KEY_CHARGE));
			finishRuntime(entity);
		}
		return true;
	}

	/**
	 * Players charge while their press flag stays set, whatever the tick count (tickCharge caps
	 * the stored value). Other entities charge automatically until 50 ticks and then release at
	 * full charge.
	 */
	private static boolean shouldKeepCharging(Entity entity, int heldTicks) {
		if (entity instanceof Player) {
			return entity.getPersistentData().m_128471_(KEY_PRESS_Z);
		}
		return heldTicks < MAX_CHARGE_TICKS;
	}

	/**
	 * Uses the nearest reference target within 48 blocks. The endpoint is the hit entity's center,
	 * or otherwise the end of the block trace.
	 */
	private static Endpoint resolveEndpoint(ServerLevel level, Entity entity) {
		LookTargetingService.LookTarget lookTarget = LookTargetingService.resolveNearestReferenceTarget(level, entity, MAX_REACH, HanamiFlowerService::isEndpointCandidate);
		LookTargetingService.EntityHit<Entity> entityHit = lookTarget.entityHit();
		Vec3 hitCenter = entityHit == null ? lookTarget.blockEnd() : entityHit.center();
		Vec3 center = hitCenter;
		Vec3 rootSpawn = resolveRootSpawnPosition(level, center, chargeForHeldTicks(entity.getPersistentData().m_128451_(KEY_HELD_TICKS)));
		Rotation rootRotation = resolveRootRotation(entity, center);
		return new Endpoint(center, rootSpawn, rootRotation.yaw(), rootRotation.pitch());
	}

	/**
	 * Points from start to target at 1.0 block per tick. Coincident points give the zero vector,
	 * which makes the flower stall on its first travel tick.
	 */
	private static Vec3 initialFlowerVelocity(Vec3 start, Vec3 target) {
		Vec3 direction = target.m_82546_(start);
		if (direction.m_82556_() < 1.0E-6) {
			return Vec3.f_82478_;
		}
		return direction.m_82541_().m_82490_(TRAVEL_BLOCKS_PER_TICK);
	}

	private static Vec3 yawDirection(Entity entity) {
		return LookTargetingService.yawDirection(entity);
	}

	private static Vec3 flowerTravelStart(Entity entity) {
		return new Vec3(entity.m_20185_(), entity.m_20186_() + GROUND_CLEARANCE, entity.m_20189_());
	}

	/**
	 * Tests the whole segment rather than only its end point, so a one-block step cannot jump past
	 * the target.
	 */
	private static boolean isTargetReached(Vec3 previous, Vec3 next, Vec3 target) {
		return distanceToSegmentSqr(target, previous, next) <= TARGET_REACHED_RADIUS * TARGET_REACHED_RADIUS;
	}

	/**
	 * Projects the point onto the segment and clamps to its ends. For example, the segment (0,0,0)
	 * to (2,0,0) and the point (1,1,0) give t = 0.5, the closest point (1,0,0) and a squared
	 * distance of 1. A segment of near-zero length falls back to the distance from its start.
	 */
	private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
		Vec3 segment = end.m_82546_(start);
		double lengthSqr = segment.m_82556_();
		if (lengthSqr < 1.0E-6) {
			return point.m_82557_(start);
		}
		double t = Mth.m_14008_(point.m_82546_(start).m_82526_(segment) / lengthSqr, 0.0, 1.0);
		return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
	}

	private static boolean isSteepGroundHit(BlockHitResult hit, Vec3 velocity) {
		return hit.m_82434_() == Direction.UP && isSteepGroundImpact(velocity);
	}

	private static boolean isShallowGroundHit(BlockHitResult hit, Vec3 velocity) {
		return hit.m_82434_() == Direction.UP && velocity.f_82480_ <= 0.0 && !isSteepGroundImpact(velocity);
	}

	/**
	 * The block above the hit block must have no collision shape. The flower then moves one block
	 * up from its previous position, not from the hit point, and the raised path with reduced
	 * speed must be free of blocks.
	 */
	private static StepClimbResult resolveStepClimb(ServerLevel level, Entity entity, Vec3 previous, Vec3 velocity, BlockHitResult hit) {
		if (hit.m_82434_() == Direction.UP) {
			return StepClimbResult.blocked();
		}
		BlockPos stepPos = hit.m_82425_().m_7494_();
		if (!isStepSpaceClear(level, stepPos)) {
			return StepClimbResult.blocked();
		}
		Vec3 reducedVelocity = reduceStepClimbVelocity(velocity);
		Vec3 climbedStart = previous.m_82520_(0.0, 1.0, 0.0);
		Vec3 climbedEnd = climbedStart.m_82549_(reducedVelocity);
		BlockHitResult upperHit = level.m_45547_(new ClipContext(climbedStart, climbedEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
		if (upperHit.m_6662_() != HitResult.Type.MISS) {
			return StepClimbResult.blocked();
		}
		return new StepClimbResult(true, climbedEnd, reducedVelocity);
	}

	private static boolean isStepSpaceClear(Level level, BlockPos pos) {
		return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
	}

	private static Vec3 groundTravelPosition(Vec3 hit) {
		return new Vec3(hit.f_82479_, hit.f_82480_ + GROUND_CLEARANCE, hit.f_82481_);
	}

	/**
	 * Checks 0.1 below the position, which is more than the 0.05 clearance, so it looks at the
	 * block the flower rests on.
	 */
	private static boolean hasGroundSupport(Level level, Vec3 position) {
		BlockPos below = BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.1, position.f_82481_);
		return !level.m_8055_(below).m_60795_();
	}

	private static double horizontalSpeed(Vec3 velocity) {
		return Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
	}

	/**
	 * Endpoints and touch targets must be living, alive, pickable, not spectators, and not one of
	 * the two wooden spear entity types.
	 */
	private static boolean isEndpointCandidate(Entity candidate) {
		return candidate instanceof LivingEntity
				&& candidate.m_6084_()
				&& candidate.m_6087_()
				&& !candidate.m_5833_()
				&& !isRootEntity(candidate);
	}

	private static boolean isRootEntity(@Nullable Entity entity) {
		return entity != null && (entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_1.get() || entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_2.get());
	}

	/**
	 * Starts at the floored height, clamped inside the build range, and scans down for the first
	 * height with a non-air block directly below. For example, a center at y 70.4 above stone
	 * whose top is at 64 returns y 64. If no ground is found, the center is returned unchanged.
	 */
	private static Vec3 findNearestGround(Level level, Vec3 center) {
		int startY = Mth.m_14045_(Mth.m_14107_(center.f_82480_), level.m_141937_() + 1, level.m_151558_() - 1);
		for (int y = startY; y > level.m_141937_(); y--) {
			BlockPos below = BlockPos.m_274561_(center.f_82479_, y - 1.0, center.f_82481_);
			if (!level.m_8055_(below).m_60795_()) {
				return new Vec3(center.f_82479_, y, center.f_82481_);
			}
		}
		return center;
	}

	private static Vec3 resolveRootSpawnPosition(Level level, Vec3 center, double charge) {
		Vec3 surface = findNearestGround(level, center);
		return new Vec3(surface.f_82479_, surface.f_82480_ - rootUndergroundOffset(charge), surface.f_82481_);
	}

	/**
	 * Converts the horizontal offset into Minecraft yaw: an offset along +Z gives atan2 = 90
	 * degrees, which becomes yaw 0. When the target is directly above or below, the owner's own
	 * yaw is used. Pitch is always ROOT_PITCH.
	 */
	private static Rotation resolveRootRotation(Entity owner, Vec3 center) {
		double dx = center.f_82479_ - owner.m_20185_();
		double dz = center.f_82481_ - owner.m_20189_();
		float yaw = dx * dx + dz * dz > 1.0E-6
				? (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI - 90.0)
				: owner.m_146908_();
		return new Rotation(yaw, (float) ROOT_PITCH);
	}

	/**
	 * At full charge, the first call plays a 10-particle burst and a sound, and the cue flag stops
	 * them from repeating. After that, and below full charge, two particles appear on every fifth
	 * entity tick.
	 */
	private static void spawnChargeParticle(ServerLevel level, Entity entity, double charge) {
		Vec3 hand = resolveRootChargeParticlePosition(entity);
		if (charge >= 5.0) {
			if (!entity.getPersistentData().m_128471_(KEY_CHARGE_COMPLETE_CUE)) {
				entity.getPersistentData().m_128379_(KEY_CHARGE_COMPLETE_CUE, true);
				level.m_8767_(ParticleTypes.f_123808_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 10, 0.1, 0.1, 0.1, 0.5);
				playChargeCompleteSound(level, hand);
			} else if (entity.f_19797_ % 5 == 0) {
				level.m_8767_(ParticleTypes.f_123808_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.1, 0.1, 0.1, 0.2);
			}
		} else if (entity.f_19797_ % 5 == 0) {
			level.m_8767_(ParticleTypes.f_123797_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.1, 0.1, 0.1, 0.1);
		}
	}

	/**
	 * Adding 90 degrees to the yaw turns Minecraft yaw into a trig angle, and a positive pitch
	 * means looking down, hence the negated sine. The point lies 1.5 blocks plus the entity's
	 * width ahead, at 0.6 of its height.
	 */
	private static Vec3 resolveRootChargeParticlePosition(Entity entity) {
		double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
		double pitch = Math.toRadians(entity.m_146909_());
		double distance = 1.5 + entity.m_20205_();
		return new Vec3(
				entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * distance,
				entity.m_20186_() + entity.m_20206_() * 0.6 + Math.sin(pitch) * -1.0 * distance,
				entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * distance);
	}

	/**
	 * Looked up in the registry by resource location. Nothing plays if the lookup returns null.
	 */
	private static void playChargeCompleteSound(ServerLevel level, Vec3 position) {
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.generic.explode"));
		if (sound != null) {
			level.m_5594_(null, BlockPos.m_274446_(position), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
		}
	}

	private static void swingRootReleaseAnimation(Entity entity) {
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
		}
	}

	/**
	 * Samples are spaced at most 0.75 apart and start at i = 1, because the start point was the
	 * previous tick's end point. For example, a distance of 1.0 gives samples at 0.5 and 1.0. A
	 * zero-length step puts eight particles per line at the end point.
	 */
	private static void spawnTravelParticles(ServerLevel level, Entity entity, Vec3 start, Vec3 end) {
		Vec3 lateral = flowerTravelLateral(entity, start, end);
		double distance = start.m_82554_(end);
		if (distance <= 0.0) {
			spawnTravelParticleCluster(level, end, lateral, 8);
			return;
		}

		int samples = Math.max(1, (int) Math.ceil(distance / TARGET_REACHED_RADIUS));
		for (int i = 1; i <= samples; i++) {
			Vec3 point = start.m_165921_(end, (double) i / samples);
			spawnTravelParticleCluster(level, point, lateral, 1);
		}
	}

	/**
	 * A horizontal perpendicular (-z, x) of half-width 0.5. It falls back to the entity's yaw
	 * direction when the motion is purely vertical.
	 */
	private static Vec3 flowerTravelLateral(Entity entity, Vec3 start, Vec3 end) {
		Vec3 horizontal = new Vec3(end.f_82479_ - start.f_82479_, 0.0, end.f_82481_ - start.f_82481_);
		if (horizontal.m_82556_() < 1.0E-6) {
			horizontal = yawDirection(entity);
		} else {
			horizontal = horizontal.m_82541_();
		}
		return new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_).m_82541_().m_82490_(TRAVEL_PARTICLE_HALF_WIDTH);
	}

	private static void spawnTravelParticleCluster(ServerLevel level, Vec3 center, Vec3 lateral, int countPerPoint) {
		level.m_8767_(flowerParticle(), center.f_82479_, center.f_82480_, center.f_82481_, countPerPoint, 0.05, 0.05, 0.05, 0.01);
		Vec3 left = center.m_82549_(lateral);
		level.m_8767_(flowerParticle(), left.f_82479_, left.f_82480_, left.f_82481_, countPerPoint, 0.05, 0.05, 0.05, 0.01);
		Vec3 right = center.m_82546_(lateral);
		level.m_8767_(flowerParticle(), right.f_82479_, right.f_82480_, right.f_82481_, countPerPoint, 0.05, 0.05, 0.05, 0.01);
	}

	/**
	 * For example, radius 6 gives round(48 + 108) = 156 particles and radius 10 gives 228. The
	 * horizontal spread is 0.35 of the radius, and the vertical spread is at least 0.2.
	 */
	private static void spawnScatterParticles(ServerLevel level, Vec3 center, double radius) {
		int count = (int) Math.round(48.0 + radius * 18.0);
		level.m_8767_(flowerParticle(), center.f_82479_, center.f_82480_, center.f_82481_, count, radius * 0.35, Math.max(0.2, radius * 0.15), radius * 0.35, 0.08);
	}

	/**
	 * The box query is narrowed to a sphere, and entities exactly at the radius are kept. The
	 * owner is skipped, and each other target must pass the attack check before it is stunned.
	 */
	private static void applyFlowerStun(ServerLevel level, Entity owner, Vec3 center, double radius) {
		AABB area = new AABB(center, center).m_82400_(radius);
		double radiusSqr = radius * radius;
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
			if (target != owner && !(target.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) > radiusSqr)) {
				if (canFlowerStunTarget(level, owner, target)) {
					applyMechanicalDontMove(target);
				}
			}
		}
	}

	/**
	 * When the domain sure-hit applies, the same check runs inside a domain attack scope, and the
	 * finally block closes the scope even if the check throws.
	 */
	private static boolean canFlowerStunTarget(ServerLevel level, Entity owner, LivingEntity target) {
		if (!shouldUseDomainSureHit(owner)) {
			return LogicAttackProcedure.execute(level, owner, target);
		}
		JjaTechniqueAttackContext.enterDomainAttackScope(owner);
		try {
			return LogicAttackProcedure.execute(level, owner, target);
		} finally {
			JjaTechniqueAttackContext.exitDomainAttackScope(owner);
		}
	}

	private static boolean shouldUseDomainSureHit(Entity entity) {
		return entity instanceof LivingEntity livingEntity
				&& shouldUseDomainSureHit(
						livingEntity.m_21023_(Objects.requireNonNull(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())),
						entity.getPersistentData().m_128471_("Failed"),
						entity.getPersistentData().m_128471_("Cover"),
						JjaJujutsucraftRuntimeApi.jjaHasDomainCenter(entity),
						JjaDomainApi.isWithinActiveDomainSpace(entity));
	}

	/**
	 * All five conditions must hold: the effect is present, neither Failed nor Cover is set, a
	 * domain center exists, and the caster is inside an active domain space.
	 */
	public static boolean shouldUseDomainSureHit(
			boolean hasDomainExpansionEffect,
			boolean failed,
			boolean cover,
			boolean hasDomainCenter,
			boolean casterInsideDomain) {
		return hasDomainExpansionEffect && !failed && !cover && hasDomainCenter && casterInsideDomain;
	}

	/**
	 * Each effect is removed before it is applied again, so the target gets a fresh 30-tick
	 * instance instead of a merge with an existing one. The two vanilla effects use amplifier 9.
	 * Motion is zeroed, and skill is set to -1000 both after removing and after re-adding the
	 * cursed technique effect.
	 */
	private static void applyMechanicalDontMove(LivingEntity target) {
		target.m_21195_((MobEffect) JujutsucraftModMobEffects.GUARD.get());
		target.m_21195_((MobEffect) JujutsucraftModMobEffects.SIMPLE_DOMAIN.get());
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STUN_DURATION_TICKS, 9, false, false));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, STUN_DURATION_TICKS, 9, false, false));
		target.m_20256_(Vec3.f_82478_);
		target.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		target.getPersistentData().m_128347_("skill", -1000.0);
		target.m_7292_(new MobEffectInstance((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), STUN_DURATION_TICKS, 0, false, false));
		target.getPersistentData().m_128347_("skill", -1000.0);
		target.m_7292_(new MobEffectInstance((MobEffect) JujutsucraftModMobEffects.COOLDOWN_TIME.get(), STUN_DURATION_TICKS, 0, false, false));
		target.m_7292_(new MobEffectInstance((MobEffect) JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), STUN_DURATION_TICKS, 1, false, false));
	}

	/**
	 * Only the position, target and charge are passed on to HanamiRootGrowthService.
	 */
	private static void spawnRoot(ServerLevel level, Entity owner, Vec3 position, Vec3 target, float yaw, float pitch, double charge) {
		HanamiRootGrowthService.spawnFlowerRootThroughUpstream(level, owner, position, target, charge);
	}

	/**
	 * Ends the cast: skill is reset to 0, the press flag is cleared and the cursed technique
	 * effect is removed. The runtime keys stay, so a released flower keeps running.
	 */
	private static void finishActiveTechnique(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		data.m_128347_("skill", 0.0);
		data.m_128379_(KEY_PRESS_Z, false);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
	}

	/**
	 * The same as finishActiveTechnique, plus clearRuntime, so the next tryHandle starts a new
	 * charge.
	 */
	private static void finishRuntime(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		clearRuntime(data);
		data.m_128347_("skill", 0.0);
		data.m_128379_(KEY_PRESS_Z, false);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
	}

	private static void clearRuntime(CompoundTag data) {
		data.m_128473_(KEY_ACTIVE);
		data.m_128473_(KEY_PHASE);
		data.m_128473_(KEY_FLOWER_ONLY);
		data.m_128473_(KEY_HELD_TICKS);
		data.m_128473_(KEY_CHARGE);
		data.m_128473_(KEY_START_X);
		data.m_128473_(KEY_START_Y);
		data.m_128473_(KEY_START_Z);
		data.m_128473_(KEY_END_X);
		data.m_128473_(KEY_END_Y);
		data.m_128473_(KEY_END_Z);
		data.m_128473_(KEY_VELOCITY_X);
		data.m_128473_(KEY_VELOCITY_Y);
		data.m_128473_(KEY_VELOCITY_Z);
		data.m_128473_(KEY_GROUNDED);
		data.m_128473_(KEY_ROOT_X);
		data.m_128473_(KEY_ROOT_Y);
		data.m_128473_(KEY_ROOT_Z);
		data.m_128473_(KEY_TRAVEL_PROGRESS);
		data.m_128473_(KEY_TRAVEL_DISTANCE);
		data.m_128473_(KEY_WAIT_TICKS);
		data.m_128473_(KEY_RELEASE_YAW);
		data.m_128473_(KEY_RELEASE_PITCH);
		data.m_128473_(KEY_CHARGE_COMPLETE_CUE);
	}

	/**
	 * Missing keys read as 0.0, so reading before the keys are written gives the origin.
	 */
	private static Vec3 vector(CompoundTag data, String xKey, String yKey, String zKey) {
		return new Vec3(data.m_128459_(xKey), data.m_128459_(yKey), data.m_128459_(zKey));
	}

	private static SimpleParticleType flowerParticle() {
		return (SimpleParticleType) JujutsucraftModParticleTypes.PARTICLE_FLOWER.get();
	}

	/**
	 * center is where the flower aims. rootGround is the spawn point below the surface under it.
	 * yaw and pitch come from resolveRootRotation.
	 */
	private record Endpoint(Vec3 center, Vec3 rootGround, float yaw, float pitch) {
	}

	private record Rotation(float yaw, float pitch) {
	}

	/**
	 * blocked() fills both vectors with zero. Callers check climbed before reading them.
	 */
	private record StepClimbResult(boolean climbed, Vec3 next, Vec3 velocity) {
		private static StepClimbResult blocked() {
			return new StepClimbResult(false, Vec3.f_82478_, Vec3.f_82478_);
		}
	}
}
