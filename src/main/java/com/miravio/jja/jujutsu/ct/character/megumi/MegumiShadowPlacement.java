/*
 * Turns blocks into owner-tagged shadow blocks on the server, either as a one-off cast at the
 * looked-at block or as a trail that follows the owner. Every placement path ends in
 * placeClusterWithinReach, which scans the integer box around a center and passes each position
 * that meets the radius test, and the reach test when one is given, to tryPlace. tryPlace
 * refreshes the owner's existing shadows and refuses other owners' shadows. For other blocks it
 * snapshots and clears any block entity, swaps in the shadow block and initializes it with the
 * replaced state. A static per-owner map limits trail expansion to once per game time value.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

final class MegumiShadowPlacement {
    /**
     * Keyed by owner UUID and overwritten with the game time each time that owner's trail expands.
     */
    private static final Map<UUID, Long> LAST_TRAIL_TICK_BY_OWNER = new HashMap<>();

    private MegumiShadowPlacement() {}

    // Places a shadow cluster at the owner's feet or at the block under the crosshair, within reach.
    static boolean placeAtLookTarget(ServerLevel level, Entity owner) {
        // A null center means the look ray hit no block, so the cast returns false without
        // scanning any positions.
        Vec3 center = resolvePlacementCenter(level, owner);
        // Uses a fixed 1.5-block radius and keeps only blocks within 8 blocks of the eye, so a
        // feet-centered cast has the same reach limit as a look-centered one.
        return center != null && placeClusterWithinReach(level, center, 1.5D,
                owner, owner.m_20299_(1.0F), 8.0D, true);
    }

    /**
     * Re-runs the look ray and applies the same 1.5 radius and 8-block reach as placeAtLookTarget.
     * It ignores the branch input that can move that cast to the feet, and it does not check
     * replaceability or light.
     */
    static boolean isLookedAtByOwner(ServerLevel level, BlockPos pos, Entity owner) {
        Vec3 center = resolveLookPlacementCenter(level, owner);
        return center != null
                && MegumiShadowRules.blockIntersectsRadius(center, pos, 1.5D)
                && MegumiShadowRules.blockWithinReach(owner.m_20299_(1.0F), pos, 8.0D);
    }

    // Expands the shadow trail around the owner and along movement or look direction.
    static void expandAroundOwner(ServerLevel level, Entity owner) {
        // Passes the level's current game time, so repeated calls in the same tick collapse into
        // one expansion.
        expandTrailOncePerOwnerTick(level, owner, level.m_46467_());
    }

    static void expandTrailOncePerOwnerTick(ServerLevel level, Entity owner, long gameTime) {
        UUID ownerId = owner.m_20148_();
        // Long.MIN_VALUE as the default means a first-seen owner never matches; after a stored
        // 1200, another call at 1200 returns here while 1201 proceeds.
        if (LAST_TRAIL_TICK_BY_OWNER.getOrDefault(ownerId, Long.MIN_VALUE) == gameTime) {
            return;
        }
        // The time is recorded before any placement, so the tick counts as handled even if no
        // block changes.
        LAST_TRAIL_TICK_BY_OWNER.put(ownerId, gameTime);
        boolean immersed = MegumiShadowImmersionService.isShadowImmersionActive(owner);
        double radius = MegumiShadowRules.placementRadius(immersed);
        placeCluster(level, owner.m_20182_(), radius, owner);
        // While immersed the trail covers a disc around the owner and a line along the view;
        // otherwise it covers the eye point and a band along the movement vector.
        if (immersed) {
            placeAroundOwner(level, owner, radius);
            placeAlongLook(level, owner, radius);
            return;
        }
        placeCluster(level, owner.m_20299_(1.0F), radius, owner);
        placeAlongMovement(level, owner, radius);
    }

    @Nullable
    private static Vec3 resolvePlacementCenter(ServerLevel level, Entity owner) {
        // When this branch input is active the cast centers on the owner's own position instead of
        // a looked-at block.
        if (MegumiTechniqueContext.effectiveBranchInput(owner, "megumi_shadow_placement")) {
            return owner.m_20182_();
        }
        return resolveLookPlacementCenter(level, owner);
    }

    @Nullable
    private static Vec3 resolveLookPlacementCenter(ServerLevel level, Entity owner) {
        Vec3 origin = owner.m_20299_(1.0F);
        // The ray runs 9.5 blocks from the eye along the view vector against block outlines and
        // ignores fluids; the 8-block reach filter is applied later, per block.
        BlockHitResult hit = level.m_45547_(new ClipContext(origin, origin.m_82549_(owner.m_20252_(1.0F)
                .m_82490_(9.5D)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, owner));
        // Returns the exact hit point rather than a block position, so the cluster centers on the
        // struck spot.
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : null;
    }

    private static boolean placeCluster(ServerLevel level, Vec3 center, double radius, Entity owner) {
        // With no reach origin and infinite reach, only the radius test filters positions, and
        // existing owned shadows are refreshed.
        return placeClusterWithinReach(level, center, radius, owner, null, Double.POSITIVE_INFINITY, true);
    }

    private static boolean placeClusterWithinReach(ServerLevel level, Vec3 center, double radius,
            Entity owner, @Nullable Vec3 reachOrigin, double reach, boolean refreshExisting) {
        boolean placed = false;
        // The box runs from floor(c - r) to floor(c + r) on each axis; center x 10.4 with radius
        // 1.5 gives x 8 through 11, and the corners are then cut by the radius test.
        for (BlockPos candidate : BlockPos.m_121976_(Mth.m_14107_(center.f_82479_ - radius),
                Mth.m_14107_(center.f_82480_ - radius), Mth.m_14107_(center.f_82481_ - radius),
                Mth.m_14107_(center.f_82479_ + radius), Mth.m_14107_(center.f_82480_ + radius),
                Mth.m_14107_(center.f_82481_ + radius))) {
            BlockPos pos = candidate.m_7949_();
            if (MegumiShadowRules.blockIntersectsRadius(center, pos, radius)
                    && (reachOrigin == null || MegumiShadowRules.blockWithinReach(reachOrigin, pos, reach))) {
                // countExisting is true here, so an owned shadow already at the position also
                // counts, and the OR means one success makes the whole cluster report true.
                placed |= tryPlace(level, pos, owner, true, false, refreshExisting);
            }
        }
        return placed;
    }

    private static boolean tryPlace(ServerLevel level, BlockPos pos, Entity owner, boolean countExisting,
            boolean ignoreLight, boolean refreshExisting) {
        if (!level.m_46739_(pos)) {
            return false;
        }
        BlockState currentState = level.m_8055_(pos);
        BlockEntity currentEntity = level.m_7702_(pos);
        // A shadow block is left alone and reports false unless its block entity belongs to this
        // owner.
        if (currentState.m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get())) {
            if (!(currentEntity instanceof ShadowBlockEntity shadow && shadow.isOwnedBy(owner.m_20148_()))) {
                return false;
            }
            // Refreshing stamps the current game time on the owner's shadow; re-registering keeps
            // the lifecycle's record for this position current either way.
            if (refreshExisting) {
                shadow.markOwnerTouch(level.m_46467_());
            }
            MegumiShadowLifecycle.registerOwnerShadow(level, pos, owner.m_20148_());
            return countExisting;
        }
        // A fresh placement needs a replaceable block and, unless ignoreLight is set, a dark
        // enough spot; every call in this class passes ignoreLight as false.
        if (!canReplace(level, pos, currentState) || (!ignoreLight && !isDarkEnough(level, pos))) {
            return false;
        }
        CompoundTag originalBlockEntityTag = null;
        if (currentState.m_155947_()) {
            // Snapshot the block entity before its contents are cleared and it is removed.
            if (currentEntity == null) {
                // A state that declares a block entity while none exists at pos is skipped, not
                // replaced without a snapshot.
                return false;
            }
            originalBlockEntityTag = currentEntity.m_187480_();
            MegumiShadowLifecycle.clearContainerContents(currentEntity);
            level.m_46747_(pos);
        }
        BlockState originalState = currentState;
        // Flag 3 both notifies neighbours and sends the change to clients.
        if (!level.m_7731_(pos, MegumiShadowBlocks.SHADOW_BLOCK.get().m_49966_(), 3)) {
            return false;
        }
        // The original state is passed because pos now holds the shadow block.
        MegumiShadowLifecycle.updateContainerOutputSignal(level, pos, originalState);
        // The shadow records its owner, position, replaced state, saved tag, placement time and
        // whether the owner is a domain shadow source.
        if (level.m_7702_(pos) instanceof ShadowBlockEntity shadow) {
            shadow.initialize(owner.m_20148_(), pos, originalState, originalBlockEntityTag,
                    level.m_46467_(), MegumiShadowLifecycle.isDomainShadowSource(owner));
            MegumiShadowLifecycle.registerOwnerShadow(level, pos, owner.m_20148_());
        }
        return true;
    }

    /**
     * The rules receive five facts: whether the block is Blocks.f_50752_, its m_60800_ value,
     * whether the state declares a block entity, whether one exists at pos, and whether its
     * collision shape is non-empty.
     */
    private static boolean canReplace(ServerLevel level, BlockPos pos, BlockState state) {
        return MegumiShadowRules.canReplaceWithShadow(state.m_60713_(Blocks.f_50752_),
                state.m_60800_(level, pos), state.m_155947_(), level.m_7702_(pos) != null,
                !state.m_60742_(level, pos, CollisionContext.m_82749_()).m_83281_());
    }

    private static boolean isDarkEnough(ServerLevel level, BlockPos pos) {
        // Light is read at the block above the target, not at the target itself.
        BlockPos surface = pos.m_7494_();
        // If the rules allow skipping the darkness check for the value read at the surface, any
        // light passes; otherwise the surface is compared with its brightest neighbour.
        return MegumiShadowRules.shouldIgnoreDarknessCheck(level.m_45527_(surface))
                || MegumiShadowRules.isDarkerThanSurroundings(level.m_46803_(surface), brightestSurrounding(level, surface));
    }

    private static int brightestSurrounding(ServerLevel level, BlockPos surface) {
        // Starts from the surface's own light, then takes the maximum over the eight horizontal
        // neighbours at the same level and one level up, 16 samples plus the start.
        int brightest = level.m_46803_(surface);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                brightest = Math.max(brightest, level.m_46803_(surface.m_7918_(x, 0, z)));
                brightest = Math.max(brightest, level.m_46803_(surface.m_7918_(x, 1, z)));
            }
        }
        return brightest;
    }

    private static void placeAroundOwner(ServerLevel level, Entity owner, double radius) {
        Vec3 origin = owner.m_20182_();
        // Offsets with x*x + z*z <= 9 form a 29-point disc of radius 3, and each point seeds a
        // full cluster at the owner's position height.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (x * x + z * z <= 9) {
                    placeCluster(level, origin.m_82520_(x, 0.0D, z), radius, owner);
                }
            }
        }
    }

    private static void placeAlongMovement(ServerLevel level, Entity owner, double radius) {
        Vec3 movement = owner.m_20184_();
        // Owners whose movement length is at most 0.01 get no movement band.
        if (movement.m_82553_() <= 0.01D) {
            return;
        }
        // Segment count is speed * 3 / 0.25, made an integer and held between 4 and 32; a speed of
        // 0.5 gives 6 segments and 7 sample points.
        int segments = Mth.m_14045_(Mth.m_14165_(movement.m_82553_()
                * 3.0D / 0.25D),
                4, 32);
        Vec3 feet = owner.m_20182_();
        Vec3 body = feet.m_82520_(0.0D, owner.m_20206_() * 0.5D, 0.0D);
        Vec3 eye = owner.m_20299_(1.0F);
        // Phase runs from 0 to 1, so the offsets run from -1.5 to +1.5 times the movement vector.
        // This covers a band behind and ahead of the owner at feet, mid-body and eye height.
        for (int step = 0; step <= segments; step++) {
            double phase = step / (double) segments;
            Vec3 offset = movement.m_82490_(phase * 3.0D
                    - 1.5D);
            placeCluster(level, feet.m_82549_(offset), radius, owner);
            placeCluster(level, body.m_82549_(offset), radius, owner);
            placeCluster(level, eye.m_82549_(offset), radius, owner);
        }
    }

    private static void placeAlongLook(ServerLevel level, Entity owner, double radius) {
        Vec3 origin = owner.m_20299_(1.0F);
        Vec3 view = owner.m_20252_(1.0F);
        // Both inputs are constants, so the count is always 16 segments, giving 17 points over 4
        // blocks of view, one every quarter block.
        int segments = Mth.m_14045_(Mth.m_14165_(16.0D), 4,
                24);
        for (int step = 0; step <= segments; step++) {
            Vec3 center = origin.m_82549_(view.m_82490_(step / (double) segments * 4.0D));
            // Unlike the other trail clusters, these keep the 8-block reach limit from the eye.
            placeClusterWithinReach(level, center, radius, owner, origin, 8.0D, true);
        }
    }
}
