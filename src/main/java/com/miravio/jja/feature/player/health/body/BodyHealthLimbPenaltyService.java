/*
 * Adjusts a living entity's size, eye height and collision box to the geometry mode resolved from
 * its body health state. The mode ordinal and a vertical collision offset are kept in the entity's
 * persistent data. applySize writes the offset during the size event, and adjustBoundingBox reads
 * it when boxes are built. refreshDimensionsIfNeeded stores a new mode, calls m_6210_, and
 * compares the offset before and after that call. A rise prepares the entity to drop, and a fall
 * lifts it by as much as the space above allows.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityEvent;

public final class BodyHealthLimbPenaltyService {
    /**
     * Persistent-data keys for the stored mode ordinal and the stored collision offset.
     */
    private static final String KEY_GEOMETRY_MODE = "jjaBodyHealthSizeMode";
    private static final String KEY_COLLISION_VERTICAL_OFFSET = "jjaBodyHealthCollisionYOffset";
    /**
     * Offsets at or below this value are treated as no offset throughout.
     */
    private static final double MIN_COLLISION_OFFSET = 0.0001D;
    /**
     * Step count for both lift searches; 8 halvings narrow the binary search to requestedLift/256.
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
        refreshDimensionsIfNeeded((LivingEntity) player, state);
    }

    public static void refreshDimensionsIfNeeded(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        if (entity == null) {
            return;
        }

        BodyHealthGeometryState.Mode mode = BodyHealthGeometryResolver.resolveMode(entity, state);
        CompoundTag data = entity.getPersistentData();
        int previous = data.m_128451_(KEY_GEOMETRY_MODE);
        // Nothing happens when the stored ordinal and the presence of a tracked offset already
        // match the resolved mode.
        if (isRefreshStateCurrent(mode, previous, hasTrackedCollisionVerticalOffset(entity))) {
            return;
        }

        // The offset and wasOnGround are read before the mode is stored and m_6210_ runs, so
        // previousOffset and newOffset bracket that call.
        double previousOffset = getCollisionVerticalOffset(entity);
        boolean wasOnGround = entity.m_20096_();
        data.m_128405_(KEY_GEOMETRY_MODE, mode.ordinal());
        entity.m_6210_();
        double newOffset = getCollisionVerticalOffset(entity);
        prepareNaturalDropAfterOffsetIncrease(entity, previousOffset, newOffset, wasOnGround);
        liftExpandedEntityAfterOffsetDecrease(entity, previousOffset, newOffset);
    }

    /**
     * Non-living entities are ignored. When the geometry applies no adjusted size, the stored
     * offset is cleared so boxes fall back to the original. Otherwise the offset is stored, and
     * the new size keeps the current f_20377_ with the geometry's height and eye height.
     */
    public static void applySize(EntityEvent.Size event) {
        if (event == null || !(event.getEntity() instanceof LivingEntity livingEntity)) {
            return;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(livingEntity);
        EntityDimensions current = event.getNewSize();
        BodyHealthGeometryState geometry = BodyHealthGeometryResolver.resolve(
            livingEntity,
            state,
            current.f_20378_,
            event.getNewEyeHeight()
        );

        if (!geometry.appliesAdjustedSize()) {
            clearCollisionVerticalOffset(livingEntity);
            return;
        }

        setCollisionVerticalOffset(livingEntity, geometry.collisionYOffset());
        event.setNewSize(EntityDimensions.m_20395_(current.f_20377_, geometry.height()));
        event.setNewEyeHeight(geometry.eyeHeight());
    }

    public static AABB adjustBoundingBox(@Nullable Entity entity, AABB original) {
        if (!(entity instanceof LivingEntity livingEntity)) {
            return original;
        }
        double offset = getCollisionVerticalOffset(livingEntity);
        // An offset at or below 0.0001 returns the original box object; a larger one passes
        // through m_82386_ as the Y argument.
        return offset <= MIN_COLLISION_OFFSET ? original : original.m_82386_(0.0D, offset, 0.0D);
    }

    /**
     * The state is current only when the mode is non-null, its ordinal equals the stored value,
     * and a tracked offset exists exactly when the mode tracks one. A mode that tracks an offset
     * with none stored, or the reverse, forces a refresh.
     */
    static boolean isRefreshStateCurrent(BodyHealthGeometryState.Mode mode, int previous, boolean hasTrackedCollisionOffset) {
        return mode != null
            && mode.ordinal() == previous
            && (mode.tracksCollisionYOffset() ? hasTrackedCollisionOffset : !hasTrackedCollisionOffset);
    }

    private static void prepareNaturalDropAfterOffsetIncrease(
        LivingEntity entity,
        double previousOffset,
        double newOffset,
        boolean wasOnGround
    ) {
        // Acts only when the offset grew by more than 0.0001.
        if (newOffset <= previousOffset + MIN_COLLISION_OFFSET) {
            return;
        }

        entity.m_6853_(false);
        entity.f_19789_ = 0.0F;
        // For an entity on ground before the refresh, a positive middle motion component is
        // clamped to zero while a negative one is kept.
        if (wasOnGround) {
            Vec3 movement = entity.m_20184_();
            entity.m_20334_(movement.f_82479_, Math.min(0.0D, movement.f_82480_), movement.f_82481_);
        }
        entity.f_19812_ = true;
    }

    private static void liftExpandedEntityAfterOffsetDecrease(
        LivingEntity entity,
        double previousOffset,
        double newOffset
    ) {
        if (entity.m_9236_().m_5776_()) {
            return;
        }

        // The lift equals the drop in offset, so going from 0.6 to 0.0 asks for 0.6; only the part
        // resolveSafeUpwardLift accepts is applied.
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

    /**
     * Tries the full lift first. If the current box passes the check, it binary-searches the
     * largest passing lift; otherwise it walks down the fractions 7/8 to 1/8, so a request of 0.8
     * tries 0.7, 0.6 and on down to 0.1, and returns 0 if none passes.
     */
    private static double resolveSafeUpwardLift(LivingEntity entity, double requestedLift) {
        if (!Double.isFinite(requestedLift) || requestedLift <= 0.0D) {
            return 0.0D;
        }

        AABB box = entity.m_20191_();
        if (entity.m_9236_().m_45756_(entity, box.m_82386_(0.0D, requestedLift, 0.0D))) {
            return requestedLift;
        }

        if (entity.m_9236_().m_45756_(entity, box)) {
            return resolveLargestSafeUpwardLiftFromClearBox(entity, box, requestedLift);
        }

        // Current box is obstructed: try progressively smaller fractions of the requested lift.
        for (int i = SAFE_LIFT_SEARCH_STEPS - 1; i > 0; i--) {
            double candidate = requestedLift * i / SAFE_LIFT_SEARCH_STEPS;
            if (entity.m_9236_().m_45756_(entity, box.m_82386_(0.0D, candidate, 0.0D))) {
                return candidate;
            }
        }

        return 0.0D;
    }

    // Binary search for the highest unobstructed lift between zero and the requested amount.
    private static double resolveLargestSafeUpwardLiftFromClearBox(LivingEntity entity, AABB box, double requestedLift) {
        if (!Double.isFinite(requestedLift) || requestedLift <= 0.0D) {
            return 0.0D;
        }

        // low only ever takes a value that passed the check, so the result errs low, and after 8
        // steps the bracket is requestedLift/256 wide.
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
        return low;
    }

    private static double getCollisionVerticalOffset(LivingEntity entity) {
        double offset = entity.getPersistentData().m_128459_(KEY_COLLISION_VERTICAL_OFFSET);
        // Non-finite or tiny stored values read as 0, so such an entry never changes a box.
        return Double.isFinite(offset) && offset > MIN_COLLISION_OFFSET ? offset : 0.0D;
    }

    private static boolean hasTrackedCollisionVerticalOffset(LivingEntity entity) {
        return getCollisionVerticalOffset(entity) > MIN_COLLISION_OFFSET;
    }

    private static void setCollisionVerticalOffset(LivingEntity entity, double offset) {
        CompoundTag data = entity.getPersistentData();
        // A tiny offset removes the key instead of storing it, so a stored key always holds a
        // value above 0.0001.
        if (offset <= MIN_COLLISION_OFFSET) {
            data.m_128473_(KEY_COLLISION_VERTICAL_OFFSET);
        } else {
            data.m_128347_(KEY_COLLISION_VERTICAL_OFFSET, offset);
        }
    }

    private static void clearCollisionVerticalOffset(LivingEntity entity) {
        entity.getPersistentData().m_128473_(KEY_COLLISION_VERTICAL_OFFSET);
    }

}
