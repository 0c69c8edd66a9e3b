/*
 * Holds the data types of the Piercing Blood beam. BeamRuntime is the one mutable record, kept per
 * owner, with the knots and the last-seen times, hand and direction. The records are immutable
 * carriers passed between steps, such as the segments that ChosoPiercingBloodCollision turns into
 * damage samples and the trace results it returns.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.jujutsu.ct.character.choso.network.JjaPiercingBloodBeamFrameMessage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class ChosoPiercingBloodBeamModel {
	private ChosoPiercingBloodBeamModel() {
	}

	enum ImpactKind {
		NONE,
		ENTITY,
		BLOCK
	}

	static final class BeamRuntime {
		private final Entity owner;
		/**
		 * knots() returns this list itself, not a copy, so callers add and remove knots in place.
		 */
		private final ArrayList<BeamKnot> knots = new ArrayList<>();
		/**
		 * Starts at zero and changes only through incrementNextKnotId, so a caller reads it as a
		 * new knot's id and then increments it to keep the ids distinct.
		 */
		private long nextKnotId;
		/**
		 * Long.MIN_VALUE marks that no knot or tick has been recorded yet; both last-time fields
		 * start with this value.
		 */
		private long lastKnotGameTime = Long.MIN_VALUE;
		private long lastProcessedGameTime = Long.MIN_VALUE;
		@Nullable
		private Vec3 lastHand;
		@Nullable
		private Vec3 lastDirection;

		BeamRuntime(Entity owner) {
			this.owner = owner;
		}

		Entity owner() {
			return this.owner;
		}

		ArrayList<BeamKnot> knots() {
			return this.knots;
		}

		long nextKnotId() {
			return this.nextKnotId;
		}

		void incrementNextKnotId() {
			this.nextKnotId++;
		}

		long lastKnotGameTime() {
			return this.lastKnotGameTime;
		}

		void setLastKnotGameTime(long value) {
			this.lastKnotGameTime = value;
		}

		long lastProcessedGameTime() {
			return this.lastProcessedGameTime;
		}

		void setLastProcessedGameTime(long value) {
			this.lastProcessedGameTime = value;
		}

		@Nullable
		Vec3 lastHand() {
			return this.lastHand;
		}

		void setLastHand(Vec3 value) {
			this.lastHand = value;
		}

		@Nullable
		Vec3 lastDirection() {
			return this.lastDirection;
		}

		void setLastDirection(Vec3 value) {
			this.lastDirection = value;
		}
	}

	record BeamKnot(ServerLevel level, long id, double birthGameTime, Vec3 birthPosition, Vec3 direction, double speed, double damage, double blockDamage, boolean water) {
	}

	record BeamSample(ServerLevel level, Vec3 position, double damage, boolean water) {
	}

	record BeamSegment(ServerLevel level, Vec3 start, Vec3 end, double damage, double blockDamage, double sampleInterval, boolean water) {
	}

	record BeamImpact(ServerLevel level, Vec3 end, double damage, double blockDamage, boolean water, ImpactKind impactKind) {
	}

	record KnotPosition(BeamKnot knot, Vec3 position) {
	}

	record KnotBatch(boolean reset, List<JjaPiercingBloodBeamFrameMessage.Knot> knots) {
	}

	record TraceResult(Vec3 end, ImpactKind impactKind) {
	}

	/**
	 * empty() keeps minVisibleKnotId even though it carries no samples or impacts.
	 */
	record VisibleRibbon(List<BeamSample> damageSamples, List<BeamImpact> impacts, long minVisibleKnotId) {
		static VisibleRibbon empty(long minVisibleKnotId) {
			return new VisibleRibbon(List.of(), List.of(), minVisibleKnotId);
		}
	}
}
