/*
 * Adjusts a living entity's size and collision box for missing-limb body states, and moves the
 * entity when that adjustment changes. applySize rewrites the size event's height and eye height
 * from the resolved geometry. It also stores a vertical collision offset in entity persistent
 * data, and adjustBoundingBox raises boxes by that stored offset. refreshDimensionsIfNeeded
 * compares the resolved mode and whether an offset is present against the stored SIZE_MODE. On a
 * mismatch it stores the new mode, calls m_6210_, and reacts to how the stored offset changed: a
 * larger offset prepares a drop, and a smaller one lifts the entity as far as m_45756_ checks
 * allow.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityEvent;

public final class BodyHealthLimbPenaltyService {
	/**
	 * Offsets at or below this value count as no offset. Reads return 0, writes clear the key and
	 * box shifts are skipped; for example, a stored 0.00005 reads back as 0.
	 */
	private static final double MIN_COLLISION_OFFSET = 1.0E-4D;
	/**
	 * Used in two ways: as the denominator for the fallback fractions 7/8 down to 1/8, and as the
	 * number of bisection halvings, which narrows the answer to within requestedLift/256.
	 */
	private static final int SAFE_LIFT_SEARCH_STEPS = 8;

	private BodyHealthLimbPenaltyService() {
	}

	public static boolean hasBothLegsMissing(@Nullable Player player, @Nullable PlayerBodyHealthState state) {
		return BodyHealthGeometryResolver.hasBothLegsMissing(player, state);
	}

	public static boolean hasBothLegsMissing(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		return BodyHealthGeometryResolver.hasBothLegsMissing(entity, state);
	}

	public static boolean isHeadOnly(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		return BodyHealthGeometryResolver.isHeadOnly(entity, state);
	}

	public static void refreshDimensionsIfNeeded(@Nullable Player player, @Nullable PlayerBodyHealthState state) {
		// The cast routes the call to the LivingEntity overload; without it, the call would pick
		// this Player overload again and recurse without end.
		refreshDimensionsIfNeeded((LivingEntity) player, state);
	}

	public static void refreshDimensionsIfNeeded(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
		if (entity == null) {
			return;
		}
		BodyHealthGeometryState.Mode mode =
				BodyHealthGeometryResolver.resolveMode(entity, state);
		// SIZE_MODE holds the ordinal of the last applied mode, so a match depends on the Mode
		// enum keeping its order.
		int previous = EntityPersistentData.get(entity, BodyHealthEntityData.SIZE_MODE).intValue();
		if (isRefreshStateCurrent(mode, previous, hasTrackedCollisionVerticalOffset(entity))) {
			return;
		}
		// The old offset and wasOnGround are captured before SIZE_MODE is written and m_6210_
		// runs, so the comparison below sees the values from before the change.
		double previousOffset = getCollisionVerticalOffset(entity);
		boolean wasOnGround = entity.m_20096_();
		EntityPersistentData.set(entity, BodyHealthEntityData.SIZE_MODE, Integer.valueOf(mode.ordinal()));
		entity.m_6210_();
		// The offset is read back from persistent data after m_6210_, so any offset written during
		// that call is the one compared. For example, 0 before and 0.6 after takes the drop path,
		// while 0.6 before and 0.1 after requests a 0.5 lift.
		double newOffset = getCollisionVerticalOffset(entity);
		// Both helpers are always called, but each checks the direction of change itself, so at
		// most one of them acts.
		prepareNaturalDropAfterOffsetIncrease(entity, previousOffset, newOffset, wasOnGround);
		liftExpandedEntityAfterOffsetDecrease(entity, previousOffset, newOffset);
	}

	public static void applySize(EntityEvent.Size event) {
		if (event == null || !(event.getEntity() instanceof LivingEntity livingEntity)) {
			return;
		}
		PlayerBodyHealthState bodyState = BodyHealthAccess.getState(livingEntity);
		EntityDimensions current = event.getNewSize();
		BodyHealthGeometryState geometry = BodyHealthGeometryResolver.resolve(
				livingEntity,
				bodyState,
				current.f_20378_,
				event.getNewEyeHeight());
		// When the geometry does not adjust size, the stored offset is removed so
		// adjustBoundingBox stops raising the box, and the event's size is left as it came in.
		if (!geometry.appliesAdjustedSize()) {
			clearCollisionVerticalOffset(livingEntity);
			return;
		}

		setCollisionVerticalOffset(livingEntity, geometry.collisionYOffset());
		// Keeps current.f_20377_ from the incoming size and substitutes only the resolved height.
		event.setNewSize(EntityDimensions.m_20395_(current.f_20377_, geometry.height()));
		event.setNewEyeHeight(geometry.eyeHeight());
	}

	public static AABB adjustBoundingBox(@Nullable Entity entity, AABB original) {
		if (entity instanceof LivingEntity livingEntity) {
			double offset = getCollisionVerticalOffset(livingEntity);
			return offset <= MIN_COLLISION_OFFSET ? original : original.m_82386_(0.0D, offset, 0.0D);
		}
		return original;
	}

	/**
	 * Returns true only when mode is non-null, its ordinal equals the stored one, and an offset is
	 * tracked exactly when the mode tracks one. For example, stored ordinal 2 with a mode of
	 * ordinal 2 that tracks an offset, but no offset stored, gives false and forces a refresh.
	 */
	static boolean isRefreshStateCurrent(
			BodyHealthGeometryState.Mode mode,
			int previous,
			boolean hasTrackedCollisionOffset) {
		return mode != null
				&& mode.ordinal() == previous
				&& (mode.tracksCollisionYOffset()
						? hasTrackedCollisionOffset
						: !hasTrackedCollisionOffset);
	}

	private static void prepareNaturalDropAfterOffsetIncrease(
			LivingEntity entity,
			double previousOffset,
			double newOffset,
			boolean wasOnGround) {
		// Acts only when the offset grew by more than the threshold; a change from 0.3 to 0.30005
		// is ignored.
		if (newOffset <= previousOffset + MIN_COLLISION_OFFSET) {
			return;
		}
		entity.m_6853_(false);
		entity.f_19789_ = 0.0F;
		// The middle motion component is capped at zero only when wasOnGround held before the
		// refresh. Downward motion is kept and any upward part is dropped.
		if (wasOnGround) {
			Vec3 movement = entity.m_20184_();
			entity.m_20334_(
					movement.f_82479_,
					Math.min(0.0D, movement.f_82480_),
					movement.f_82481_);
		}
		entity.f_19812_ = true;
	}

	private static void liftExpandedEntityAfterOffsetDecrease(
			LivingEntity entity,
			double previousOffset,
			double newOffset) {
		// Nothing is lifted when m_5776_ on the entity's level returns true.
		if (entity.m_9236_().m_5776_()) {
			return;
		}
		// The lift is positive only when the offset shrank; a change from 0.6 to 0.1 gives 0.5.
		double lift = previousOffset - newOffset;
		if (lift <= MIN_COLLISION_OFFSET) {
			return;
		}
		double safeLift = resolveSafeUpwardLift(entity, lift);
		if (safeLift <= MIN_COLLISION_OFFSET) {
			return;
		}
		entity.m_6034_(entity.m_20185_(), entity.m_20186_() + safeLift, entity.m_20189_());
		entity.f_19812_ = true;
	}

	private static double resolveSafeUpwardLift(LivingEntity entity, double requestedLift) {
		if (!Double.isFinite(requestedLift) || requestedLift <= 0.0D) {
			return 0.0D;
		}
		AABB box = entity.m_20191_();
		// The full lift is used as-is when the box raised by it passes m_45756_.
		if (entity.m_9236_().m_45756_(entity, box.m_82386_(0.0D, requestedLift, 0.0D))) {
			return requestedLift;
		}
		// Current box is free: search for the highest free lift below the requested one.
		if (entity.m_9236_().m_45756_(entity, box)) {
			return resolveLargestSafeUpwardLiftFromClearBox(entity, box, requestedLift);
		}
		// Current box already collides: try decreasing fractions of the requested lift.
		for (int i = SAFE_LIFT_SEARCH_STEPS - 1; i > 0; i--) {
			// With requestedLift 0.5 this tests 0.4375, 0.375 and so on down to 0.0625, and
			// returns the first height that passes. Zero itself is never tested.
			double candidate = requestedLift * i / SAFE_LIFT_SEARCH_STEPS;
			if (entity.m_9236_().m_45756_(entity, box.m_82386_(0.0D, candidate, 0.0D))) {
				return candidate;
			}
		}
		return 0.0D;
	}

	private static double resolveLargestSafeUpwardLiftFromClearBox(
			LivingEntity entity,
			AABB box,
			double requestedLift) {
		if (!Double.isFinite(requestedLift) || requestedLift <= 0.0D) {
			return 0.0D;
		}
		// low always holds a lift that passed, starting at 0 because the caller checked the
		// unraised box. high starts at requestedLift, which the caller found failing.
		double low = 0.0D;
		double high = requestedLift;
		for (int i = 0; i < SAFE_LIFT_SEARCH_STEPS; i++) {
			double mid = (low + high) * 0.5D;
			if (entity.m_9236_().m_45756_(entity, box.m_82386_(0.0D, mid, 0.0D))) {
				low = mid;
			} else {
				high = mid;
			}
		}
		// After 8 halvings, low is within requestedLift/256 of the boundary, which is under 0.002
		// for a 0.5 request.
		return low;
	}

	private static double getCollisionVerticalOffset(LivingEntity entity) {
		double offset = EntityPersistentData.get(entity, BodyHealthEntityData.COLLISION_Y_OFFSET).doubleValue();
		// NaN, infinite and below-threshold stored values read as 0, so callers never see them.
		return Double.isFinite(offset) && offset > MIN_COLLISION_OFFSET ? offset : 0.0D;
	}

	private static boolean hasTrackedCollisionVerticalOffset(LivingEntity entity) {
		return getCollisionVerticalOffset(entity) > MIN_COLLISION_OFFSET;
	}

	private static void setCollisionVerticalOffset(LivingEntity entity, double offset) {
		// Clearing tiny or negative values instead of storing them keeps
		// hasTrackedCollisionVerticalOffset and isRefreshStateCurrent consistent with what is
		// stored.
		if (offset <= MIN_COLLISION_OFFSET) {
			EntityPersistentData.clear(entity, BodyHealthEntityData.COLLISION_Y_OFFSET);
		} else {
			EntityPersistentData.set(entity, BodyHealthEntityData.COLLISION_Y_OFFSET, Double.valueOf(offset));
		}
	}

	private static void clearCollisionVerticalOffset(LivingEntity entity) {
		EntityPersistentData.clear(entity, BodyHealthEntityData.COLLISION_Y_OFFSET);
	}
}
