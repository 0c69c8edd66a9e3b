/*
 * Runs a server-side piercing blood beam for any caster whose "cnt1" value exceeds 20, taking over
 * from the beam the upstream procedures would otherwise fire. Each paid firing tick emits a batch
 * of knots, spread between last tick's hand and aim and this tick's, and each knot then travels
 * along its own direction at its own speed. Per-owner state lives in the static ACTIVE_BEAMS map.
 * handleUpstreamFiringTick adds knots and processes them, while tickResidualEmissions keeps
 * moving, tracing and expiring knots after firing stops. Processing traces between neighbouring
 * knots for entity or block hits, applies damage and impact effects, and sends frame or clear
 * messages to tracking clients.
 */
package com.miravio.jja.feature.jja.technique.family.choso;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.jja.technique.family.choso.network.JjaPiercingBloodBeamFrameMessage;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.BlockDestroyAllDirectionProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class ChosoPiercingBloodBeamService {
	/**
	 * Cue id given to runPerTickContinuousTechniqueHit for every batch of beam damage samples.
	 */
	private static final String CUE_ID = "jja_piercing_blood_beam_damage";
	private static final double UPSTREAM_STEP_SCALE = 0.1D;
	/**
	 * Divisor in resolveFiringStep, so a resolved speed of 5 leaves the upstream step unchanged.
	 */
	private static final double UPSTREAM_PIERCING_BLOOD_BLOCKS_PER_TICK = 5.0D;
	/**
	 * A trace step is speed / 50, so a speed of 18 traces in 0.36-block steps.
	 */
	private static final int STEPS_PER_TICK = 50;
	/**
	 * Damage is BASE_DAMAGE * (speed / MAX_SPEED) * cnt6. For example, speed 9 with raw cnt6 5
	 * gives 20 * 0.5 * 1.5 = 15, and block damage 2 * 0.5 * 1.5 = 1.5.
	 */
	private static final double BASE_DAMAGE = 20.0D;
	private static final double BASE_BLOCK_DAMAGE = 2.0D;
	private static final double MAX_SPEED = 18.0D;
	/**
	 * Knot count per tick is max(ceil(speed / 0.75), ceil(turn angle / 2)), clamped to 24..48.
	 * Speed 18 gives 24, and a 60-degree turn gives 30.
	 */
	private static final double KNOT_SPACING_TARGET = 0.75D;
	private static final double KNOT_ANGLE_STEP_DEGREES = 2.0D;
	private static final int MIN_KNOTS_PER_TICK = 24;
	private static final int MAX_KNOTS_PER_TICK = 48;
	/**
	 * A knot is dropped once its age reaches this many ticks. The value is also sent in every
	 * frame and clear message.
	 */
	private static final int KNOT_LIFETIME_TICKS = 23;
	/**
	 * Squared length below which a vector counts as zero and a fallback direction is used instead
	 * of normalizing it.
	 */
	private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0E-12D;
	/**
	 * Segments no longer than this are treated as points. It is also the floor on the damage
	 * sample interval, so the sampling loop always advances.
	 */
	private static final double SAMPLE_EPSILON = 1.0E-6D;
	/**
	 * Played at every impact, and compared by registry key when deciding whether to suppress the
	 * upstream impact sound.
	 */
	private static final ResourceLocation END_GATEWAY_SPAWN_SOUND = ResourceLocation.fromNamespaceAndPath("minecraft",
			"block.end_gateway.spawn");
	/**
	 * Shared mutable state keyed by owner UUID. Entries are removed by clear, clearAll and
	 * tickResidualEmissions.
	 */
	private static final Map<UUID, BeamRuntime> ACTIVE_BEAMS = new HashMap<>();

	private ChosoPiercingBloodBeamService() {
	}

	/**
	 * Only acts on a ServerLevel and only when the owner already has a runtime, so owners that
	 * never fired get no clear message.
	 */
	public static void clearInactiveRuntime(LevelAccessor world, @Nullable Entity entity) {
		if (!(world instanceof ServerLevel)) {
			return;
		}
		if (entity == null || !ACTIVE_BEAMS.containsKey(entity.m_20148_())) {
			return;
		}
		clear(entity);
	}

	/**
	 * Example: a resolved speed of 10 doubles the original step (10 / 5 = 2).
	 */
	public static double resolveFiringStep(double originalStep, @Nullable Entity entity) {
		return originalStep * (ChosoBloodBallService.resolvePiercingBloodSpeed(entity) / UPSTREAM_PIERCING_BLOOD_BLOCKS_PER_TICK);
	}

	public static boolean shouldReplaceUpstreamBeamRuntime(LevelAccessor world, @Nullable Entity entity) {
		return world instanceof ServerLevel && isReplacingUpstreamBeamRuntime(entity);
	}

	/**
	 * Returns false only when this service does not take the tick. A repeat call in the same game
	 * tick and a failed resource spend both still return true.
	 */
	public static boolean handleUpstreamFiringTick(LevelAccessor world, @Nullable Entity entity) {
		if (!shouldReplaceUpstreamBeamRuntime(world, entity)) {
			return false;
		}
		ServerLevel level = (ServerLevel) world;
		BeamRuntime runtime = runtime(entity);
		long gameTime = level.m_46467_();
		// A second call in the same game tick would otherwise emit a second knot batch.
		if (runtime.lastKnotGameTime() == gameTime) {
			return true;
		}
		// If the firing tick cannot be paid, "skill" is zeroed and the runtime is dropped, which
		// also sends a clear message.
		if (!ChosoBloodBallService.trySpendPiercingBloodFiringTick(entity)) {
			entity.getPersistentData().m_128347_("skill", 0.0D);
			clear(entity);
			return true;
		}

		CompoundTag data = entity.getPersistentData();
		double speed = ChosoBloodBallService.resolvePiercingBloodSpeed(entity);
		double rawCnt6 = ChosoBloodBallService.resolvePiercingBloodRawCnt6(entity);
		// Example: raw cnt6 5 gives a multiplier of 1.5.
		double cnt6 = 1.0D + rawCnt6 * 0.1D;
		double speedScale = speed / MAX_SPEED;
		double damage = BASE_DAMAGE * speedScale * cnt6;
		double blockDamage = BASE_BLOCK_DAMAGE * speedScale * cnt6;
		data.m_128347_("cnt6", rawCnt6);
		data.m_128347_("knockback", 0.0D);

		boolean water = isWaterPiercingBlood(entity);
		KnotBatch batch = addCurrentKnots(runtime, level, entity, data, speed, damage, blockDamage, cnt6, water);
		// Passes the batch's reset flag on so the frame tells clients whether emission restarted.
		processRuntime(runtime, level.m_46467_(), batch.knots(), batch.reset());
		return true;
	}

	/**
	 * While the beam is replaced, only the water and red blood particles are suppressed, since
	 * runImpactEffects spawns those itself.
	 */
	public static boolean shouldSuppressUpstreamImpactParticle(@Nullable Entity entity, @Nullable ParticleOptions particle) {
		return isReplacingUpstreamBeamRuntime(entity) && (particle == JujutsucraftModParticleTypes.PARTICLE_WATER.get()
				|| particle == JujutsucraftModParticleTypes.PARTICLE_BLOOD_RED.get());
	}

	/**
	 * A null sound is never suppressed. Others are matched by their registry id.
	 */
	public static boolean shouldSuppressUpstreamImpactSound(@Nullable Entity entity, @Nullable SoundEvent soundEvent) {
		return isReplacingUpstreamBeamRuntime(entity)
				&& soundEvent != null
				&& END_GATEWAY_SPAWN_SOUND.equals(ForgeRegistries.SOUND_EVENTS.getKey(soundEvent));
	}

	/**
	 * Removal always happens. The clear message is sent only when m_5776_() is false for the
	 * owner's level.
	 */
	public static void clear(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		ACTIVE_BEAMS.remove(entity.m_20148_());
		if (!entity.m_9236_().m_5776_()) {
			sendClear(entity);
		}
	}

	/**
	 * Empties the map without sending any clear messages.
	 */
	public static void clearAll() {
		ACTIVE_BEAMS.clear();
	}

	/**
	 * Advances every runtime with no new knots so already emitted knots keep moving, hitting and
	 * expiring after firing stops. A runtime already processed this game tick returns at once
	 * without effects. An entry is removed, with a clear message, when its owner is unusable, when
	 * the owner is not in a ServerLevel, or when all its knots have expired.
	 */
	static void tickResidualEmissions() {
		if (ACTIVE_BEAMS.isEmpty()) {
			return;
		}
		Iterator<BeamRuntime> runtimes = ACTIVE_BEAMS.values().iterator();
		while (runtimes.hasNext()) {
			BeamRuntime runtime = runtimes.next();
			// Removal goes through the iterator so the map is not changed under the loop.
			if (!isUsableOwner(runtime.owner()) || !(runtime.owner().m_9236_() instanceof ServerLevel level)) {
				sendClear(runtime.owner());
				runtimes.remove();
				continue;
			}
			if (!processRuntime(runtime, level.m_46467_(), List.of(), false)) {
				sendClear(runtime.owner());
				runtimes.remove();
			}
		}
	}

	private static BeamRuntime runtime(Entity entity) {
		// Created lazily on first use, so lastKnotGameTime starts at Long.MIN_VALUE and the first
		// batch always resets.
		return ACTIVE_BEAMS.computeIfAbsent(entity.m_20148_(), ignored -> new BeamRuntime(entity));
	}

	private static boolean isReplacingUpstreamBeamRuntime(@Nullable Entity entity) {
		return entity != null && entity.getPersistentData().m_128459_("cnt1") > 20.0D;
	}

	/**
	 * Writes aim and emission tip into persistent data, then emits knotCount knots interpolated
	 * from the previous hand and direction to the current ones. On reset the old knots are
	 * discarded and interpolation starts at the current hand and direction, so every knot in the
	 * batch shares one birth point.
	 */
	private static KnotBatch addCurrentKnots(BeamRuntime runtime, ServerLevel level, Entity entity, CompoundTag data,
			double speed, double damage, double blockDamage, double cnt6, boolean water) {
		long gameTime = level.m_46467_();
		Vec3 hand = handPosition(entity);
		Vec3 direction = resolveDirection(entity);
		data.m_128347_("x_power", direction.f_82479_);
		data.m_128347_("y_power", direction.f_82480_);
		data.m_128347_("z_power", direction.f_82481_);
		// The tip is hand + direction * speed, because emissionLength returns the speed unchanged.
		data.m_128347_("x_pos", hand.f_82479_ + direction.f_82479_ * emissionLength(speed));
		data.m_128347_("y_pos", hand.f_82480_ + direction.f_82480_ * emissionLength(speed));
		data.m_128347_("z_pos", hand.f_82481_ + direction.f_82481_ * emissionLength(speed));

		// Emission counts as continuous only if the previous batch was exactly one tick earlier
		// and both previous vectors exist.
		boolean reset = runtime.lastKnotGameTime() != gameTime - 1L || runtime.lastHand() == null
				|| runtime.lastDirection() == null;
		Vec3 previousHand = reset ? hand : runtime.lastHand();
		Vec3 previousDirection = reset ? direction : runtime.lastDirection();
		if (reset) {
			runtime.knots().clear();
		}

		int knotCount = resolveKnotCount(previousDirection, direction, speed);
		List<JjaPiercingBloodBeamFrameMessage.Knot> payload = new ArrayList<>(knotCount);
		for (int index = 0; index < knotCount; ++index) {
			// t runs from 1/knotCount up to 1, so the last knot sits exactly at the current hand
			// and aim. With 24 knots, the first has t = 1/24 and is born about 0.958 ticks before
			// gameTime.
			double t = (index + 1.0D) / knotCount;
			Vec3 birthPosition = lerp(previousHand, hand, t);
			Vec3 knotDirection = lerpDirection(previousDirection, direction, t);
			// Spread the births of this tick's knots over the sub-tick since the previous emission
			double birthGameTime = gameTime - (1.0D - t);
			BeamKnot knot = new BeamKnot(level, runtime.nextKnotId(), birthGameTime, birthPosition, knotDirection, speed,
					damage, blockDamage, cnt6, water);
			// Ids rise by one per knot for each owner, so list order equals id order, which the
			// cutoff and minimum-id logic rely on.
			runtime.incrementNextKnotId();
			runtime.knots().add(knot);
			payload.add(toPayload(knot));
		}

		// Saved for the next tick's interpolation and continuity check.
		runtime.setLastHand(hand);
		runtime.setLastDirection(direction);
		runtime.setLastKnotGameTime(gameTime);
		return new KnotBatch(reset, payload);
	}

	/**
	 * Returns whether any knots remain. A second call in the same game tick only forwards new
	 * knots, with the oldest stored id as the minimum, and never repeats damage. A first call
	 * expires old knots, builds the ribbon, applies damage and impacts, then sends a frame.
	 */
	private static boolean processRuntime(BeamRuntime runtime, long gameTime, List<JjaPiercingBloodBeamFrameMessage.Knot> newKnots,
			boolean reset) {
		if (runtime.lastProcessedGameTime() == gameTime) {
			if (!newKnots.isEmpty()) {
				long minVisibleKnotId = runtime.knots().isEmpty() ? Long.MAX_VALUE : runtime.knots().get(0).id();
				sendFrame(runtime.owner(), gameTime, reset, minVisibleKnotId, newKnots);
			}
			return !runtime.knots().isEmpty();
		}
		runtime.setLastProcessedGameTime(gameTime);
		// Ages are fractional: a knot born at 100.5 is kept at tick 123 (age 22.5) and removed at
		// tick 124 (age 23.5).
		runtime.knots().removeIf(knot -> gameTime - knot.birthGameTime() >= KNOT_LIFETIME_TICKS);
		// Returns false without sending a frame; tickResidualEmissions then sends the clear.
		if (runtime.knots().isEmpty()) {
			return false;
		}

		VisibleRibbon ribbon = buildVisibleRibbon(runtime, gameTime);
		runBeamDamage(runtime.owner(), ribbon.damageSamples());
		for (BeamImpact impact : ribbon.impacts()) {
			runImpactEffects(impact.level(), runtime.owner(), impact.end(), impact.damage(), impact.blockDamage(), impact.water(),
					impact.impactKind() == ImpactKind.BLOCK);
		}
		sendFrame(runtime.owner(), gameTime, reset, ribbon.minVisibleKnotId(), newKnots);
		return !runtime.knots().isEmpty();
	}

	/**
	 * Positions are listed newest knot first, so each segment runs from the knot nearer the hand
	 * toward the older one farther out. The walk stops at the first hit and deletes every knot
	 * older than the hitting knot. minVisibleKnotId ends as the oldest knot the ribbon still
	 * reaches.
	 */
	private static VisibleRibbon buildVisibleRibbon(BeamRuntime runtime, long gameTime) {
		List<KnotPosition> positions = new ArrayList<>(runtime.knots().size());
		for (int index = runtime.knots().size() - 1; index >= 0; --index) {
			BeamKnot knot = runtime.knots().get(index);
			positions.add(new KnotPosition(knot, positionAt(knot, gameTime)));
		}
		if (positions.isEmpty()) {
			return VisibleRibbon.empty(Long.MAX_VALUE);
		}

		List<BeamSample> damageSamples = new ArrayList<>();
		List<BeamImpact> impacts = new ArrayList<>();
		long minVisibleKnotId = positions.get(positions.size() - 1).knot().id();
		// A lone knot forms no segment, so it yields no samples and no impacts.
		if (positions.size() == 1) {
			return new VisibleRibbon(damageSamples, impacts, minVisibleKnotId);
		}

		for (int index = 0; index < positions.size() - 1; ++index) {
			KnotPosition newer = positions.get(index);
			KnotPosition older = positions.get(index + 1);
			TraceResult trace = traceSegment(newer.knot().level(), runtime.owner(), newer.position(), older.position(),
					stepDistance(newer.knot().speed()));
			// Samples stop at the trace end, so no damage is applied beyond a hit point.
			addSamples(damageSamples, new BeamSegment(newer.knot().level(), newer.position(), trace.end(), newer.knot().damage(),
					newer.knot().blockDamage(), damageSampleInterval(newer.knot().speed()), newer.knot().water()));
			minVisibleKnotId = older.knot().id();
			if (trace.impactKind() != ImpactKind.NONE) {
				minVisibleKnotId = newer.knot().id();
				impacts.add(new BeamImpact(newer.knot().level(), trace.end(), newer.knot().damage(), newer.knot().blockDamage(),
						newer.knot().water(), trace.impactKind()));
				// Everything older than the impacting knot is cut off behind the hit
				long cutoff = minVisibleKnotId;
				runtime.knots().removeIf(knot -> knot.id() < cutoff);
				break;
			}
		}
		return new VisibleRibbon(damageSamples, impacts, minVisibleKnotId);
	}

	/**
	 * Walks from start to end in steps of at most stepDistance, checking for a living target
	 * before and after each step and for a block at each next point. Example: a 0.75-block segment
	 * with a 0.36 step moves 0.36, 0.36, then 0.03. A hit returns its point; otherwise the result
	 * is end with NONE.
	 */
	private static TraceResult traceSegment(ServerLevel level, Entity owner, Vec3 start, Vec3 end, double stepDistance) {
		Vec3 delta = end.m_82546_(start);
		double length = delta.m_82553_();
		if (length <= SAMPLE_EPSILON) {
			return new TraceResult(end, ImpactKind.NONE);
		}

		Vec3 direction = delta.m_82541_();
		Vec3 position = start;
		double travelled = 0.0D;
		while (travelled < length - SAMPLE_EPSILON) {
			if (touchesLivingTarget(level, owner, position)) {
				return new TraceResult(position, ImpactKind.ENTITY);
			}
			// The min keeps the final step from overshooting end.
			double currentStepDistance = Math.min(stepDistance, length - travelled);
			Vec3 next = position.m_82549_(direction.m_82490_(currentStepDistance));
			// A block hit is reported when m_46859_ is false for the block at the next point, and
			// returns that point rather than the current one.
			if (!level.m_46859_(BlockPos.m_274561_(next.f_82479_, next.f_82480_, next.f_82481_))) {
				return new TraceResult(next, ImpactKind.BLOCK);
			}
			travelled += currentStepDistance;
			position = next;
			if (touchesLivingTarget(level, owner, position)) {
				return new TraceResult(position, ImpactKind.ENTITY);
			}
		}
		return new TraceResult(end, ImpactKind.NONE);
	}

	/**
	 * Any entity that is a LivingEntity, passes m_6084_ and is not the owner counts, inside a
	 * 1-by-1-by-1 box from AABB.m_165882_ at the point.
	 */
	private static boolean touchesLivingTarget(LevelAccessor world, Entity owner, Vec3 position) {
		return world.m_6443_(LivingEntity.class, AABB.m_165882_(position, 1.0D, 1.0D, 1.0D), LivingEntity::m_6084_).stream()
				.anyMatch(target -> target != owner);
	}

	/**
	 * Adds a sample every sampleInterval from start, plus one at end. Example: with an interval of
	 * 1.8 and a segment of 0.75, samples fall at start and end. A degenerate segment adds only
	 * end.
	 */
	private static void addSamples(List<BeamSample> samples, BeamSegment segment) {
		Vec3 start = segment.start();
		Vec3 end = segment.end();
		Vec3 delta = end.m_82546_(start);
		double length = delta.m_82553_();
		if (length <= SAMPLE_EPSILON) {
			samples.add(new BeamSample(segment.level(), end, segment.damage(), segment.water()));
			return;
		}
		Vec3 direction = delta.m_82541_();
		for (double travelled = 0.0D; travelled < length; travelled += segment.sampleInterval()) {
			samples.add(new BeamSample(segment.level(), start.m_82549_(direction.m_82490_(travelled)), segment.damage(),
					segment.water()));
		}
		samples.add(new BeamSample(segment.level(), end, segment.damage(), segment.water()));
	}

	/**
	 * RangeAttackProcedure.execute receives only level, position and owner, so each sample's
	 * settings are written into the owner's persistent data just before its call. All samples of a
	 * tick run inside one runPerTickContinuousTechniqueHit call under CUE_ID.
	 */
	private static void runBeamDamage(Entity owner, List<BeamSample> samples) {
		if (samples.isEmpty()) {
			return;
		}
		CompoundTag data = owner.getPersistentData();
		JjaCombatDamageApi.runPerTickContinuousTechniqueHit(owner, CUE_ID, () -> {
			for (BeamSample sample : samples) {
				data.m_128347_("Damage", sample.damage());
				data.m_128347_("Range", 2.0D);
				data.m_128347_("knockback", 0.0D);
				data.m_128347_("projectile_type", 1.0D);
				// "effect" 11 is written only for non-water samples.
				if (!sample.water()) {
					data.m_128347_("effect", 11.0D);
				}
				RangeAttackProcedure.execute(sample.level(), sample.position().f_82479_, sample.position().f_82480_,
						sample.position().f_82481_, owner);
			}
		});
	}

	/**
	 * Writes the same attack settings as a damage sample. Block hits also run
	 * BlockDestroyAllDirectionProcedure with block range 2 and the knot's block damage. Every
	 * impact then plays the gateway sound at pitch 1.25 and spawns 5 water or blood particles.
	 */
	private static void runImpactEffects(ServerLevel level, Entity entity, Vec3 position, double damage, double blockDamage,
			boolean water, boolean destroyBlock) {
		CompoundTag data = entity.getPersistentData();
		data.m_128347_("Damage", damage);
		data.m_128347_("Range", 2.0D);
		data.m_128347_("knockback", 0.0D);
		data.m_128347_("projectile_type", 1.0D);
		if (!water) {
			data.m_128347_("effect", 11.0D);
		}
		if (destroyBlock) {
			data.m_128347_("BlockRange", 2.0D);
			data.m_128347_("BlockDamage", blockDamage);
			BlockDestroyAllDirectionProcedure.execute(level, position.f_82479_, position.f_82480_, position.f_82481_, entity);
		}

		playSound(level, position, END_GATEWAY_SPAWN_SOUND, 1.0F, 1.25F);
		SimpleParticleType particle = water ? JujutsucraftModParticleTypes.PARTICLE_WATER.get()
				: JujutsucraftModParticleTypes.PARTICLE_BLOOD_RED.get();
		level.m_8767_(particle, position.f_82479_, position.f_82480_, position.f_82481_, 5, 0.1D, 0.1D, 0.1D, 1.0D);
	}

	/**
	 * Sent to the owner and everyone tracking it. It differs from sendClear in the second flag,
	 * the reset value, the minimum id and the knot list.
	 */
	private static void sendFrame(Entity owner, long serverGameTime, boolean reset, long minVisibleKnotId,
			List<JjaPiercingBloodBeamFrameMessage.Knot> knots) {
		JjaPacketSenders.sendToTrackingEntityAndSelf(owner, new JjaPiercingBloodBeamFrameMessage(owner.m_20148_(), false, reset,
				serverGameTime, minVisibleKnotId, KNOT_LIFETIME_TICKS, knots));
	}

	/**
	 * Uses reset true, an empty knot list and Long.MAX_VALUE as the minimum visible id, which is
	 * above any knot id.
	 */
	private static void sendClear(Entity owner) {
		JjaPacketSenders.sendToTrackingEntityAndSelf(owner, new JjaPiercingBloodBeamFrameMessage(owner.m_20148_(), true, true,
				owner.m_9236_().m_46467_(), Long.MAX_VALUE, KNOT_LIFETIME_TICKS, List.of()));
	}

	/**
	 * Carries id, birth time, birth position, direction, cnt6 and water. Speed and damage stay on
	 * the server.
	 */
	private static JjaPiercingBloodBeamFrameMessage.Knot toPayload(BeamKnot knot) {
		return new JjaPiercingBloodBeamFrameMessage.Knot(knot.id(), knot.birthGameTime(), knot.birthPosition().f_82479_,
				knot.birthPosition().f_82480_, knot.birthPosition().f_82481_, knot.direction().f_82479_,
				knot.direction().f_82480_, knot.direction().f_82481_, knot.cnt6(), knot.water());
	}

	/**
	 * The dot product is clamped because rounding can push it just outside -1..1, where acos
	 * returns NaN.
	 */
	private static int resolveKnotCount(Vec3 previousDirection, Vec3 currentDirection, double speed) {
		double dot = previousDirection.m_82541_().m_82526_(currentDirection.m_82541_());
		double clampedDot = Math.max(-1.0D, Math.min(1.0D, dot));
		double angleDegrees = Math.toDegrees(Math.acos(clampedDot));
		int byDistance = (int) Math.ceil(emissionLength(speed) / KNOT_SPACING_TARGET);
		int byAngle = (int) Math.ceil(angleDegrees / KNOT_ANGLE_STEP_DEGREES);
		return Math.max(MIN_KNOTS_PER_TICK, Math.min(MAX_KNOTS_PER_TICK, Math.max(byDistance, byAngle)));
	}

	/**
	 * Age is clamped at zero, and a knot moves speed blocks per tick along its own direction.
	 * Example: age 2.5 at speed 10 puts it 25 blocks from birth.
	 */
	private static Vec3 positionAt(BeamKnot knot, double gameTime) {
		double ageTicks = Math.max(0.0D, gameTime - knot.birthGameTime());
		return knot.birthPosition().m_82549_(knot.direction().m_82490_(ageTicks * emissionLength(knot.speed())));
	}

	private static double emissionLength(double speed) {
		return speed;
	}

	private static double stepDistance(double speed) {
		return speed / STEPS_PER_TICK;
	}

	private static double damageSampleInterval(double speed) {
		// Five trace steps per sample. The floor keeps a zero speed from producing a zero
		// interval, which would never let the sampling loop finish.
		return Math.max(stepDistance(speed) * 5.0D, SAMPLE_EPSILON);
	}

	private static Vec3 lerp(Vec3 from, Vec3 to, double amount) {
		return new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * amount,
				from.f_82480_ + (to.f_82480_ - from.f_82480_) * amount,
				from.f_82481_ + (to.f_82481_ - from.f_82481_) * amount);
	}

	/**
	 * Falls back to the normalized target when the blend is near zero, as happens halfway between
	 * opposite directions.
	 */
	private static Vec3 lerpDirection(Vec3 from, Vec3 to, double amount) {
		Vec3 interpolated = lerp(from, to, amount);
		return interpolated.m_82556_() > MIN_DIRECTION_LENGTH_SQUARED ? interpolated.m_82541_() : to.m_82541_();
	}

	private static void playSound(ServerLevel level, Vec3 position, ResourceLocation soundId, float volume, float pitch) {
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
		level.m_5594_(null, BlockPos.m_274446_(position), sound, SoundSource.NEUTRAL, volume, pitch);
	}

	/**
	 * SukunaFushiguroEntity always fires water. Any other entity fires water only when the
	 * technique slot selected by SecondTechnique equals 6, and a missing capability falls back to
	 * a new PlayerVariables.
	 */
	private static boolean isWaterPiercingBlood(Entity entity) {
		if (entity instanceof SukunaFushiguroEntity) {
			return true;
		}
		JujutsucraftModVariables.PlayerVariables variables = entity
				.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
		return !variables.SecondTechnique && variables.PlayerCurseTechnique == 6.0D
				|| variables.SecondTechnique && variables.PlayerCurseTechnique2 == 6.0D;
	}

	/**
	 * Offset reach is 0.6 plus the entity's width, at three quarters of its height, turned by yaw
	 * + 90 degrees and pitch. With pitch 0 the offset is purely horizontal.
	 */
	private static Vec3 handPosition(Entity entity) {
		double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
		double pitch = Math.toRadians(entity.m_146909_());
		double reach = 0.6D + entity.m_20205_();
		return new Vec3(entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * reach,
				entity.m_20186_() + entity.m_20206_() * 0.75D + Math.sin(pitch) * -1.0D * reach,
				entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * reach);
	}

	private static Vec3 resolveDirection(Entity entity) {
		Vec3 look = entity.m_20154_();
		// Used when the look vector is near zero; the result is horizontal from yaw alone.
		return look.m_82556_() > MIN_DIRECTION_LENGTH_SQUARED ? look.m_82541_() : yawDirection(entity);
	}

	private static Vec3 yawDirection(Entity entity) {
		double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
		return new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw)).m_82541_();
	}

	private static boolean isUsableOwner(Entity owner) {
		return owner != null && owner.m_6084_() && !owner.m_213877_();
	}

	/**
	 * Only BLOCK leads to block destruction. ENTITY and BLOCK both end the ribbon at the hit and
	 * trigger impact effects.
	 */
	private enum ImpactKind {
		NONE,
		ENTITY,
		BLOCK
	}

	/**
	 * Both timestamps start at Long.MIN_VALUE so the first call never matches the current game
	 * time.
	 */
	private static final class BeamRuntime {
		private final Entity owner;
		/**
		 * Kept in ascending id order, oldest first, by appending in addCurrentKnots.
		 */
		private final ArrayList<BeamKnot> knots = new ArrayList<>();
		private long nextKnotId;
		private long lastKnotGameTime = Long.MIN_VALUE;
		private long lastProcessedGameTime = Long.MIN_VALUE;
		@Nullable
		private Vec3 lastHand;
		@Nullable
		private Vec3 lastDirection;

		private BeamRuntime(Entity owner) {
			this.owner = owner;
		}

		private Entity owner() {
			return this.owner;
		}

		private ArrayList<BeamKnot> knots() {
			return this.knots;
		}

		private long nextKnotId() {
			return this.nextKnotId;
		}

		private void incrementNextKnotId() {
			++this.nextKnotId;
		}

		private long lastKnotGameTime() {
			return this.lastKnotGameTime;
		}

		private void setLastKnotGameTime(long lastKnotGameTime) {
			this.lastKnotGameTime = lastKnotGameTime;
		}

		private long lastProcessedGameTime() {
			return this.lastProcessedGameTime;
		}

		private void setLastProcessedGameTime(long lastProcessedGameTime) {
			this.lastProcessedGameTime = lastProcessedGameTime;
		}

		@Nullable
		private Vec3 lastHand() {
			return this.lastHand;
		}

		private void setLastHand(Vec3 lastHand) {
			this.lastHand = lastHand;
		}

		@Nullable
		private Vec3 lastDirection() {
			return this.lastDirection;
		}

		private void setLastDirection(Vec3 lastDirection) {
			this.lastDirection = lastDirection;
		}
	}

	private record KnotBatch(boolean reset, List<JjaPiercingBloodBeamFrameMessage.Knot> knots) {
	}

	private record KnotPosition(BeamKnot knot, Vec3 position) {
	}

	/**
	 * Speed, damage and water are stored per knot, so knots already emitted keep their own values
	 * when later batches change.
	 */
	private record BeamKnot(ServerLevel level, long id, double birthGameTime, Vec3 birthPosition, Vec3 direction, double speed,
			double damage, double blockDamage, double cnt6, boolean water) {
	}

	private record BeamSegment(ServerLevel level, Vec3 start, Vec3 end, double damage, double blockDamage,
			double sampleInterval, boolean water) {
	}

	private record TraceResult(Vec3 end, ImpactKind impactKind) {
	}

	private record BeamSample(ServerLevel level, Vec3 position, double damage, boolean water) {
	}

	private record BeamImpact(ServerLevel level, Vec3 end, double damage, double blockDamage, boolean water,
			ImpactKind impactKind) {
	}

	/**
	 * minVisibleKnotId is the oldest knot id the ribbon still reaches, or Long.MAX_VALUE when no
	 * knots exist.
	 */
	private record VisibleRibbon(List<BeamSample> damageSamples, List<BeamImpact> impacts, long minVisibleKnotId) {
		private static VisibleRibbon empty(long minVisibleKnotId) {
			return new VisibleRibbon(List.of(), List.of(), minVisibleKnotId);
		}
	}
}
