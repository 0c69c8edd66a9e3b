/*
 * Replaces JJC's server-side piercing-blood beam with a ribbon of knots whenever the caster's
 * "cnt1" is above 20. Each firing tick, handleJjcFiringTick spends the tick and interpolates a
 * batch of knots between the previous and current hand position and aim. The batch is stored in
 * the owner's BeamRuntime inside the static ACTIVE_BEAMS map. processRuntime then ages out old
 * knots, moves each remaining knot along its direction, and traces the segments between
 * neighbouring knots. It applies damage and impacts and sends a frame message to tracking players
 * and the owner. tickResidualEmissions keeps running beams without new knots until every knot
 * expires or the owner becomes unusable, then sends a clear message and drops the entry.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.jujutsu.ct.character.choso.network.JjaPiercingBloodBeamFrameMessage;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcParticle;
import com.miravio.jja.world.jjc.content.JjcParticles;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class ChosoPiercingBloodRuntime {
	private static final String CUE_ID = "jja_piercing_blood_beam_damage";

	private static final double JJC_STEP_SCALE = 0.1D;
	private static final double JJC_PIERCING_BLOOD_BLOCKS_PER_TICK = 5.0D;
	/**
	 * 5.0 / 0.1 rounds to 50 steps per tick, so stepDistance(speed) is speed / 50; speed 5 traces
	 * in 0.1-block steps.
	 */
	private static final int STEPS_PER_TICK = (int) Math.round(
			JJC_PIERCING_BLOOD_BLOCKS_PER_TICK / JJC_STEP_SCALE);
	private static final double BASE_DAMAGE = 20.0D;
	private static final double BASE_BLOCK_DAMAGE = 2.0D;
	/**
	 * Damage scales linearly with speed and reaches BASE_DAMAGE and BASE_BLOCK_DAMAGE exactly at
	 * this speed.
	 */
	private static final double MAX_SPEED = 18.0D;
	/**
	 * Limits how far the aim may rotate between two consecutive firing ticks; after a reset the
	 * aim snaps instead.
	 */
	private static final double MAX_TURN_PER_TICK_DEGREES = 1.0D;
	/**
	 * Knots per tick are ceil(speed / 0.75) or ceil(turn angle / 2°), whichever is larger, clamped
	 * to 24..48.
	 */
	private static final double KNOT_SPACING_TARGET = 0.75D;
	private static final double KNOT_ANGLE_STEP_DEGREES = 2.0D;
	private static final int MIN_KNOTS_PER_TICK = 24;
	private static final int MAX_KNOTS_PER_TICK = 48;
	/**
	 * Knots are removed once their age reaches 23 ticks, and this lifetime is also sent in every
	 * frame message.
	 */
	private static final int KNOT_LIFETIME_TICKS = 23;

	/**
	 * Squared length below which a vector is treated as having no usable direction.
	 */
	private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0E-12D;
	private static final double SAMPLE_EPSILON = 1.0E-6D;
	private static final ResourceLocation END_GATEWAY_SPAWN_SOUND = ResourceLocation.fromNamespaceAndPath("minecraft", "block.end_gateway.spawn");

	/**
	 * One runtime per owner, keyed by the owner's UUID and shared by every static method here;
	 * entries leave only through clear, clearAll or tickResidualEmissions.
	 */
	private static final Map<UUID, ChosoPiercingBloodBeamModel.BeamRuntime> ACTIVE_BEAMS = new HashMap<>();

	private ChosoPiercingBloodRuntime() {
	}

	public static void clearInactiveRuntime(final LevelAccessor world, @Nullable final Entity entity) {
		// Works only on a ServerLevel, and only for owners that already have an entry, so no clear
		// message goes out for entities that never fired.
		if (!(world instanceof ServerLevel) || entity == null) {
			return;
		}
		if (!ACTIVE_BEAMS.containsKey(entity.m_20148_())) {
			return;
		}
		clear(entity);
	}

	/**
	 * Returns the original piercing-blood step scaled by the resolved speed relative to JJC's 5-block default.
	 */
	public static double resolveFiringStep(final double originalStep, @Nullable final Entity entity) {
		// Speed 10 gives a factor of 10 / 5 = 2, doubling the step; speed 5 leaves it unchanged.
		final double speed = ChosoBloodOrbRuntime.resolvePiercingBloodSpeed(entity);
		return originalStep * (speed / JJC_PIERCING_BLOOD_BLOCKS_PER_TICK);
	}

	/**
	 * Server-side piercing blood whose cnt1 exceeds the threshold runs through this knot runtime
	 * instead of JJC's own beam.
	 */
	public static boolean shouldReplaceJjcBeamRuntime(final LevelAccessor world, @Nullable final Entity entity) {
		return world instanceof ServerLevel && isReplacingJjcBeamRuntime(entity);
	}

	/**
	 * Emits one piercing-blood firing tick. Cnt6 feeds the block damage; knockback is suppressed
	 * through persistent data.
	 */
	public static boolean handleJjcFiringTick(final LevelAccessor world, @Nullable final Entity entity) {
		if (!shouldReplaceJjcBeamRuntime(world, entity)) {
			return false;
		}
		final ServerLevel level = (ServerLevel) world;
		final ChosoPiercingBloodBeamModel.BeamRuntime runtime = runtime(entity);
		final long gameTime = level.m_46467_();
		// A second call in the same game tick is reported as handled without spending again or
		// adding knots, so each tick emits at most one batch.
		if (runtime.lastKnotGameTime() == gameTime) {
			return true;
		}
		// If the spend fails, "skill" is zeroed and the runtime is cleared (sending a clear
		// message), but true is still returned so the tick counts as handled.
		if (!ChosoBloodOrbRuntime.trySpendPiercingBloodFiringTick(entity)) {
			entity.getPersistentData().m_128347_("skill", 0.0D);
			clear(entity);
			return true;
		}
		final CompoundTag data = entity.getPersistentData();
		final double speed = ChosoBloodOrbRuntime.resolvePiercingBloodSpeed(entity);
		final double rawCnt6 = ChosoBloodOrbRuntime.resolvePiercingBloodRawCnt6(entity);
		final double damage = resolveEntityDamage(speed);
		final double blockDamage = resolveBlockDamage(speed, rawCnt6);
		// The raw cnt6 and a zero knockback are written into persistent data before any knot is
		// built.
		data.m_128347_("cnt6", rawCnt6);
		data.m_128347_("knockback", 0.0D);
		final boolean water = isWaterPiercingBlood(entity);
		final ChosoPiercingBloodBeamModel.KnotBatch batch = addCurrentKnots(
				runtime, level, entity, data, speed, damage, blockDamage, water);
		// If tickResidualEmissions already processed this game tick, this call only forwards the
		// new knots and skips aging and collision.
		processRuntime(runtime, level.m_46467_(), batch.knots(), batch.reset());
		return true;
	}

	public static boolean shouldSuppressJjcImpactParticle(@Nullable final Entity entity, @Nullable final ParticleOptions particle) {
		// Only the water and red-blood particles are suppressed, and only while the knot runtime
		// is replacing the beam.
		return isReplacingJjcBeamRuntime(entity)
				&& (particle == JjcParticles.get(JjcParticle.PARTICLE_WATER)
				|| particle == JjcParticles.get(JjcParticle.PARTICLE_BLOOD_RED));
	}

	public static boolean shouldSuppressJjcImpactSound(@Nullable final Entity entity, @Nullable final SoundEvent soundEvent) {
		// Matches the sound by its registry id, so only the end-gateway spawn sound is muted.
		return isReplacingJjcBeamRuntime(entity)
				&& soundEvent != null
				&& END_GATEWAY_SPAWN_SOUND.equals(GameContentRegistry.id(soundEvent));
	}

	public static void clear(@Nullable final Entity entity) {
		if (entity == null) {
			return;
		}
		// Clients get a clear message only when m_5776_() is false for the owner's level.
		ACTIVE_BEAMS.remove(entity.m_20148_());
		if (!entity.m_9236_().m_5776_()) {
			sendClear(entity);
		}
	}

	public static void clearAll() {
		ACTIVE_BEAMS.clear();
	}

	static void tickResidualEmissions() {
		if (ACTIVE_BEAMS.isEmpty()) {
			return;
		}
		// An explicit Iterator is used so entries can be removed during the loop.
		final Iterator<ChosoPiercingBloodBeamModel.BeamRuntime> runtimes = ACTIVE_BEAMS.values().iterator();
		while (runtimes.hasNext()) {
			ChosoPiercingBloodBeamModel.BeamRuntime runtime = runtimes.next();
			// Owners that fail isUsableOwner, or whose level is not a ServerLevel, are cleared and
			// dropped.
			if (!isUsableOwner(runtime.owner()) || !(runtime.owner().m_9236_() instanceof ServerLevel level)) {
				sendClear(runtime.owner());
				runtimes.remove();
				continue;
			}
			// Residual processing adds no knots; false means every knot has expired, so the entry
			// is removed.
			if (!processRuntime(runtime, level.m_46467_(), List.of(), false)) {
				sendClear(runtime.owner());
				runtimes.remove();
			}
		}
	}

	private static ChosoPiercingBloodBeamModel.BeamRuntime runtime(final Entity entity) {
		// Creates the runtime on first use; later calls return the same instance until it is
		// cleared.
		return ACTIVE_BEAMS.computeIfAbsent(entity.m_20148_(), ignored -> new ChosoPiercingBloodBeamModel.BeamRuntime(entity));
	}


	private static boolean isReplacingJjcBeamRuntime(@Nullable final Entity entity) {
		// Strictly greater than 20: cnt1 = 21 switches to the knot runtime, while cnt1 = 20 keeps
		// JJC's beam.
		return entity != null && entity.getPersistentData().m_128459_("cnt1") > 20.0D;
	}

	private static ChosoPiercingBloodBeamModel.KnotBatch addCurrentKnots(
			final ChosoPiercingBloodBeamModel.BeamRuntime runtime,
			final ServerLevel level,
			final Entity entity,
			final CompoundTag data,
			final double speed,
			final double damage,
			final double blockDamage,
			final boolean water) {
		final long gameTime = level.m_46467_();
		final Vec3 hand = handPosition(entity);
		final Vec3 desiredDirection = resolveDirection(entity);
		// The beam continues only if the last batch was exactly one tick earlier and a hand and
		// direction are stored. For example, lastKnotGameTime 100 continues at 101 but resets at
		// 103.
		final boolean reset = runtime.lastKnotGameTime() != gameTime - 1L || runtime.lastHand() == null || runtime.lastDirection() == null;
		final Vec3 direction = reset ? desiredDirection : limitTurn(runtime.lastDirection(), desiredDirection, MAX_TURN_PER_TICK_DEGREES);

		// The power fields receive the possibly turn-limited direction, and the position fields
		// receive the point emissionLength(speed) blocks ahead of the hand (5 blocks at speed 5).
		data.m_128347_("x_power", direction.f_82479_);
		data.m_128347_("y_power", direction.f_82480_);
		data.m_128347_("z_power", direction.f_82481_);
		data.m_128347_("x_pos", hand.f_82479_ + direction.f_82479_ * emissionLength(speed));
		data.m_128347_("y_pos", hand.f_82480_ + direction.f_82480_ * emissionLength(speed));
		data.m_128347_("z_pos", hand.f_82481_ + direction.f_82481_ * emissionLength(speed));

		// On reset, the previous hand and direction equal the current ones, so the whole batch
		// starts at the hand with one direction.
		final Vec3 previousHand = reset ? hand : runtime.lastHand();
		final Vec3 previousDirection = reset ? direction : runtime.lastDirection();
		// Clearing the knots on reset keeps a new ribbon from joining stale knots left over from
		// an earlier burst.
		if (reset) {
			runtime.knots().clear();
		}

		// Checked with the resolveKnotCount bounds, the loop below always adds 24 to 48 knots.
		final int knotCount = resolveKnotCount(previousDirection, direction, speed);
		final List<JjaPiercingBloodBeamFrameMessage.Knot> payload = new ArrayList<>(knotCount);
		for (int index = 0; index < knotCount; index++) {
			// t runs from 1/n to 1, so the last knot sits at the current hand. With n = 24, birth
			// times span gameTime - 23/24 up to gameTime, spreading the batch across the tick.
			final double t = (index + 1.0D) / knotCount;
			final Vec3 birthPosition = lerp(previousHand, hand, t);
			final Vec3 knotDirection = lerpDirection(previousDirection, direction, t);
			final double birthGameTime = gameTime - (1.0D - t);
			final ChosoPiercingBloodBeamModel.BeamKnot knot = new ChosoPiercingBloodBeamModel.BeamKnot(
					level, runtime.nextKnotId(), birthGameTime, birthPosition, knotDirection,
					speed, damage, blockDamage, water);
			// Knot ids rise with every knot, so the runtime's list stays oldest-first;
			// buildVisibleRibbon and its id cutoff rely on this order.
			runtime.incrementNextKnotId();
			runtime.knots().add(knot);
			payload.add(toPayload(knot));
		}
		// Stored after the loop so the next tick interpolates from this hand, aim and time.
		runtime.setLastHand(hand);
		runtime.setLastDirection(direction);
		runtime.setLastKnotGameTime(gameTime);
		return new ChosoPiercingBloodBeamModel.KnotBatch(reset, payload);
	}

	private static boolean processRuntime(
			final ChosoPiercingBloodBeamModel.BeamRuntime runtime,
			final long gameTime,
			final List<JjaPiercingBloodBeamFrameMessage.Knot> newKnots,
			final boolean reset) {
		// When this tick was already processed, no aging, damage or impacts run again. New knots
		// are only forwarded, with the oldest stored knot's id as the minimum visible id, or
		// Long.MAX_VALUE if none remain.
		if (runtime.lastProcessedGameTime() == gameTime) {
			if (!newKnots.isEmpty()) {
				final long minVisibleKnotId = runtime.knots().isEmpty() ? Long.MAX_VALUE : runtime.knots().get(0).id();
				sendFrame(runtime.owner(), gameTime, reset, minVisibleKnotId, newKnots);
			}
			return !runtime.knots().isEmpty();
		}
		runtime.setLastProcessedGameTime(gameTime);
		final double lifetime = KNOT_LIFETIME_TICKS;
		// A knot born at 100.5 survives at 123 (age 22.5) and is removed at 124 (age 23.5).
		runtime.knots().removeIf(knot -> gameTime - knot.birthGameTime() >= lifetime);
		if (runtime.knots().isEmpty()) {
			return false;
		}

		final ChosoPiercingBloodBeamModel.VisibleRibbon ribbon = buildVisibleRibbon(runtime, gameTime);
		// Continuous damage along the sampled ribbon is applied before the impacts collected at
		// trace ends.
		ChosoPiercingBloodCollision.applyContinuousDamage(runtime.owner(), ribbon.damageSamples());
		for (ChosoPiercingBloodBeamModel.BeamImpact impact : ribbon.impacts()) {
			ChosoPiercingBloodCollision.applyImpact(impact, runtime.owner());
		}
		// A frame is sent even with no new knots, so clients receive the updated minimum visible
		// knot id every processed tick.
		sendFrame(runtime.owner(), gameTime, reset, ribbon.minVisibleKnotId(), newKnots);
		return !runtime.knots().isEmpty();
	}

	private static ChosoPiercingBloodBeamModel.VisibleRibbon buildVisibleRibbon(
			final ChosoPiercingBloodBeamModel.BeamRuntime runtime,
			final long gameTime) {
		final List<ChosoPiercingBloodBeamModel.KnotPosition> positions = new ArrayList<>(runtime.knots().size());
		// Walks the list backwards so that positions are ordered newest-first, starting at the
		// hand.
		for (int index = runtime.knots().size() - 1; index >= 0; index--) {
			final ChosoPiercingBloodBeamModel.BeamKnot knot = runtime.knots().get(index);
			positions.add(new ChosoPiercingBloodBeamModel.KnotPosition(knot, positionAt(knot, gameTime)));
		}
		if (positions.isEmpty()) {
			return ChosoPiercingBloodBeamModel.VisibleRibbon.empty(Long.MAX_VALUE);
		}

		final List<ChosoPiercingBloodBeamModel.BeamSample> damageSamples = new ArrayList<>();
		final List<ChosoPiercingBloodBeamModel.BeamImpact> impacts = new ArrayList<>();
		long minVisibleKnotId = positions.get(positions.size() - 1).knot().id();
		// A single knot forms no segment, so it yields no samples or impacts.
		if (positions.size() == 1) {
			return new ChosoPiercingBloodBeamModel.VisibleRibbon(damageSamples, impacts, minVisibleKnotId);
		}

		for (int index = 0; index < positions.size() - 1; index++) {
			final ChosoPiercingBloodBeamModel.KnotPosition newer = positions.get(index);
			final ChosoPiercingBloodBeamModel.KnotPosition older = positions.get(index + 1);
			// Each segment is traced from the newer knot toward the older one in stepDistance
			// steps, and damage is sampled only up to where the trace ended.
			final ChosoPiercingBloodBeamModel.TraceResult trace = ChosoPiercingBloodCollision.trace(
					newer.knot().level(), runtime.owner(), newer.position(),
					older.position(), stepDistance(newer.knot().speed()));
			ChosoPiercingBloodCollision.addSamples(damageSamples, new ChosoPiercingBloodBeamModel.BeamSegment(
					newer.knot().level(), newer.position(), trace.end(), newer.knot().damage(),
					newer.knot().blockDamage(), damageSampleInterval(newer.knot().speed()),
					newer.knot().water()));
			// With no hit, the visible part extends to the older knot of this segment.
			minVisibleKnotId = older.knot().id();
			// At the first hit, the newer knot becomes the minimum visible id, and every older
			// knot is deleted from the runtime, so the ribbon never reaches past an obstacle.
			if (trace.impactKind() != ChosoPiercingBloodBeamModel.ImpactKind.NONE) {
				minVisibleKnotId = newer.knot().id();
				impacts.add(new ChosoPiercingBloodBeamModel.BeamImpact(
						newer.knot().level(), trace.end(), newer.knot().damage(),
						newer.knot().blockDamage(), newer.knot().water(), trace.impactKind()));
				final long cutoff = minVisibleKnotId;
				runtime.knots().removeIf(candidate -> candidate.id() < cutoff);
				break;
			}
		}
		return new ChosoPiercingBloodBeamModel.VisibleRibbon(damageSamples, impacts, minVisibleKnotId);
	}

	private static void sendFrame(
			final Entity owner,
			final long serverGameTime,
			final boolean reset,
			final long minVisibleKnotId,
			final List<JjaPiercingBloodBeamFrameMessage.Knot> knots) {
		ServerPlayTransport.sendToTrackingEntityAndSelf(owner, new JjaPiercingBloodBeamFrameMessage(
				owner.m_20148_(), false, reset, serverGameTime, minVisibleKnotId,
				KNOT_LIFETIME_TICKS, knots));
	}

	private static void sendClear(final Entity owner) {
		// A clear frame carries true for both flags, Long.MAX_VALUE as the minimum visible id and
		// no knots.
		ServerPlayTransport.sendToTrackingEntityAndSelf(owner, new JjaPiercingBloodBeamFrameMessage(
				owner.m_20148_(), true, true, owner.m_9236_().m_46467_(), Long.MAX_VALUE,
				KNOT_LIFETIME_TICKS, List.of()));
	}

	private static JjaPiercingBloodBeamFrameMessage.Knot toPayload(final ChosoPiercingBloodBeamModel.BeamKnot knot) {
		return new JjaPiercingBloodBeamFrameMessage.Knot(
				knot.id(), knot.birthGameTime(),
				knot.birthPosition().f_82479_, knot.birthPosition().f_82480_, knot.birthPosition().f_82481_,
				knot.direction().f_82479_, knot.direction().f_82480_, knot.direction().f_82481_,
				knot.water());
	}

	static double resolveEntityDamage(final double speed) {
		// Speed 9 gives 20 * 9 / 18 = 10.
		return BASE_DAMAGE * speed / MAX_SPEED;
	}

	static double resolveBlockDamage(final double speed, final double rawCnt6) {
		// Each point of rawCnt6 adds 10%. For example, speed 18 and cnt6 5 give 2 * 1 * 1.5 = 3.
		return BASE_BLOCK_DAMAGE * speed / MAX_SPEED
				* (1.0D + rawCnt6 * 0.1D);
	}

	/**
	 * Returns desired when it lies within maxDegrees of current. Otherwise it returns a unit
	 * vector maxDegrees away from current, built from cos and sin of that angle; for example,
	 * desired 30° away with a 1° limit yields a direction 1° from current.
	 */
	static Vec3 limitTurn(final Vec3 currentDirection, final Vec3 desiredDirection, final double maxDegrees) {
		final Vec3 current = normalizeOrDefault(currentDirection, Vec3.m_82498_(0.0F, 0.0F));
		final Vec3 desired = normalizeOrDefault(desiredDirection, current);
		final double dot = Mth.m_14008_(current.m_82526_(desired), -1.0D, 1.0D);
		final double maxRadians = Math.toRadians(Math.max(0.0D, maxDegrees));
		final double angle = Math.acos(dot);
		if (angle <= maxRadians) {
			return desired;
		}
		// lateral is desired minus its component along current.
		Vec3 lateral = desired.m_82546_(current.m_82490_(dot));
		// When desired is parallel or opposite to current, lateral has no length, so a replacement
		// is built from current and the y axis, or the x axis if current's y magnitude is 0.99 or
		// more.
		if (lateral.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED) {
			lateral = Math.abs(current.f_82480_) < 0.99D ? current.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)) : current.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
		}
		return current.m_82490_(Math.cos(maxRadians)).m_82549_(lateral.m_82541_().m_82490_(Math.sin(maxRadians))).m_82541_();
	}

	private static Vec3 normalizeOrDefault(final Vec3 direction, final Vec3 fallback) {
		return direction.m_82556_() > MIN_DIRECTION_LENGTH_SQUARED ? direction.m_82541_() : fallback.m_82541_();
	}

	private static int resolveKnotCount(final Vec3 previousDirection, final Vec3 currentDirection, final double speed) {
		// The angle between the two aims, in degrees, drives byAngle.
		final double dot = previousDirection.m_82541_().m_82526_(currentDirection.m_82541_());
		final double clampedDot = Math.max(-1.0D, Math.min(1.0D, dot));
		final double angleDegrees = Math.toDegrees(Math.acos(clampedDot));
		final int byDistance = (int) Math.ceil(emissionLength(speed) / KNOT_SPACING_TARGET);
		final int byAngle = (int) Math.ceil(angleDegrees / KNOT_ANGLE_STEP_DEGREES);
		// Speed 5 gives ceil(6.67) = 7, raised to 24, and speed 30 gives 40. A 100° swing gives
		// 50, capped to 48.
		return Math.max(MIN_KNOTS_PER_TICK, Math.min(MAX_KNOTS_PER_TICK, Math.max(byDistance, byAngle)));
	}

	private static Vec3 positionAt(final ChosoPiercingBloodBeamModel.BeamKnot knot, final double gameTime) {
		// Ages below zero are treated as zero, so a knot never sits behind its birth position; it
		// then travels speed blocks per tick along its direction.
		final double ageTicks = Math.max(0.0D, gameTime - knot.birthGameTime());
		return knot.birthPosition().m_82549_(knot.direction().m_82490_(ageTicks * emissionLength(knot.speed())));
	}

	private static double emissionLength(final double speed) {
		return speed;
	}

	private static double stepDistance(final double speed) {
		return speed / STEPS_PER_TICK;
	}

	private static double damageSampleInterval(final double speed) {
		// Samples are taken every five trace steps (0.5 blocks at speed 5), with a floor of
		// SAMPLE_EPSILON for zero speed.
		return Math.max(stepDistance(speed) * 5.0D, SAMPLE_EPSILON);
	}

	private static Vec3 lerp(final Vec3 from, final Vec3 to, final double amount) {
		return new Vec3(
				from.f_82479_ + (to.f_82479_ - from.f_82479_) * amount,
				from.f_82480_ + (to.f_82480_ - from.f_82480_) * amount,
				from.f_82481_ + (to.f_82481_ - from.f_82481_) * amount);
	}

	private static Vec3 lerpDirection(final Vec3 from, final Vec3 to, final double amount) {
		final Vec3 interpolated = lerp(from, to, amount);
		// Interpolating between nearly opposite directions can pass through almost zero length, so
		// the target direction is used instead.
		return interpolated.m_82556_() > MIN_DIRECTION_LENGTH_SQUARED ? interpolated.m_82541_() : to.m_82541_();
	}

	private static void playSound(final ServerLevel level, final Vec3 position, final ResourceLocation soundId, final float volume, final float pitch) {
		final SoundEvent sound = GameContentRegistry.findSound(soundId);
		level.m_5594_((Player) null, BlockPos.m_274446_(position), sound, SoundSource.NEUTRAL, volume, pitch);
	}

	private static boolean isWaterPiercingBlood(final Entity entity) {
		// Entities of the SukunaFushiguroEntity kind always use the water variant.
		if (JjcEntityKinds.is(entity, JjcEntityKind.SukunaFushiguroEntity)) {
			return true;
		}
		final JjcPlayerState variables = JjcPlayerStates.getOrDefault(entity);
		// Otherwise the active technique slot is checked: PlayerCurseTechnique when
		// SecondTechnique is false, PlayerCurseTechnique2 when it is true, and the variant applies
		// when that value equals 6.
		return (!variables.SecondTechnique && variables.PlayerCurseTechnique == 6.0D)
				|| (variables.SecondTechnique && variables.PlayerCurseTechnique2 == 6.0D);
	}

	private static Vec3 handPosition(final Entity entity) {
		// The point lies reach = 0.6 + m_20205_() away along the yaw (offset by 90°) and pitch, at
		// three quarters of m_20206_() above m_20186_().
		final double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
		final double pitch = Math.toRadians(entity.m_146909_());
		final double reach = 0.6D + entity.m_20205_();
		return new Vec3(entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * reach,
				entity.m_20186_() + entity.m_20206_() * 0.75D + Math.sin(pitch) * -1.0D * reach,
				entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * reach);
	}

	private static Vec3 resolveDirection(final Entity entity) {
		final Vec3 look = entity.m_20154_();
		// If the look vector is too short to normalize, the horizontal yaw direction is used
		// instead.
		return look.m_82556_() > MIN_DIRECTION_LENGTH_SQUARED ? look.m_82541_() : yawDirection(entity);
	}

	private static Vec3 yawDirection(final Entity entity) {
		final double yaw = Math.toRadians(entity.m_146908_() + 90.0F);
		return new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw)).m_82541_();
	}

	private static boolean isUsableOwner(@Nullable final Entity owner) {
		return owner != null && owner.m_6084_() && !owner.m_213877_();
	}
}
