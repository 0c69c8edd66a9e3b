/*
 * Works out where Hanami roots start and which way they first point, for a growing chain, a fan of
 * normal lanes and a charged burst. A continuing chain or lane reads its previous source,
 * direction, chain id and anchor uuid from the owner's persistent data, then bends toward the new
 * target under a turn limit of 15.0. A fresh chain starts from the closest plant anchor or owned
 * root near the target. Fan and burst layouts first lay ideal points around the target, then
 * greedily snap each ideal to the nearest unused anchor candidate, which may be an anchor block or
 * one of the owner's live roots.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class HanamiRootPlacementGeometry {
    private HanamiRootPlacementGeometry() {
    }

    /**
     * Returns null only when no chain is being continued and no initial source exists near the
     * target. A continued chain reuses the stored source point rather than moving, so successive
     * segments grow from the same recorded position along a direction limited against the previous
     * one.
     */
    static HanamiRootSpawnService.RootPlacement resolveChainPlacement(ServerLevel level, Entity owner, Vec3 target, HanamiRootSpawnService.RootKind kind) {
        CompoundTag data = owner.getPersistentData();
        int skill = JjcTechniqueState.currentSkillId(owner);
        double rootIndex = HanamiRootEntityFactory.rootIndex(owner);
        // All five checks must hold to continue: the chain flag is set, the stored skill and root
        // kind match the current ones, the current root index has advanced past the stored one,
        // and at most 10 units have passed on the owner's f_19797_ counter since the stored tick.
        // Any mismatch, such as a different kind ordinal, starts a new chain.
        boolean continuing = EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_ACTIVE) && EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_SKILL) == skill && EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_KIND) == kind.ordinal() && rootIndex > EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_INDEX) && owner.f_19797_ - EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_OWNER_TICK) <= 10;
        if (continuing) {
            Vec3 source = new Vec3(EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_PREV_X), EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_PREV_Y), EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_PREV_Z));
            Vec3 previousDirection = new Vec3(EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_DIR_X), EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_DIR_Y), EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_DIR_Z));
            Vec3 desired = HanamiRootTargeting.safeDirection(target.m_82546_(source), owner.m_20154_());
            String chainId = EntityPersistentData.get(data, HanamiEntityData.ROOT_ACTIVE_CHAIN_ID);
            // A blank stored id is rebuilt from the stored chain index, not the current root
            // index, so the rebuilt id matches the one a fresh chain would have created at that
            // index.
            if (chainId.isBlank()) {
                chainId = HanamiRootEntityFactory.createChainId(owner, skill, kind, EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_INDEX));
            }
            String anchorRootUuid = EntityPersistentData.get(data, HanamiEntityData.ROOT_CHAIN_ANCHOR_UUID);
            // A blank stored anchor uuid becomes null, so callers never see an empty string as an
            // anchor.
            return new HanamiRootSpawnService.RootPlacement(source, HanamiRootTargeting.limitTurn(previousDirection, desired, 15.0), chainId, anchorRootUuid.isBlank() ? null : anchorRootUuid);
        }
        HanamiRootSpawnService.RootSourceCandidate source = resolveInitialChainSource(level, owner, target);
        // The fresh chain's id is built from the current root index, and its direction points from
        // the chosen source toward the target, with the owner's m_20154_ vector passed as the
        // second argument.
        return source == null ? null : new HanamiRootSpawnService.RootPlacement(source.position(), HanamiRootTargeting.safeDirection(target.m_82546_(source.position()), owner.m_20154_()), HanamiRootEntityFactory.createChainId(owner, skill, kind, rootIndex), source.anchorRootUuid());
    }

    /**
     * Builds at most two candidates, a plant anchor searched within 16.0 of the target with
     * priority 0 and the single owned root closest to the target within 64.0 with priority 1, and
     * returns whichever is nearer the target, or null if neither exists.
     */
    @Nullable
    static HanamiRootSpawnService.RootSourceCandidate resolveInitialChainSource(ServerLevel level, Entity owner, Vec3 target) {
        List<HanamiRootSpawnService.RootSourceCandidate> candidates = new ArrayList<>();
        Vec3 plantAnchor = HanamiRootTargeting.findClosestPlantAnchor(level, target, 16.0);
        if (plantAnchor != null) {
            candidates.add(new HanamiRootSpawnService.RootSourceCandidate(plantAnchor, 0, null));
        }
        List<Entity> roots = HanamiRootTargeting.findOwnedRootsClosestTo(level, owner, target, 64.0, 1);
        if (!roots.isEmpty()) {
            Entity sourceRoot = roots.get(0);
            candidates.add(new HanamiRootSpawnService.RootSourceCandidate(HanamiRootTargeting.rootEmergencePosition(sourceRoot), 1, sourceRoot.m_20149_()));
        }
        // Ties on m_82557_ distance go to the lower priority, so a plant anchor beats an owned
        // root at exactly the same distance.
        return candidates.stream().min(Comparator.<HanamiRootSpawnService.RootSourceCandidate>comparingDouble(candidate -> candidate.position().m_82557_(target)).thenComparingInt(HanamiRootSpawnService.RootSourceCandidate::priority)).orElse(null);
    }

    /**
     * Returns null when a continuation is requested but the stored lane state no longer matches,
     * or when a fresh lane has no anchor.
     */
    @Nullable
    static HanamiRootSpawnService.RootPlacement resolveNormalLanePlacement(Entity owner, Vec3 target, int lane, @Nullable HanamiRootSpawnService.RootAnchor anchor, boolean continuing) {
        CompoundTag data = owner.getPersistentData();
        int skill = JjcTechniqueState.currentSkillId(owner);
        double index = HanamiRootEntityFactory.rootIndex(owner);
        if (continuing) {
            // The stored state is checked per lane, so one lane can stop continuing while others
            // in the same fan still continue.
            if (!HanamiRootState.isContinuingNormalLaneState(data, skill, index, owner.f_19797_, lane)) {
                return null;
            }
            Vec3 source = HanamiRootState.normalLanePreviousSource(data, lane);
            Vec3 previousDirection = HanamiRootState.normalLaneDirection(data, lane);
            Vec3 desired = HanamiRootTargeting.safeDirection(target.m_82546_(source), owner.m_20154_());
            String chainId = HanamiRootState.normalLaneChainId(data, lane);
            // As with chains, a blank id is rebuilt from the lane's stored index and lane number
            // so the lane keeps the id it started with.
            if (chainId.isBlank()) {
                chainId = HanamiRootEntityFactory.createNormalFanChainId(owner, skill, HanamiRootState.normalLaneIndex(data, lane), lane);
            }
            String anchorRootUuid = HanamiRootState.normalLaneAnchorUuid(data, lane);
            return new HanamiRootSpawnService.RootPlacement(source, HanamiRootTargeting.limitTurn(previousDirection, desired, 15.0), chainId, anchorRootUuid.isBlank() ? null : anchorRootUuid);
        } else if (anchor == null) {
            return null;
        } else {
            Vec3 desired = HanamiRootTargeting.safeDirection(target.m_82546_(anchor.position()), owner.m_20154_());
            // A fresh lane's direction is shaped by the anchor's normal through
            // limitInitialNormalRootDirection, and the id uses the current index and lane number.
            return new HanamiRootSpawnService.RootPlacement(anchor.position(), HanamiRootTargeting.limitInitialNormalRootDirection(anchor.normal(), desired), HanamiRootEntityFactory.createNormalFanChainId(owner, skill, index, lane), anchor.anchorRootUuid());
        }
    }

    /**
     * Candidates are gathered once around the target, and each of the three ideal points then
     * takes the closest unused one. Because the pick is greedy in ideal order, an earlier ideal
     * can take a candidate a later ideal would have preferred, and the result holds fewer than
     * three anchors when candidates run out.
     */
    static List<HanamiRootSpawnService.RootAnchor> resolveNormalRootFanAnchors(ServerLevel level, Entity owner, Vec3 target) {
        List<Vec3> idealAnchors = normalRootIdealAnchors(owner, target);
        List<HanamiRootSpawnService.RootAnchor> candidates = normalRootAnchorCandidates(level, owner, target);
        List<HanamiRootSpawnService.RootAnchor> selected = new ArrayList<>();
        Set<String> usedIdentities = new HashSet<>();
        for (Vec3 ideal : idealAnchors) {
            HanamiRootSpawnService.RootAnchor best = null;
            double bestDistance = Double.MAX_VALUE;
            for (HanamiRootSpawnService.RootAnchor candidate : candidates) {
                if (usedIdentities.contains(candidate.identityKey())) {
                    continue;
                }
                double distance = candidate.position().m_82557_(ideal);
                // Strictly nearer wins. When distances agree within 1.0E-6, lower priority wins,
                // then the lexicographically smaller identity key, so the choice does not depend
                // on candidate list order.
                if (best == null || distance < bestDistance || Math.abs(distance - bestDistance) <= 1.0E-6 && candidate.priority() < best.priority() || Math.abs(distance - bestDistance) <= 1.0E-6 && candidate.priority() == best.priority() && candidate.identityKey().compareTo(best.identityKey()) < 0) {
                    best = candidate;
                    bestDistance = distance;
                }
            }
            // The winning identity is recorded so no anchor block or root is assigned to two
            // lanes.
            if (best != null) {
                selected.add(best);
                usedIdentities.add(best.identityKey());
            }
        }
        return selected;
    }

    /**
     * Places three points around the target, 120 degrees apart in the horizontal plane, each
     * offset along its direction with a factor of 3.0. The first faces back toward the owner.
     */
    static List<Vec3> normalRootIdealAnchors(Entity owner, Vec3 target) {
        // The vertical component is zeroed so the layout stays level at the target's height
        // whatever the owner's elevation.
        Vec3 toOwner = new Vec3(owner.m_20185_() - target.f_82479_, 0.0, owner.m_20189_() - target.f_82481_);
        // When the owner stands on the target column, the owner's yaw direction is handed to
        // safeDirection in place of the zero horizontal offset.
        Vec3 firstDirection = HanamiRootTargeting.safeDirection(toOwner, LookTargeting.yawDirection(owner));
        List<Vec3> anchors = new ArrayList<>();
        anchors.add(target.m_82549_(firstDirection.m_82490_(3.0)));
        anchors.add(target.m_82549_(HanamiRootPlacementGeometry.rotateHorizontal(firstDirection, 120.0).m_82490_(3.0)));
        anchors.add(target.m_82549_(HanamiRootPlacementGeometry.rotateHorizontal(firstDirection, -120.0).m_82490_(3.0)));
        return anchors;
    }

    /**
     * Returns five points: the target itself, then four offsets with a factor of 4.0 at plus and
     * minus 45 and 135 degrees from the owner-facing direction, one in each diagonal quadrant
     * around the target.
     */
    static List<Vec3> chargedRootBurstIdealAnchors(Entity owner, Vec3 target) {
        Vec3 toOwner = new Vec3(owner.m_20185_() - target.f_82479_, 0.0, owner.m_20189_() - target.f_82481_);
        Vec3 edgeDirection = HanamiRootTargeting.safeDirection(toOwner, LookTargeting.yawDirection(owner));
        List<Vec3> anchors = new ArrayList<>();
        anchors.add(target);
        anchors.add(target.m_82549_(HanamiRootPlacementGeometry.rotateHorizontal(edgeDirection, 45.0).m_82490_(4.0)));
        anchors.add(target.m_82549_(HanamiRootPlacementGeometry.rotateHorizontal(edgeDirection, -45.0).m_82490_(4.0)));
        anchors.add(target.m_82549_(HanamiRootPlacementGeometry.rotateHorizontal(edgeDirection, 135.0).m_82490_(4.0)));
        anchors.add(target.m_82549_(HanamiRootPlacementGeometry.rotateHorizontal(edgeDirection, -135.0).m_82490_(4.0)));
        return anchors;
    }

    /**
     * Rotates around the vertical axis and drops any y component. For example (1,0,0) at 90
     * degrees gives cos 0 and sin 1, so x becomes 0 and z becomes 1, giving (0,0,1). At 120
     * degrees, cos is -0.5 and sin about 0.866, giving (-0.5,0,0.866).
     */
    static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return HanamiRootTargeting.safeDirection(new Vec3(direction.f_82479_ * cos - direction.f_82481_ * sin, 0.0, direction.f_82479_ * sin + direction.f_82481_ * cos), direction);
    }

    /**
     * Same greedy, tie-broken matching as the fan, except that candidates are searched fresh
     * around each ideal within snapRadius. An ideal with no unused candidate in reach is skipped,
     * so the result can be shorter than ideals and keeps their order.
     */
    static List<HanamiRootSpawnService.RootAnchor> resolveRootAnchorsNearIdeals(ServerLevel level, Entity owner, List<Vec3> ideals, double snapRadius) {
        List<HanamiRootSpawnService.RootAnchor> selected = new ArrayList<>();
        Set<String> usedIdentities = new HashSet<>();
        for (Vec3 ideal : ideals) {
            HanamiRootSpawnService.RootAnchor best = null;
            double bestDistance = Double.MAX_VALUE;
            for (HanamiRootSpawnService.RootAnchor candidate : rootAnchorCandidatesNear(level, owner, ideal, snapRadius)) {
                if (usedIdentities.contains(candidate.identityKey())) {
                    continue;
                }
                double distance = candidate.position().m_82557_(ideal);
                if (best == null || distance < bestDistance || Math.abs(distance - bestDistance) <= 1.0E-6 && candidate.priority() < best.priority() || Math.abs(distance - bestDistance) <= 1.0E-6 && candidate.priority() == best.priority() && candidate.identityKey().compareTo(best.identityKey()) < 0) {
                    best = candidate;
                    bestDistance = distance;
                }
            }
            if (best != null) {
                selected.add(best);
                usedIdentities.add(best.identityKey());
            }
        }
        return selected;
    }

    /**
     * Block anchors are added before owned roots, although the tie-break rules make the final pick
     * independent of this order.
     */
    static List<HanamiRootSpawnService.RootAnchor> rootAnchorCandidatesNear(ServerLevel level, Entity owner, Vec3 ideal, double radius) {
        List<HanamiRootSpawnService.RootAnchor> candidates = new ArrayList<>();
        addAbsorbableBlockAnchorCandidatesNear(level, ideal, radius, candidates);
        addOwnedRootAnchorCandidatesNear(level, owner, ideal, radius, candidates);
        return candidates;
    }

    /**
     * Scans a cube of half-width r around the ideal, then keeps only anchor blocks whose
     * top-centre point lies within the true spherical radius. The cube corners reach further than
     * radius and would otherwise leak in.
     */
    static void addAbsorbableBlockAnchorCandidatesNear(Level level, Vec3 ideal, double radius, List<HanamiRootSpawnService.RootAnchor> candidates) {
        int r = Mth.m_14165_(radius);
        BlockPos center = BlockPos.m_274446_(ideal);
        double radiusSqr = radius * radius;
        Set<Long> usedBlocks = new HashSet<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            BlockState state = level.m_8055_(pos);
            if (!HanamiRootTargeting.isRootAnchorBlock(state)) {
                continue;
            }
            Vec3 position = HanamiRootPlacementGeometry.rootBlockAnchorPosition(pos);
            // The squared distance is compared with radiusSqr to avoid a square root, and
            // usedBlocks drops a block position already added.
            if (position.m_82557_(ideal) > radiusSqr || !usedBlocks.add(pos.m_121878_())) {
                continue;
            }
            candidates.add(HanamiRootSpawnService.RootAnchor.block(position, pos.m_7949_()));
        }
    }

    /**
     * Owned roots are kept only if they pass isUsableRootAnchor and their emergence point, which
     * may differ from the search position, is still within radius. The anchor carries the root's
     * surface normal for direction limiting.
     */
    static void addOwnedRootAnchorCandidatesNear(ServerLevel level, Entity owner, Vec3 ideal, double radius, List<HanamiRootSpawnService.RootAnchor> candidates) {
        double radiusSqr = radius * radius;
        for (Entity root : HanamiRootTargeting.findOwnedRoots(level, owner, ideal, radius)) {
            if (!HanamiRootPlacementGeometry.isUsableRootAnchor(root)) {
                continue;
            }
            Vec3 position = HanamiRootTargeting.rootEmergencePosition(root);
            if (position.m_82557_(ideal) > radiusSqr) {
                continue;
            }
            candidates.add(HanamiRootSpawnService.RootAnchor.root(position, root.m_20149_(), HanamiRootPlacementGeometry.rootSurfaceNormal(root)));
        }
    }

    /**
     * Both sources are restricted to the horizontal ring that isWithinNormalAnchorRadius defines
     * around the target.
     */
    static List<HanamiRootSpawnService.RootAnchor> normalRootAnchorCandidates(ServerLevel level, Entity owner, Vec3 target) {
        List<HanamiRootSpawnService.RootAnchor> candidates = new ArrayList<>();
        addNormalBlockAnchorCandidates(level, target, candidates);
        addNormalOwnedRootAnchorCandidates(level, owner, target, candidates);
        return candidates;
    }

    /**
     * Walks every block column in a square around the target and asks each column inside the ring
     * for one anchor. This yields at most one block anchor per column, the highest one at or below
     * the target height.
     */
    static void addNormalBlockAnchorCandidates(Level level, Vec3 target, List<HanamiRootSpawnService.RootAnchor> candidates) {
        int r = Mth.m_14165_(6.0);
        BlockPos center = BlockPos.m_274446_(target);
        Set<Long> usedBlocks = new HashSet<>();
        for (int x = center.m_123341_() - r; x <= center.m_123341_() + r; x++) {
            for (int z = center.m_123343_() - r; z <= center.m_123343_() + r; z++) {
                // The column centre uses the target's y, so only horizontal distance matters for
                // this ring test.
                Vec3 columnCenter = new Vec3((double) x + 0.5, target.f_82480_, (double) z + 0.5);
                if (!HanamiRootPlacementGeometry.isWithinNormalAnchorRadius(target, columnCenter)) {
                    continue;
                }
                HanamiRootSpawnService.RootAnchor anchor = findNormalBlockAnchorAt(level, target, x, z);
                // usedBlocks keeps a block from being added twice even if two columns resolve to
                // it.
                if (anchor != null && usedBlocks.add(anchor.blockPos().m_121878_())) {
                    candidates.add(anchor);
                }
            }
        }
    }

    /**
     * Scans down one block at a time, starting from the target's floored y clamped inside the
     * level's build limits, and tests the block beneath each y as a support. It returns the first
     * anchor block whose top-centre is in the ring, or null if none exists down to the bottom
     * limit.
     */
    @Nullable
    static HanamiRootSpawnService.RootAnchor findNormalBlockAnchorAt(Level level, Vec3 target, int x, int z) {
        int startY = Mth.m_14045_(Mth.m_14107_(target.f_82480_), level.m_141937_() + 1, level.m_151558_() - 1);
        // Stopping above m_141937_() keeps supportPos at or above that value, since it sits one
        // block below y.
        for (int y = startY; y > level.m_141937_(); y--) {
            BlockPos supportPos = BlockPos.m_274561_((double) x + 0.5, (double) y - 1.0, (double) z + 0.5);
            BlockState state = level.m_8055_(supportPos);
            if (!HanamiRootPlacementGeometry.isNormalRootAnchorBlock(level, supportPos, state)) {
                continue;
            }
            Vec3 position = HanamiRootPlacementGeometry.rootBlockAnchorPosition(supportPos);
            if (HanamiRootPlacementGeometry.isWithinNormalAnchorRadius(target, position)) {
                return HanamiRootSpawnService.RootAnchor.block(position, supportPos);
            }
        }
        return null;
    }

    /**
     * Only the block state decides, and level and pos are accepted but not read.
     */
    static boolean isNormalRootAnchorBlock(Level level, BlockPos pos, BlockState state) {
        return HanamiRootTargeting.isRootAnchorBlock(state);
    }

    /**
     * Owned roots are searched within 6.0 of the target, matching the outer edge of the ring test.
     */
    static void addNormalOwnedRootAnchorCandidates(ServerLevel level, Entity owner, Vec3 target, List<HanamiRootSpawnService.RootAnchor> candidates) {
        for (Entity root : HanamiRootTargeting.findOwnedRoots(level, owner, target, 6.0)) {
            if (!HanamiRootPlacementGeometry.isUsableRootAnchor(root)) {
                continue;
            }
            Vec3 position = HanamiRootTargeting.rootEmergencePosition(root);
            if (HanamiRootPlacementGeometry.isWithinNormalAnchorRadius(target, position)) {
                candidates.add(HanamiRootSpawnService.RootAnchor.root(position, root.m_20149_(), HanamiRootPlacementGeometry.rootSurfaceNormal(root)));
            }
        }
    }

    /**
     * The normal comes from the root's stored x_power, y_power and z_power doubles, which
     * CompoundTag reads as 0 when missing. The root's m_20154_ vector is passed to safeDirection
     * alongside them.
     */
    static Vec3 rootSurfaceNormal(Entity root) {
        CompoundTag data = root.getPersistentData();
        Vec3 power = new Vec3(data.m_128459_("x_power"), data.m_128459_("y_power"), data.m_128459_("z_power"));
        return HanamiRootTargeting.safeDirection(power, root.m_20154_());
    }

    /**
     * A root is rejected if it fails isRootEntity, has a blank m_20149_ string, or fails either of
     * the two entity status checks. A non-living root then passes outright, while a LivingEntity
     * root also needs m_21223_ above zero.
     */
    static boolean isUsableRootAnchor(@Nullable Entity root) {
        if (!HanamiRootTargeting.isRootEntity(root) || root.m_20149_().isBlank() || root.m_213877_() || !root.m_6084_()) {
            return false;
        } else {
            return !(root instanceof LivingEntity livingRoot) || livingRoot.m_21223_() > 0.0F;
        }
    }

    /**
     * Accepts horizontal distances from 1 to 6 blocks, with y ignored. For example, an offset of 3
     * and 4 gives 25, which is kept; 0.5 and 0.5 gives 0.5, too close; 5 and 4 gives 41, too far.
     */
    static boolean isWithinNormalAnchorRadius(Vec3 target, Vec3 candidate) {
        double dx = candidate.f_82479_ - target.f_82479_;
        double dz = candidate.f_82481_ - target.f_82481_;
        double horizontalDistanceSqr = dx * dx + dz * dz;
        return horizontalDistanceSqr >= 1.0 && horizontalDistanceSqr <= 36.0;
    }

    /**
     * Gives the centre of the block's top face, so block (10,64,-3) becomes (10.5,65.0,-2.5),
     * where a root emerging from that block would start.
     */
    static Vec3 rootBlockAnchorPosition(BlockPos pos) {
        return new Vec3((double) pos.m_123341_() + 0.5, (double) pos.m_123342_() + 1.0, (double) pos.m_123343_() + 0.5);
    }
}
