/*
 * Repositions, orients and tags the wooden-spear root entities spawned by the upstream Hanami
 * spear procedure, so that while the owner's current skill id is 1405 each root grows from plant
 * blocks or earlier owned roots toward a looked-at target. addFreshRoot receives each fresh root
 * and sends it down one of four paths: a three-lane fan for normal roots, a five-root square burst
 * for charged roots, a single turning chain for other kinds, or a fixed placement while
 * spawnDirectedRootThroughUpstream holds a directed scope open around the upstream call. State
 * that links one spawn to the next lives in the owner's persistent NBT: chain state, per-lane fan
 * state, the captured charged target and the directed scope. It is matched on skill id, the cnt1
 * root index and windows of 10 or 20 owner ticks. Roots are tagged with chain id, kind, lane and
 * anchor UUID, and a sunk fan root must be reported through markDelayedRootEmerged before its lane
 * can grow further.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.AttackTargetSelectionRestrictionService;
import com.miravio.jja.feature.combat.targeting.LookTargetingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.HanamiSpear1Procedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HanamiRootGrowthService {
    /**
     * Written on every root that adjustDirectedRoot places, true only for roots placed through a
     * directed flower scope.
     */
    private static final String KEY_FLOWER_ROOT = "jjaHanamiFlowerRoot";
    /**
     * Directed spawn scope on the owner: set by setDirectedRootSpawnScope just before the upstream
     * procedure runs, removed in its finally block, and read back by addFreshRoot for each root
     * spawned in between.
     */
    private static final String KEY_DIRECT_SCOPE_ACTIVE = "jjaHanamiRootDirectScope";
    private static final String KEY_DIRECT_SCOPE_X = "jjaHanamiRootDirectScopeX";
    private static final String KEY_DIRECT_SCOPE_Y = "jjaHanamiRootDirectScopeY";
    private static final String KEY_DIRECT_SCOPE_Z = "jjaHanamiRootDirectScopeZ";
    private static final String KEY_DIRECT_SCOPE_TARGET_X = "jjaHanamiRootDirectScopeTargetX";
    private static final String KEY_DIRECT_SCOPE_TARGET_Y = "jjaHanamiRootDirectScopeTargetY";
    private static final String KEY_DIRECT_SCOPE_TARGET_Z = "jjaHanamiRootDirectScopeTargetZ";
    private static final String KEY_DIRECT_SCOPE_CHARGE = "jjaHanamiRootDirectScopeCharge";
    private static final String KEY_DIRECT_SCOPE_FLOWER = "jjaHanamiRootDirectScopeFlower";
    /**
     * Single-chain state on the owner: the spawn point and direction for the next root, together
     * with the skill, kind, root index and tick that a later call must match to continue the same
     * chain.
     */
    private static final String KEY_CHAIN_ACTIVE = "jjaHanamiRootChainActive";
    private static final String KEY_CHAIN_ID = "jjaHanamiRootActiveChainId";
    private static final String KEY_CHAIN_SKILL = "jjaHanamiRootChainSkill";
    private static final String KEY_CHAIN_KIND = "jjaHanamiRootChainKind";
    private static final String KEY_CHAIN_INDEX = "jjaHanamiRootChainIndex";
    private static final String KEY_CHAIN_OWNER_TICK = "jjaHanamiRootChainOwnerTick";
    private static final String KEY_CHAIN_PREV_X = "jjaHanamiRootChainPrevX";
    private static final String KEY_CHAIN_PREV_Y = "jjaHanamiRootChainPrevY";
    private static final String KEY_CHAIN_PREV_Z = "jjaHanamiRootChainPrevZ";
    private static final String KEY_CHAIN_DIR_X = "jjaHanamiRootChainDirX";
    private static final String KEY_CHAIN_DIR_Y = "jjaHanamiRootChainDirY";
    private static final String KEY_CHAIN_DIR_Z = "jjaHanamiRootChainDirZ";
    private static final String KEY_CHAIN_ANCHOR_UUID = "jjaHanamiRootChainAnchorUuid";
    /**
     * Captured charged-root target on the owner. The stored cnt6 lets captureChargedRootTarget
     * tell a rising charge, which keeps the capture, from a fresh charge, which replaces it.
     */
    private static final String KEY_CHARGED_TARGET_ACTIVE = "jjaHanamiChargedRootTargetActive";
    private static final String KEY_CHARGED_TARGET_SKILL = "jjaHanamiChargedRootTargetSkill";
    private static final String KEY_CHARGED_TARGET_CNT6 = "jjaHanamiChargedRootTargetCnt6";
    private static final String KEY_CHARGED_TARGET_UUID = "jjaHanamiChargedRootTargetUuid";
    private static final String KEY_CHARGED_TARGET_X = "jjaHanamiChargedRootTargetX";
    private static final String KEY_CHARGED_TARGET_Y = "jjaHanamiChargedRootTargetY";
    private static final String KEY_CHARGED_TARGET_Z = "jjaHanamiChargedRootTargetZ";
    /**
     * Tags written onto the root entities themselves. They are package-visible, so other code in
     * this package can read the same keys.
     */
    static final String KEY_ROOT_CHAIN_ID = "jjaHanamiRootChainId";
    static final String KEY_ROOT_CHAIN_SKILL = "jjaHanamiRootChainRootSkill";
    static final String KEY_ROOT_CHAIN_KIND = "jjaHanamiRootChainRootKind";
    static final String KEY_ROOT_ANCHOR_UUID = "jjaHanamiRootAnchorUuid";
    /**
     * Per-lane fan keys are this prefix plus the lane number, a dot and one of the suffixes below,
     * for example "jjaHanamiRootChain.normal:2.prevX".
     */
    private static final String KEY_NORMAL_CHAIN_PREFIX = "jjaHanamiRootChain.normal:";
    private static final String KEY_LANE_ACTIVE = "active";
    private static final String KEY_LANE_CHAIN_ID = "chainId";
    private static final String KEY_LANE_SKILL = "skill";
    private static final String KEY_LANE_INDEX = "index";
    private static final String KEY_LANE_OWNER_TICK = "ownerTick";
    private static final String KEY_LANE_PREV_X = "prevX";
    private static final String KEY_LANE_PREV_Y = "prevY";
    private static final String KEY_LANE_PREV_Z = "prevZ";
    private static final String KEY_LANE_DIR_X = "dirX";
    private static final String KEY_LANE_DIR_Y = "dirY";
    private static final String KEY_LANE_DIR_Z = "dirZ";
    private static final String KEY_LANE_ANCHOR_UUID = "anchorUuid";
    private static final String KEY_LANE_EMERGED = "emerged";
    /**
     * Lane number 0..2 tagged on each normal fan root; markDelayedRootEmerged uses it to find the
     * owner's lane state.
     */
    private static final String KEY_ROOT_NORMAL_LANE = "jjaHanamiRootNormalLane";

    /**
     * Half-size of the box searched for owned roots that can start a single chain.
     */
    private static final double ROOT_SEARCH_RADIUS = 64.0;
    /**
     * Half-size of the block cube scanned for a plant anchor; ceil(16) gives a 33×33×33 scan
     * around the target.
     */
    private static final double PLANT_ANCHOR_RADIUS = 16.0;
    /**
     * Look-targeting reach for both live and captured targets.
     */
    private static final double MAX_REACH = 48.0;
    /**
     * Largest bend between consecutive roots of a chain or lane, and between an anchor's normal
     * and the first root of a fan lane.
     */
    private static final double MAX_CHAIN_TURN_DEGREES = 15.0;
    private static final int NORMAL_ROOT_LANE_COUNT = 3;
    /**
     * Normal fan geometry: ideal anchors sit 3 blocks from the target horizontally, and real
     * anchors must lie in a horizontal ring from 1 to 6 blocks around it.
     */
    private static final double NORMAL_ROOT_IDEAL_RADIUS = 3.0;
    private static final double NORMAL_ROOT_MIN_ANCHOR_RADIUS = 1.0;
    private static final double NORMAL_ROOT_MAX_ANCHOR_RADIUS = 6.0;
    /**
     * Charged burst geometry: one ideal at the target plus four square corners 4 blocks away, each
     * snapped to the nearest anchor within 6 blocks.
     */
    private static final int CHARGED_ROOT_BURST_COUNT = 5;
    private static final double CHARGED_ROOT_BURST_SQUARE_RADIUS = 4.0;
    private static final double CHARGED_ROOT_BURST_ANCHOR_SNAP_RADIUS = 6.0;
    /**
     * How far delayed roots start below their final position along the emergence normal. The
     * charged offset grows with charge in addFreshChargedRootBurst.
     */
    private static final double NORMAL_ROOT_EMERGENCE_OFFSET = 3.0;
    private static final double CHARGED_ROOT_EMERGENCE_BASE_OFFSET = 3.5;
    /**
     * A normal fan lane that has not emerged within this many owner ticks no longer blocks a new
     * fan.
     */
    private static final int NORMAL_ROOT_INITIAL_EMERGENCE_MAX_WAIT_TICKS = 20;
    /**
     * Up vector, used as the normal of block anchors and as the fallback growth direction for
     * burst roots.
     */
    private static final Vec3 ROOT_BLOCK_SURFACE_NORMAL = new Vec3(0.0, 1.0, 0.0);

    private HanamiRootGrowthService() {}

    /**
     * Entry point for each fresh root, with operation performing the real world add. Non-root
     * entities and missing arguments pass straight through. An open directed scope wins over every
     * other path, even when kind is NORMAL or CHARGED. Outside skill 1405, and for GIANT roots,
     * the root is added unchanged. Returns whether the root, or in fan and burst mode at least one
     * root, ended up in the world.
     */
    public static boolean addFreshRoot(ServerLevel level, Entity owner, Entity root,
                                       AddFreshEntityOperation operation, RootKind kind) {
        if (level == null || owner == null || root == null || !isRootEntity(root)) {
            return operation.call(root);
        }

        // The owner UUID is set before any branch so that even unadjusted roots are found later by
        // findOwnedRoots.
        JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(root, owner);
        // A non-null scope means spawnDirectedRootThroughUpstream is on the call stack, so the
        // root is pinned to the scope's position and target instead of following the chain logic.
        DirectedRootSpawnScope directScope = resolveDirectedRootSpawnScope(owner);
        if (directScope != null) {
            adjustDirectedRoot(owner, root, directScope.position(), directScope.target(),
                    directScope.charge(), directScope.flowerRoot(), RootKind.FLOWER);
            return operation.call(root);
        }
        if (!shouldAdjustWoodenRootChain(owner, kind)) {
            return operation.call(root);
        }
        if (kind == RootKind.NORMAL) {
            return addFreshNormalRootFan(level, owner, root, operation);
        }
        if (kind == RootKind.CHARGED) {
            return addFreshChargedRootBurst(level, owner, root, operation);
        }
        // Only kinds that are neither NORMAL, CHARGED nor GIANT reach here. When no source for the
        // chain can be found, the root is discarded rather than left at the upstream spawn point.
        if (!adjustWoodenRootChain(level, owner, root, kind)) {
            root.m_146870_();
            return false;
        }
        return operation.call(root);
    }

    /**
     * Spawns a flower root at an exact position and facing by running the upstream spear procedure
     * inside a directed scope with flowerRoot set to true.
     */
    public static void spawnFlowerRootThroughUpstream(ServerLevel level, Entity owner, Vec3 position,
                                                      Vec3 target, double charge) {
        spawnDirectedRootThroughUpstream(level, owner, position, target, charge, true);
    }

    /**
     * Hooked on writes to owner data. It acts only for the "cnt6" key, on the server, outside a
     * directed scope and while skill 1405 is current. A target already captured for 1405 is kept
     * while cnt6 stays at or above the value recorded with it. A drop in cnt6 below that value, or
     * no capture at all, records the current live look target afresh.
     */
    public static void captureChargedRootTarget(@Nullable Entity owner, String key) {
        if (owner == null || !"cnt6".equals(key) || !(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = owner.getPersistentData();
        if (data.m_128471_(KEY_DIRECT_SCOPE_ACTIVE)) {
            return;
        }
        if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner) != 1405) {
            return;
        }
        if (data.m_128471_(KEY_CHARGED_TARGET_ACTIVE)
                && data.m_128451_(KEY_CHARGED_TARGET_SKILL) == 1405
                && data.m_128459_("cnt6") >= data.m_128459_(KEY_CHARGED_TARGET_CNT6)) {
            return;
        }
        storeChargedRootTarget(data, resolveLiveRootTarget(level, owner));
    }

    /**
     * Compares the angle between the two directions with maxDegrees. Zero-length vectors always
     * pass. The dot product is clamped before acos so rounding just past ±1 cannot produce NaN.
     * Example: (1,0,0) against (0,0,1) is 90°, which fails a 15° limit. The 1e-6 slack lets an
     * exact 15° bend pass.
     */
    static boolean isChainTurnWithinLimit(Vec3 previous, Vec3 desired, double maxDegrees) {
        if (previous.m_82556_() < 1.0E-6 || desired.m_82556_() < 1.0E-6) {
            return true;
        }
        double dot = Mth.m_14008_(previous.m_82541_().m_82526_(desired.m_82541_()), -1.0, 1.0);
        return Math.toDegrees(Math.acos(dot)) <= maxDegrees + 1.0E-6;
    }

    /**
     * Runs the upstream procedure with the owner's cnt1, cnt2, cnt6, position keys and PRESS_Z
     * forced to fixed values, while the directed scope tells addFreshRoot where to place whatever
     * root the procedure spawns.
     */
    private static void spawnDirectedRootThroughUpstream(ServerLevel level, Entity owner,
                                                         Vec3 position, Vec3 target,
                                                         double charge, boolean flowerRoot) {
        if (level == null || owner == null) {
            return;
        }
        // The upstream procedure reads these owner values; they are overridden for one call and restored afterwards.
        CompoundTag data = owner.getPersistentData();
        // Presence is captured along with each value, so keys that were absent before are removed
        // again rather than left at 0.
        SavedDouble cnt1 = SavedDouble.capture(data, "cnt1");
        SavedDouble cnt2 = SavedDouble.capture(data, "cnt2");
        SavedDouble cnt6 = SavedDouble.capture(data, "cnt6");
        SavedDouble xPos = SavedDouble.capture(data, "x_pos");
        SavedDouble yPos = SavedDouble.capture(data, "y_pos");
        SavedDouble zPos = SavedDouble.capture(data, "z_pos");
        SavedBoolean pressZ = SavedBoolean.capture(data, "PRESS_Z");
        setDirectedRootSpawnScope(data, position, target, charge, flowerRoot);
        // cnt1 is forced to 1 and cnt2 to 0 while the procedure reads them. cnt6 carries the
        // requested charge, and x_pos/y_pos/z_pos carry the spawn position.
        data.m_128347_("cnt1", 1.0);
        data.m_128347_("cnt2", 0.0);
        data.m_128347_("cnt6", charge);
        data.m_128347_("x_pos", position.f_82479_);
        data.m_128347_("y_pos", position.f_82480_);
        data.m_128347_("z_pos", position.f_82481_);
        data.m_128379_("PRESS_Z", false);
        try {
            HanamiSpear1Procedure.execute(level, owner);
        } finally {
            clearDirectedRootSpawnScope(data);
            cnt1.restore(data, "cnt1");
            cnt2.restore(data, "cnt2");
            cnt6.restore(data, "cnt6");
            xPos.restore(data, "x_pos");
            yPos.restore(data, "y_pos");
            zPos.restore(data, "z_pos");
            pressZ.restore(data, "PRESS_Z");
        }
    }

    /**
     * Turns one upstream normal root into up to three lane roots. While any lane from the previous
     * fan is still underground, the spawn is dropped and cnt1 is rewound. While emerged lanes are
     * fresh, each of them is continued. Otherwise a new fan is started on anchors around the
     * target.
     */
    private static boolean addFreshNormalRootFan(ServerLevel level, Entity owner, Entity root,
                                                 AddFreshEntityOperation operation) {
        RootTarget target = resolveRootTarget(level, owner, RootKind.NORMAL);
        CompoundTag ownerData = owner.getPersistentData();
        int skill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner);
        double index = rootIndex(owner);
        // Pending lanes block both continuing and restarting; after 20 ticks without emergence
        // they stop counting as pending and a new fan is allowed.
        if (hasPendingNormalFanEmergence(ownerData, skill, index, owner.f_19797_)) {
            holdPendingNormalFanContinuation(ownerData);
            root.m_146870_();
            return false;
        }

        boolean continuing = hasContinuingNormalFanState(ownerData, skill, index, owner.f_19797_);
        // Continuing lanes read their source from lane state, so anchors are only resolved when a
        // new fan starts.
        List<RootAnchor> anchors = continuing
                ? List.of()
                : resolveNormalRootFanAnchors(level, owner, target.position());
        if (!continuing) {
            // Lane state is wiped before a new fan, so lanes from an old fan that end up with no
            // anchor this time do not linger and get continued later.
            clearNormalLaneStates(ownerData);
        }
        if (!continuing && anchors.isEmpty()) {
            root.m_146870_();
            return false;
        }

        // The charge is read from the upstream root and applied to every lane root, including
        // template copies.
        double charge = root.getPersistentData().m_128459_("cnt6");
        boolean usedUpstreamRoot = false;
        boolean spawnedAny = false;
        for (int lane = 0; lane < NORMAL_ROOT_LANE_COUNT; lane++) {
            // anchors may hold fewer than three entries; lanes beyond its size get a null anchor
            // and are skipped when starting a new fan.
            RootAnchor anchor = !continuing && lane < anchors.size() ? anchors.get(lane) : null;
            RootPlacement placement = resolveNormalLanePlacement(owner, target.position(), lane, anchor, continuing);
            // A null placement means this lane has no anchor or its continuation state is stale;
            // the upstream root then passes to the next lane that does have a placement.
            if (placement == null) {
                continue;
            }
            // The first lane reuses the upstream root; further lanes get copies of it.
            Entity laneRoot = usedUpstreamRoot ? createRootFromTemplate(level, owner, root) : root;
            if (laneRoot == null) {
                continue;
            }
            // Only roots that start a new fan are sunk and emerge later; continuation roots appear
            // directly at their place.
            boolean delayedEmergence = !continuing;
            // A lane with an anchor emerges along the anchor's normal, straight up for blocks; a
            // continuation emerges along its own growth direction.
            Vec3 emergenceNormal = anchor == null ? placement.direction() : safeDirection(anchor.normal(), placement.direction());
            adjustDirectedRoot(owner, laneRoot, placement.position(),
                    placement.position().m_82549_(placement.direction()),
                    charge, false, RootKind.NORMAL, delayedEmergence,
                    NORMAL_ROOT_EMERGENCE_OFFSET, emergenceNormal);
            tagRootChain(laneRoot, skill, RootKind.NORMAL, placement.chainId());
            tagRootNormalLane(laneRoot, lane);
            tagRootAnchor(laneRoot, placement.anchorRootUuid());
            // The first root that is placed goes through the caller's operation. Later copies are
            // added straight to the level.
            boolean added = usedUpstreamRoot ? level.m_7967_(laneRoot) : operation.call(laneRoot);
            if (!added) {
                laneRoot.m_146870_();
                // If the upstream root itself is refused, the whole fan is abandoned; a refused
                // copy only loses its own lane.
                if (!usedUpstreamRoot) {
                    return false;
                }
                continue;
            }
            usedUpstreamRoot = true;
            spawnedAny = true;
            // The next root of this lane starts 1.75 blocks further along the direction. Example:
            // position (10,64,10) with direction (0,0,1) stores (10,64,11.75).
            Vec3 nextSource = placement.position().m_82549_(placement.direction()
                    .m_82490_(rootStepDistance(RootKind.NORMAL, charge)));
            // New-fan lanes are stored as not yet emerged, which holds the next spawns until
            // markDelayedRootEmerged reports them; continuation lanes are stored as emerged at
            // once.
            storeNormalLaneState(ownerData, skill, lane, index, owner.f_19797_, nextSource,
                    placement.direction(), placement.chainId(), placement.anchorRootUuid(), !delayedEmergence);
        }
        // Reached when no lane produced a root, for example when the lane state turned stale for
        // every lane; the upstream root is then discarded as well.
        if (!spawnedAny) {
            root.m_146870_();
        }
        return spawnedAny;
    }

    /**
     * Called for a root that has finished emerging. Only normal fan roots with a lane tag from 0
     * to 2 whose owner can be resolved count. Marking the lane as emerged and refreshing its tick
     * opens the 10-tick continuation window from this moment.
     */
    public static void markDelayedRootEmerged(Entity root) {
        if (!isRootEntity(root)) {
            return;
        }
        CompoundTag rootData = root.getPersistentData();
        if (rootData.m_128451_(KEY_ROOT_CHAIN_KIND) != RootKind.NORMAL.ordinal()
                || !rootData.m_128441_(KEY_ROOT_NORMAL_LANE)) {
            return;
        }
        int lane = rootData.m_128451_(KEY_ROOT_NORMAL_LANE);
        if (lane < 0 || lane >= NORMAL_ROOT_LANE_COUNT) {
            return;
        }
        Entity owner = null;
        String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(root);
        if (!ownerUuid.isBlank()) {
            owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(root.m_9236_(), ownerUuid);
        }
        if (owner == null) {
            return;
        }
        CompoundTag ownerData = owner.getPersistentData();
        String laneKey = normalLaneKey(lane, KEY_LANE_CHAIN_ID);
        // The root's chain id must equal the lane's current one, so a root left over from an
        // earlier fan cannot release the lane of a newer fan.
        if (!rootData.m_128461_(KEY_ROOT_CHAIN_ID).equals(ownerData.m_128461_(laneKey))) {
            return;
        }
        ownerData.m_128379_(normalLaneKey(lane, KEY_LANE_EMERGED), true);
        ownerData.m_128405_(normalLaneKey(lane, KEY_LANE_OWNER_TICK), owner.f_19797_);
    }

    /**
     * Places up to five charged roots on anchors near a square pattern around the target. Every
     * exit, including failure, calls finishChargedRootBurst, so each upstream charged root ends
     * the burst and clears the captured target and chain state.
     */
    private static boolean addFreshChargedRootBurst(ServerLevel level, Entity owner, Entity root,
                                                    AddFreshEntityOperation operation) {
        RootTarget target = resolveRootTarget(level, owner, RootKind.CHARGED);
        List<RootAnchor> anchors = resolveRootAnchorsNearIdeals(level, owner,
                chargedRootBurstIdealAnchors(owner, target.position()), CHARGED_ROOT_BURST_ANCHOR_SNAP_RADIUS);
        if (anchors.isEmpty()) {
            root.m_146870_();
            finishChargedRootBurst(owner);
            return false;
        }

        int skill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner);
        double index = rootIndex(owner);
        double charge = root.getPersistentData().m_128459_("cnt6");
        boolean usedUpstreamRoot = false;
        boolean spawnedAny = false;
        // Anchors near different ideals can be missing, so the list may be shorter than five and
        // its slots no longer line up with specific corners.
        for (int slot = 0; slot < Math.min(CHARGED_ROOT_BURST_COUNT, anchors.size()); slot++) {
            RootAnchor anchor = anchors.get(slot);
            Entity burstRoot = usedUpstreamRoot ? createRootFromTemplate(level, owner, root) : root;
            if (burstRoot == null) {
                continue;
            }
            // Block anchors grow straight up; a root anchor grows along the stored direction of
            // that root.
            Vec3 direction = safeDirection(anchor.normal(), ROOT_BLOCK_SURFACE_NORMAL);
            adjustDirectedRoot(owner, burstRoot, anchor.position(),
                    anchor.position().m_82549_(direction),
                    charge, false, RootKind.CHARGED, true, CHARGED_ROOT_EMERGENCE_BASE_OFFSET * (1.0 + Math.max(charge, 0.0) * 0.2),
                    direction);
            // Each burst root gets its own chain id, with the slot appended, so roots of one burst
            // never share a chain.
            tagRootChain(burstRoot, skill, RootKind.CHARGED, createChargedBurstChainId(owner, skill, index, slot));
            tagRootAnchor(burstRoot, anchor.anchorRootUuid());
            boolean added = usedUpstreamRoot ? level.m_7967_(burstRoot) : operation.call(burstRoot);
            if (!added) {
                burstRoot.m_146870_();
                if (!usedUpstreamRoot) {
                    finishChargedRootBurst(owner);
                    return false;
                }
                continue;
            }
            usedUpstreamRoot = true;
            spawnedAny = true;
        }
        if (!spawnedAny) {
            root.m_146870_();
        }
        finishChargedRootBurst(owner);
        return spawnedAny;
    }

    /**
     * Places one root of a single chain and saves where the next one should start. It returns
     * false only when no source for a new chain can be found.
     */
    private static boolean adjustWoodenRootChain(ServerLevel level, Entity owner, Entity root,
                                                 RootKind kind) {
        RootTarget target = resolveRootTarget(level, owner, kind);
        RootPlacement placement = resolveChainPlacement(level, owner, target.position(), kind);
        if (placement == null) {
            return false;
        }
        adjustDirectedRoot(owner, root, placement.position(), placement.position().m_82549_(placement.direction()),
                root.getPersistentData().m_128459_("cnt6"), false, kind);
        int skill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner);
        tagRootChain(root, skill, kind, placement.chainId());
        tagRootAnchor(root, placement.anchorRootUuid());
        // The next source lies one step along the growth direction. For non-normal kinds the step
        // is 2.5 × (1 + 0.2 × charge), so charge 1 gives 3.0 blocks.
        Vec3 nextSource = placement.position().m_82549_(placement.direction()
                .m_82490_(rootStepDistance(kind, root.getPersistentData().m_128459_("cnt6"))));
        double index = rootIndex(owner);
        storeChainState(owner.getPersistentData(), skill, kind, index, owner.f_19797_,
                nextSource, placement.direction(), placement.chainId(), placement.anchorRootUuid());
        // The captured charged target is dropped once the chain reaches root index 4.
        if (kind == RootKind.CHARGED && index >= 4.0) {
            clearChargedRootTarget(owner.getPersistentData());
        }
        return true;
    }

    /**
     * Continues the stored chain when skill, kind, a higher cnt1 and a gap of at most 10 owner
     * ticks all match. The next root then starts at the stored next source and turns toward the
     * target by at most 15°. Otherwise it starts a new chain at the best initial source, aimed
     * straight at the target.
     */
    @Nullable
    private static RootPlacement resolveChainPlacement(ServerLevel level, Entity owner, Vec3 target,
                                                       RootKind kind) {
        CompoundTag data = owner.getPersistentData();
        int skill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner);
        double rootIndex = rootIndex(owner);
        boolean continuing = data.m_128471_(KEY_CHAIN_ACTIVE)
                && data.m_128451_(KEY_CHAIN_SKILL) == skill
                && data.m_128451_(KEY_CHAIN_KIND) == kind.ordinal()
                && rootIndex > data.m_128459_(KEY_CHAIN_INDEX)
                && owner.f_19797_ - data.m_128451_(KEY_CHAIN_OWNER_TICK) <= 10;
        if (continuing) {
            Vec3 source = new Vec3(data.m_128459_(KEY_CHAIN_PREV_X),
                    data.m_128459_(KEY_CHAIN_PREV_Y),
                    data.m_128459_(KEY_CHAIN_PREV_Z));
            Vec3 previousDirection = new Vec3(data.m_128459_(KEY_CHAIN_DIR_X),
                    data.m_128459_(KEY_CHAIN_DIR_Y),
                    data.m_128459_(KEY_CHAIN_DIR_Z));
            // When the target sits exactly at the source, the owner's look direction is used
            // instead.
            Vec3 desired = safeDirection(target.m_82546_(source), owner.m_20154_());
            String chainId = data.m_128461_(KEY_CHAIN_ID);
            // A blank stored id is replaced by one built from the stored index, so the chain still
            // carries an id.
            if (chainId.isBlank()) {
                chainId = createChainId(owner, skill, kind, data.m_128459_(KEY_CHAIN_INDEX));
            }
            String anchorRootUuid = data.m_128461_(KEY_CHAIN_ANCHOR_UUID);
            return new RootPlacement(source, limitTurn(previousDirection, desired, MAX_CHAIN_TURN_DEGREES),
                    chainId, anchorRootUuid.isBlank() ? null : anchorRootUuid);
        }

        RootSourceCandidate source = resolveInitialChainSource(level, owner, target);
        if (source == null) {
            return null;
        }
        return new RootPlacement(source.position(), safeDirection(target.m_82546_(source.position()), owner.m_20154_()),
                createChainId(owner, skill, kind, rootIndex), source.anchorRootUuid());
    }

    /**
     * Offers at most two candidates: the closest plant block within 16 blocks (priority 0) and the
     * owned root closest to the target (priority 1). The candidate nearer the target wins, and an
     * exact tie goes to the plant. Returns null when neither exists.
     */
    @Nullable
    private static RootSourceCandidate resolveInitialChainSource(ServerLevel level, Entity owner, Vec3 target) {
        List<RootSourceCandidate> candidates = new ArrayList<>();
        Vec3 plantAnchor = findClosestPlantAnchor(level, target, PLANT_ANCHOR_RADIUS);
        if (plantAnchor != null) {
            candidates.add(new RootSourceCandidate(plantAnchor, 0, null));
        }
        List<Entity> roots = findOwnedRootsClosestTo(level, owner, target, ROOT_SEARCH_RADIUS, 1);
        if (!roots.isEmpty()) {
            Entity sourceRoot = roots.get(0);
            // A root source starts at its emergence point, 45% up its height, and records its UUID
            // as the chain's anchor.
            candidates.add(new RootSourceCandidate(rootEmergencePosition(sourceRoot), 1, sourceRoot.m_20149_()));
        }
        return candidates.stream()
                .min(Comparator.comparingDouble((RootSourceCandidate candidate) -> candidate.position().m_82557_(target))
                        .thenComparingInt(RootSourceCandidate::priority))
                .orElse(null);
    }

    /**
     * For a continuing fan, rebuilds one lane from its stored state and returns null for a lane
     * that is not itself in a continuing state. For a new fan, aims from the lane's anchor toward
     * the target, bent to at most 15° away from the anchor's normal. Returns null when there is no
     * anchor.
     */
    @Nullable
    private static RootPlacement resolveNormalLanePlacement(Entity owner, Vec3 target, int lane,
                                                            @Nullable RootAnchor anchor,
                                                            boolean continuing) {
        CompoundTag data = owner.getPersistentData();
        int skill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner);
        double index = rootIndex(owner);
        if (continuing) {
            if (!isContinuingNormalLaneState(data, skill, index, owner.f_19797_, lane)) {
                return null;
            }
            Vec3 source = new Vec3(data.m_128459_(normalLaneKey(lane, KEY_LANE_PREV_X)),
                    data.m_128459_(normalLaneKey(lane, KEY_LANE_PREV_Y)),
                    data.m_128459_(normalLaneKey(lane, KEY_LANE_PREV_Z)));
            Vec3 previousDirection = new Vec3(data.m_128459_(normalLaneKey(lane, KEY_LANE_DIR_X)),
                    data.m_128459_(normalLaneKey(lane, KEY_LANE_DIR_Y)),
                    data.m_128459_(normalLaneKey(lane, KEY_LANE_DIR_Z)));
            Vec3 desired = safeDirection(target.m_82546_(source), owner.m_20154_());
            String chainId = data.m_128461_(normalLaneKey(lane, KEY_LANE_CHAIN_ID));
            if (chainId.isBlank()) {
                chainId = createNormalFanChainId(owner, skill, data.m_128459_(normalLaneKey(lane, KEY_LANE_INDEX)), lane);
            }
            String anchorRootUuid = data.m_128461_(normalLaneKey(lane, KEY_LANE_ANCHOR_UUID));
            return new RootPlacement(source, limitTurn(previousDirection, desired, MAX_CHAIN_TURN_DEGREES),
                    chainId, anchorRootUuid.isBlank() ? null : anchorRootUuid);
        }

        if (anchor == null) {
            return null;
        }
        Vec3 desired = safeDirection(target.m_82546_(anchor.position()), owner.m_20154_());
        return new RootPlacement(anchor.position(),
                limitInitialNormalRootDirection(anchor.normal(), desired),
                createNormalFanChainId(owner, skill, index, lane), anchor.anchorRootUuid());
    }

    /**
     * Greedy matching: each of the three ideal points, in order, takes the nearest candidate not
     * already taken, so earlier ideals get first pick. The result has fewer than three anchors
     * when candidates run out.
     */
    private static List<RootAnchor> resolveNormalRootFanAnchors(ServerLevel level, Entity owner, Vec3 target) {
        List<Vec3> idealAnchors = normalRootIdealAnchors(owner, target);
        List<RootAnchor> candidates = normalRootAnchorCandidates(level, owner, target);
        List<RootAnchor> selected = new ArrayList<>();
        Set<String> usedIdentities = new HashSet<>();
        for (Vec3 ideal : idealAnchors) {
            RootAnchor best = null;
            double bestDistance = Double.MAX_VALUE;
            for (RootAnchor candidate : candidates) {
                if (usedIdentities.contains(candidate.identityKey())) {
                    continue;
                }
                double distance = candidate.position().m_82557_(ideal);
                // Closest wins; ties go to lower priority, then to the smaller identity key.
                if (best == null
                        || distance < bestDistance
                        || Math.abs(distance - bestDistance) <= 1.0E-6
                        && candidate.priority() < best.priority()
                        || Math.abs(distance - bestDistance) <= 1.0E-6
                        && candidate.priority() == best.priority()
                        && candidate.identityKey().compareTo(best.identityKey()) < 0) {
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
     * Places three points 3 blocks from the target, 120° apart horizontally, with the first on the
     * side facing the owner. Example: with the owner straight toward -Z from the target, the first
     * direction is (0,0,-1). The point is target + (0,0,-3), and the +120° point is target +
     * (2.6,0,1.5). The owner's yaw direction is used when the owner stands directly above or below
     * the target.
     */
    private static List<Vec3> normalRootIdealAnchors(Entity owner, Vec3 target) {
        Vec3 toOwner = new Vec3(owner.m_20185_() - target.f_82479_, 0.0, owner.m_20189_() - target.f_82481_);
        Vec3 firstDirection = safeDirection(toOwner, LookTargetingService.yawDirection(owner));
        List<Vec3> anchors = new ArrayList<>();
        anchors.add(target.m_82549_(firstDirection.m_82490_(NORMAL_ROOT_IDEAL_RADIUS)));
        anchors.add(target.m_82549_(rotateHorizontal(firstDirection, 120.0).m_82490_(NORMAL_ROOT_IDEAL_RADIUS)));
        anchors.add(target.m_82549_(rotateHorizontal(firstDirection, -120.0).m_82490_(NORMAL_ROOT_IDEAL_RADIUS)));
        return anchors;
    }

    /**
     * Returns the target itself followed by four corners at ±45° and ±135° from the direction
     * toward the owner, each 4 blocks out. This forms a square about 5.66 blocks on a side, with
     * one edge facing the owner.
     */
    private static List<Vec3> chargedRootBurstIdealAnchors(Entity owner, Vec3 target) {
        Vec3 toOwner = new Vec3(owner.m_20185_() - target.f_82479_, 0.0, owner.m_20189_() - target.f_82481_);
        Vec3 edgeDirection = safeDirection(toOwner, LookTargetingService.yawDirection(owner));
        List<Vec3> anchors = new ArrayList<>();
        anchors.add(target);
        anchors.add(target.m_82549_(rotateHorizontal(edgeDirection, 45.0).m_82490_(CHARGED_ROOT_BURST_SQUARE_RADIUS)));
        anchors.add(target.m_82549_(rotateHorizontal(edgeDirection, -45.0).m_82490_(CHARGED_ROOT_BURST_SQUARE_RADIUS)));
        anchors.add(target.m_82549_(rotateHorizontal(edgeDirection, 135.0).m_82490_(CHARGED_ROOT_BURST_SQUARE_RADIUS)));
        anchors.add(target.m_82549_(rotateHorizontal(edgeDirection, -135.0).m_82490_(CHARGED_ROOT_BURST_SQUARE_RADIUS)));
        return anchors;
    }

    /**
     * Rotates about the vertical axis in the x-z plane and normalizes the result. Any y component
     * of the input is dropped, and a result of zero length falls back to the input direction.
     */
    private static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return safeDirection(new Vec3(
                direction.f_82479_ * cos - direction.f_82481_ * sin,
                0.0,
                direction.f_82479_ * sin + direction.f_82481_ * cos), direction);
    }

    /**
     * Same greedy matching as the fan, but candidates are gathered separately around each ideal
     * within snapRadius. An ideal with no free candidate nearby is skipped.
     */
    private static List<RootAnchor> resolveRootAnchorsNearIdeals(ServerLevel level, Entity owner, List<Vec3> ideals,
                                                                 double snapRadius) {
        List<RootAnchor> selected = new ArrayList<>();
        Set<String> usedIdentities = new HashSet<>();
        for (Vec3 ideal : ideals) {
            RootAnchor best = null;
            double bestDistance = Double.MAX_VALUE;
            for (RootAnchor candidate : rootAnchorCandidatesNear(level, owner, ideal, snapRadius)) {
                if (usedIdentities.contains(candidate.identityKey())) {
                    continue;
                }
                double distance = candidate.position().m_82557_(ideal);
                if (best == null
                        || distance < bestDistance
                        || Math.abs(distance - bestDistance) <= 1.0E-6
                        && candidate.priority() < best.priority()
                        || Math.abs(distance - bestDistance) <= 1.0E-6
                        && candidate.priority() == best.priority()
                        && candidate.identityKey().compareTo(best.identityKey()) < 0) {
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

    private static List<RootAnchor> rootAnchorCandidatesNear(ServerLevel level, Entity owner, Vec3 ideal,
                                                             double radius) {
        List<RootAnchor> candidates = new ArrayList<>();
        addAbsorbableBlockAnchorCandidatesNear(level, ideal, radius, candidates);
        addOwnedRootAnchorCandidatesNear(level, owner, ideal, radius, candidates);
        return candidates;
    }

    /**
     * Scans the whole cube of blocks around the ideal and keeps anchor-type blocks whose top
     * center lies within the radius. Radius 6 scans 13×13×13 positions.
     */
    private static void addAbsorbableBlockAnchorCandidatesNear(Level level, Vec3 ideal, double radius,
                                                               List<RootAnchor> candidates) {
        int r = Mth.m_14165_(radius);
        BlockPos center = BlockPos.m_274446_(ideal);
        double radiusSqr = radius * radius;
        Set<Long> usedBlocks = new HashSet<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            BlockState state = level.m_8055_(pos);
            if (!isRootAnchorBlock(state)) {
                continue;
            }
            Vec3 position = rootBlockAnchorPosition(pos);
            if (position.m_82557_(ideal) > radiusSqr || !usedBlocks.add(pos.m_121878_())) {
                continue;
            }
            // The iterated positions may be a reused mutable position, so an immutable copy is
            // stored in the anchor.
            candidates.add(RootAnchor.block(position, pos.m_7949_()));
        }
    }

    /**
     * The search box is a cube, so the distance check trims results to a sphere measured from each
     * root's emergence point.
     */
    private static void addOwnedRootAnchorCandidatesNear(ServerLevel level, Entity owner, Vec3 ideal,
                                                         double radius, List<RootAnchor> candidates) {
        double radiusSqr = radius * radius;
        for (Entity root : findOwnedRoots(level, owner, ideal, radius)) {
            if (!isUsableRootAnchor(root)) {
                continue;
            }
            Vec3 position = rootEmergencePosition(root);
            if (position.m_82557_(ideal) <= radiusSqr) {
                candidates.add(RootAnchor.root(position, root.m_20149_(), rootSurfaceNormal(root)));
            }
        }
    }

    /**
     * Blocks and owned roots are put in one list; their priorities (0 for blocks, 1 for roots)
     * only break exact distance ties during selection.
     */
    private static List<RootAnchor> normalRootAnchorCandidates(ServerLevel level, Entity owner, Vec3 target) {
        List<RootAnchor> candidates = new ArrayList<>();
        addNormalBlockAnchorCandidates(level, target, candidates);
        addNormalOwnedRootAnchorCandidates(level, owner, target, candidates);
        return candidates;
    }

    /**
     * Walks a 13×13 grid of columns around the target and skips columns whose center is outside
     * the 1–6 block horizontal ring. Each remaining column adds at most one block anchor.
     */
    private static void addNormalBlockAnchorCandidates(Level level, Vec3 target, List<RootAnchor> candidates) {
        int r = Mth.m_14165_(NORMAL_ROOT_MAX_ANCHOR_RADIUS);
        BlockPos center = BlockPos.m_274446_(target);
        Set<Long> usedBlocks = new HashSet<>();
        for (int x = center.m_123341_() - r; x <= center.m_123341_() + r; x++) {
            for (int z = center.m_123343_() - r; z <= center.m_123343_() + r; z++) {
                Vec3 columnCenter = new Vec3(x + 0.5, target.f_82480_, z + 0.5);
                if (!isWithinNormalAnchorRadius(target, columnCenter)) {
                    continue;
                }
                RootAnchor anchor = findNormalBlockAnchorAt(level, target, x, z);
                if (anchor != null && usedBlocks.add(anchor.blockPos().m_121878_())) {
                    candidates.add(anchor);
                }
            }
        }
    }

    /**
     * Scans down from the target's height, clamped inside the world, and returns the first
     * anchor-type block found in this column. Blocks above the target's height are never
     * considered. Returns null when the column has none.
     */
    @Nullable
    private static RootAnchor findNormalBlockAnchorAt(Level level, Vec3 target, int x, int z) {
        int startY = Mth.m_14045_(Mth.m_14107_(target.f_82480_), level.m_141937_() + 1, level.m_151558_() - 1);
        for (int y = startY; y > level.m_141937_(); y--) {
            BlockPos supportPos = BlockPos.m_274561_(x + 0.5, y - 1.0, z + 0.5);
            BlockState state = level.m_8055_(supportPos);
            if (!isNormalRootAnchorBlock(level, supportPos, state)) {
                continue;
            }
            Vec3 position = rootBlockAnchorPosition(supportPos);
            if (isWithinNormalAnchorRadius(target, position)) {
                return RootAnchor.block(position, supportPos);
            }
        }
        return null;
    }

    private static boolean isNormalRootAnchorBlock(Level level, BlockPos pos, BlockState state) {
        if (!isRootAnchorBlock(state)) {
            return false;
        }
        return true;
    }

    private static void addNormalOwnedRootAnchorCandidates(ServerLevel level, Entity owner, Vec3 target,
                                                           List<RootAnchor> candidates) {
        for (Entity root : findOwnedRoots(level, owner, target, NORMAL_ROOT_MAX_ANCHOR_RADIUS)) {
            if (!isUsableRootAnchor(root)) {
                continue;
            }
            Vec3 position = rootEmergencePosition(root);
            if (isWithinNormalAnchorRadius(target, position)) {
                candidates.add(RootAnchor.root(position, root.m_20149_(), rootSurfaceNormal(root)));
            }
        }
    }

    /**
     * Uses the root's stored growth direction, written by adjustDirectedRoot as x_power, y_power
     * and z_power, and falls back to its look direction when that is zero.
     */
    private static Vec3 rootSurfaceNormal(Entity root) {
        CompoundTag data = root.getPersistentData();
        Vec3 power = new Vec3(data.m_128459_("x_power"), data.m_128459_("y_power"), data.m_128459_("z_power"));
        return safeDirection(power, root.m_20154_());
    }

    /**
     * A usable anchor must be a root type with a non-blank UUID, not removed and alive. A living
     * root also needs health above 0.
     */
    private static boolean isUsableRootAnchor(@Nullable Entity root) {
        if (!isRootEntity(root) || root.m_20149_().isBlank() || root.m_213877_() || !root.m_6084_()) {
            return false;
        }
        return !(root instanceof LivingEntity livingRoot) || livingRoot.m_21223_() > 0.0F;
    }

    /**
     * Horizontal-only ring test; height is ignored. Example: dx = 3 and dz = 4 give 25, which lies
     * between 1 and 36, so the candidate is accepted.
     */
    private static boolean isWithinNormalAnchorRadius(Vec3 target, Vec3 candidate) {
        double dx = candidate.f_82479_ - target.f_82479_;
        double dz = candidate.f_82481_ - target.f_82481_;
        double horizontalDistanceSqr = dx * dx + dz * dz;
        return horizontalDistanceSqr >= NORMAL_ROOT_MIN_ANCHOR_RADIUS * NORMAL_ROOT_MIN_ANCHOR_RADIUS
                && horizontalDistanceSqr <= NORMAL_ROOT_MAX_ANCHOR_RADIUS * NORMAL_ROOT_MAX_ANCHOR_RADIUS;
    }

    /**
     * Top center of the block, where a root standing on it would start.
     */
    private static Vec3 rootBlockAnchorPosition(BlockPos pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
    }

    /**
     * Non-delayed overload: the root is placed directly at position.
     */
    private static void adjustDirectedRoot(Entity owner, Entity root, Vec3 position, Vec3 target,
                                           double charge, boolean flowerRoot,
                                           RootKind kind) {
        adjustDirectedRoot(owner, root, position, target, charge, flowerRoot, kind, false, 0.0, null);
    }

    /**
     * Moves and turns the root so it points from position toward target. It writes the owner,
     * charge and direction into the root's data, then hands non-flower roots to the AI service as
     * settled or delayed roots. A zero-length direction falls back to the owner's look, then to
     * +Z.
     */
    private static void adjustDirectedRoot(Entity owner, Entity root, Vec3 position, Vec3 target,
                                           double charge, boolean flowerRoot,
                                           RootKind kind, boolean delayedEmergence,
                                           double emergenceOffset, @Nullable Vec3 emergenceNormal) {
        Vec3 direction = target.m_82546_(position);
        if (direction.m_82556_() < 1.0E-6) {
            direction = owner.m_20154_();
        }
        direction = safeDirection(direction, new Vec3(0.0, 0.0, 1.0));
        Rotation rotation = rotationFromDirection(direction);
        Vec3 finalPosition = position;
        // The emergence normal falls back to the growth direction when it is missing or zero
        // length.
        Vec3 normal = safeDirection(emergenceNormal == null ? direction : emergenceNormal, direction);
        // Delayed roots start sunk below the surface and grow out to their final position.
        Vec3 spawnPosition = delayedEmergence
                ? finalPosition.m_82546_(normal.m_82490_(Math.max(0.0, emergenceOffset)))
                : finalPosition;
        // Both the current and the previous rotation values are set, and the same for head and
        // body on living roots, so the first rendered frame does not swing in from an older angle.
        root.m_7678_(spawnPosition.f_82479_, spawnPosition.f_82480_, spawnPosition.f_82481_,
                rotation.yaw(),
                rotation.pitch());
        root.m_146922_(rotation.yaw());
        root.m_146926_(rotation.pitch());
        root.f_19859_ = rotation.yaw();
        root.f_19860_ = rotation.pitch();
        if (root instanceof LivingEntity livingRoot) {
            livingRoot.m_5616_(rotation.yaw());
            livingRoot.m_5618_(rotation.yaw());
            livingRoot.f_20886_ = rotation.yaw();
            livingRoot.f_20884_ = rotation.yaw();
        }

        CompoundTag data = root.getPersistentData();
        JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(root, owner);
        data.m_128379_(KEY_FLOWER_ROOT, flowerRoot);
        data.m_128347_("cnt6", charge);
        // The power vector stores the unit growth direction. rootSurfaceNormal reads it back when
        // this root later serves as an anchor.
        data.m_128347_("x_power", direction.f_82479_);
        data.m_128347_("y_power", direction.f_82480_);
        data.m_128347_("z_power", direction.f_82481_);
        data.m_128347_("move", 0.0);
        if (!flowerRoot) {
            // Delayed roots are given their final position and normal so they can rise into place;
            // flower roots receive neither preparation.
            if (delayedEmergence) {
                HanamiRootAiService.prepareDelayedSettledRoot(root, finalPosition, normal);
            } else {
                HanamiRootAiService.prepareSettledRoot(root);
            }
        }
    }

    /**
     * Only skill id 1405 triggers the chain, fan and burst placement, and GIANT roots are always
     * left as spawned.
     */
    private static boolean shouldAdjustWoodenRootChain(Entity owner, RootKind kind) {
        return kind != RootKind.GIANT && JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(owner) == 1405;
    }

    /**
     * The two wooden spear entity types are the only entities treated as roots.
     */
    private static boolean isRootEntity(@Nullable Entity entity) {
        return entity != null
                && (entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_1.get()
                || entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_2.get());
    }

    /**
     * Writes the scope into the owner's data so that addFreshRoot, called from inside the upstream
     * procedure, can read it. It must be paired with clearDirectedRootSpawnScope.
     */
    private static void setDirectedRootSpawnScope(CompoundTag data, Vec3 position, Vec3 target,
                                                  double charge, boolean flowerRoot) {
        data.m_128379_(KEY_DIRECT_SCOPE_ACTIVE, true);
        data.m_128347_(KEY_DIRECT_SCOPE_X, position.f_82479_);
        data.m_128347_(KEY_DIRECT_SCOPE_Y, position.f_82480_);
        data.m_128347_(KEY_DIRECT_SCOPE_Z, position.f_82481_);
        data.m_128347_(KEY_DIRECT_SCOPE_TARGET_X, target.f_82479_);
        data.m_128347_(KEY_DIRECT_SCOPE_TARGET_Y, target.f_82480_);
        data.m_128347_(KEY_DIRECT_SCOPE_TARGET_Z, target.f_82481_);
        data.m_128347_(KEY_DIRECT_SCOPE_CHARGE, charge);
        data.m_128379_(KEY_DIRECT_SCOPE_FLOWER, flowerRoot);
    }

    private static void clearDirectedRootSpawnScope(CompoundTag data) {
        data.m_128473_(KEY_DIRECT_SCOPE_ACTIVE);
        data.m_128473_(KEY_DIRECT_SCOPE_X);
        data.m_128473_(KEY_DIRECT_SCOPE_Y);
        data.m_128473_(KEY_DIRECT_SCOPE_Z);
        data.m_128473_(KEY_DIRECT_SCOPE_TARGET_X);
        data.m_128473_(KEY_DIRECT_SCOPE_TARGET_Y);
        data.m_128473_(KEY_DIRECT_SCOPE_TARGET_Z);
        data.m_128473_(KEY_DIRECT_SCOPE_CHARGE);
        data.m_128473_(KEY_DIRECT_SCOPE_FLOWER);
    }

    /**
     * Returns null unless the active flag is set. Missing coordinate keys would read as 0.
     */
    @Nullable
    private static DirectedRootSpawnScope resolveDirectedRootSpawnScope(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        if (!data.m_128471_(KEY_DIRECT_SCOPE_ACTIVE)) {
            return null;
        }
        return new DirectedRootSpawnScope(
                new Vec3(data.m_128459_(KEY_DIRECT_SCOPE_X),
                        data.m_128459_(KEY_DIRECT_SCOPE_Y),
                        data.m_128459_(KEY_DIRECT_SCOPE_Z)),
                new Vec3(data.m_128459_(KEY_DIRECT_SCOPE_TARGET_X),
                        data.m_128459_(KEY_DIRECT_SCOPE_TARGET_Y),
                        data.m_128459_(KEY_DIRECT_SCOPE_TARGET_Z)),
                data.m_128459_(KEY_DIRECT_SCOPE_CHARGE),
                data.m_128471_(KEY_DIRECT_SCOPE_FLOWER));
    }

    /**
     * Charged roots prefer the captured target, so all roots of one charge aim at the same point;
     * other kinds, or a charged root with no capture, use the current look target.
     */
    private static RootTarget resolveRootTarget(Level level, Entity owner, RootKind kind) {
        if (kind == RootKind.CHARGED) {
            RootTarget chargedTarget = resolveChargedRootTarget(level, owner);
            if (chargedTarget != null) {
                return chargedTarget;
            }
        }
        return resolveLiveRootTarget(level, owner);
    }

    /**
     * Looks up to 48 blocks for a valid entity. It aims at the entity's center when one is hit,
     * and otherwise at the looked-at block end, dropped to the ground when that point is in air.
     */
    private static RootTarget resolveLiveRootTarget(Level level, Entity owner) {
        LookTargetingService.LookTarget lookTarget = LookTargetingService.resolveNearestReferenceTarget(
                level,
                owner,
                MAX_REACH,
                candidate -> isTargetCandidate(level, owner, candidate));
        LookTargetingService.EntityHit<Entity> entityHit = lookTarget.entityHit();
        return new RootTarget(entityHit == null ? groundAdjustedTarget(level, lookTarget.blockEnd()) : entityHit.center(),
                entityHit == null ? null : entityHit.entity());
    }

    /**
     * Needs the active flag and all three coordinates, else null. A stored entity that still
     * qualifies as a target is followed, and its new center is written back. Otherwise the stored
     * point is used, ground-adjusted again.
     */
    @Nullable
    private static RootTarget resolveChargedRootTarget(Level level, Entity owner) {
        CompoundTag data = owner.getPersistentData();
        if (!data.m_128471_(KEY_CHARGED_TARGET_ACTIVE)
                || !data.m_128441_(KEY_CHARGED_TARGET_X)
                || !data.m_128441_(KEY_CHARGED_TARGET_Y)
                || !data.m_128441_(KEY_CHARGED_TARGET_Z)) {
            return null;
        }
        String targetUuid = data.m_128461_(KEY_CHARGED_TARGET_UUID);
        if (!targetUuid.isBlank()) {
            Entity target = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(level, targetUuid);
            if (isTargetCandidate(level, owner, target)) {
                RootTarget liveTarget = new RootTarget(LookTargetingService.entityCenter(target), target);
                storeChargedRootTarget(data, liveTarget);
                return liveTarget;
            }
        }
        return new RootTarget(groundAdjustedTarget(level, new Vec3(
                data.m_128459_(KEY_CHARGED_TARGET_X),
                data.m_128459_(KEY_CHARGED_TARGET_Y),
                data.m_128459_(KEY_CHARGED_TARGET_Z))), null);
    }

    /**
     * Also records the owner's current cnt6, which captureChargedRootTarget compares against
     * later. The UUID key is removed when the target is a point rather than an entity.
     */
    private static void storeChargedRootTarget(CompoundTag data, RootTarget target) {
        data.m_128379_(KEY_CHARGED_TARGET_ACTIVE, true);
        data.m_128405_(KEY_CHARGED_TARGET_SKILL, 1405);
        data.m_128347_(KEY_CHARGED_TARGET_CNT6, data.m_128459_("cnt6"));
        data.m_128347_(KEY_CHARGED_TARGET_X, target.position().f_82479_);
        data.m_128347_(KEY_CHARGED_TARGET_Y, target.position().f_82480_);
        data.m_128347_(KEY_CHARGED_TARGET_Z, target.position().f_82481_);
        if (target.entity() == null) {
            data.m_128473_(KEY_CHARGED_TARGET_UUID);
        } else {
            data.m_128359_(KEY_CHARGED_TARGET_UUID, target.entity().m_20149_());
        }
    }

    private static void clearChargedRootTarget(CompoundTag data) {
        data.m_128473_(KEY_CHARGED_TARGET_ACTIVE);
        data.m_128473_(KEY_CHARGED_TARGET_SKILL);
        data.m_128473_(KEY_CHARGED_TARGET_CNT6);
        data.m_128473_(KEY_CHARGED_TARGET_UUID);
        data.m_128473_(KEY_CHARGED_TARGET_X);
        data.m_128473_(KEY_CHARGED_TARGET_Y);
        data.m_128473_(KEY_CHARGED_TARGET_Z);
    }

    /**
     * Accepts living, alive, pickable, non-spectator entities other than the owner and other
     * roots. Players are accepted only when registered as an attack target for this owner. A null
     * candidate fails the instanceof check.
     */
    private static boolean isTargetCandidate(Level level, Entity owner, Entity candidate) {
        if (!(candidate instanceof LivingEntity)
                || candidate == owner
                || !candidate.m_6084_()
                || !candidate.m_6087_()
                || candidate.m_5833_()
                || isRootEntity(candidate)) {
            return false;
        }
        return !(candidate instanceof Player)
                || AttackTargetSelectionRestrictionService.hasRegisteredAttackTarget(level, owner, candidate);
    }

    /**
     * Merges owned roots near the target with those near the owner, without duplicates, sorts them
     * by distance to the target and keeps at most maxCount.
     */
    private static List<Entity> findOwnedRootsClosestTo(Level level, Entity owner, Vec3 target,
                                                        double radius, int maxCount) {
        List<Entity> roots = findOwnedRoots(level, owner, target, radius);
        for (Entity root : findOwnedRoots(level, owner, owner.m_20182_(), radius)) {
            if (!roots.contains(root)) {
                roots.add(root);
            }
        }
        roots.sort(Comparator.comparingDouble(root -> root.m_20238_(target)));
        if (roots.size() <= maxCount) {
            return roots;
        }
        return new ArrayList<>(roots.subList(0, maxCount));
    }

    /**
     * Box search around center excluding the owner itself; only roots whose stored owner UUID
     * equals the owner's are kept. Returns an empty list for a null level or owner, or an owner
     * without UUID.
     */
    private static List<Entity> findOwnedRoots(Level level, Entity owner, Vec3 center, double radius) {
        List<Entity> roots = new ArrayList<>();
        if (level == null || owner == null) {
            return roots;
        }
        String ownerUuid = owner.m_20149_();
        if (ownerUuid == null || ownerUuid.isEmpty()) {
            return roots;
        }
        AABB area = new AABB(center, center).m_82400_(radius);
        for (Entity candidate : level.m_6249_(owner, area, HanamiRootGrowthService::isRootEntity)) {
            if (ownerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(candidate))) {
                roots.add(candidate);
            }
        }
        return roots;
    }

    /**
     * Exhaustive cube scan that returns the top center of the nearest anchor-type block, or null
     * when none is found. On equal distances the first block in scan order is kept.
     */
    @Nullable
    private static Vec3 findClosestPlantAnchor(Level level, Vec3 target, double radius) {
        int r = Mth.m_14165_(radius);
        BlockPos center = BlockPos.m_274446_(target);
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            BlockState state = level.m_8055_(pos);
            if (!isRootAnchorBlock(state)) {
                continue;
            }
            Vec3 anchor = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
            double distance = anchor.m_82557_(target);
            if (distance < bestDistance) {
                best = anchor;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * An anchor-type block is any block the absorption rules count as an absorbable overworld land
     * plant.
     */
    private static boolean isRootAnchorBlock(BlockState state) {
        return HanamiPlantAbsorptionRules.isAbsorbableOverworldLandPlant(state);
    }

    /**
     * Scans down from the point's block height and returns the point lifted to the top of the
     * first non-air block below it. Example: from y 70.4 with ground whose top is at 64, it
     * returns y 64. It returns the point unchanged when only air lies below.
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

    /**
     * A point already inside a non-air block is kept as it is; only points in air are dropped to
     * the ground.
     */
    private static Vec3 groundAdjustedTarget(Level level, Vec3 target) {
        BlockPos pos = BlockPos.m_274446_(target);
        if (!level.m_8055_(pos).m_60795_()) {
            return target;
        }
        return findNearestGround(level, target);
    }

    /**
     * Chains and anchors start from 45% of the root's height above its base.
     */
    private static Vec3 rootEmergencePosition(Entity root) {
        return root.m_20182_().m_82520_(0.0, root.m_20206_() * 0.45, 0.0);
    }

    // Keeps the desired direction if it is within maxDegrees of the previous one, otherwise bends only partway.
    private static Vec3 limitTurn(Vec3 previous, Vec3 desired, double maxDegrees) {
        // Each input falls back on the other, so a zero previous direction simply yields the
        // desired one.
        Vec3 safePrevious = safeDirection(previous, desired);
        Vec3 safeDesired = safeDirection(desired, safePrevious);
        if (isChainTurnWithinLimit(safePrevious, safeDesired, maxDegrees)) {
            return safeDesired;
        }
        // The mix cos·previous + sin·desired bends exactly maxDegrees only when desired is at 90°.
        // Example: a 90° request bends 15°, while a 30° request bends only about 6.2°.
        double maxRadians = Math.toRadians(maxDegrees);
        return safeDirection(safePrevious.m_82490_(Math.cos(maxRadians))
                        .m_82549_(safeDesired.m_82490_(Math.sin(maxRadians))),
                safeDesired);
    }

    /**
     * With a block anchor's upward normal, a fan root aimed horizontally at the target starts
     * tilted 15° from vertical.
     */
    static Vec3 limitInitialNormalRootDirection(Vec3 anchorNormal, Vec3 desired) {
        return limitTurn(anchorNormal, desired, MAX_CHAIN_TURN_DEGREES);
    }

    /**
     * Normalizes direction. If its squared length is 1e-6 or less, it uses the normalized
     * fallback, and if that is also near zero it returns +Z.
     */
    private static Vec3 safeDirection(Vec3 direction, Vec3 fallback) {
        if (direction.m_82556_() > 1.0E-6) {
            return direction.m_82541_();
        }
        if (fallback.m_82556_() > 1.0E-6) {
            return fallback.m_82541_();
        }
        return new Vec3(0.0, 0.0, 1.0);
    }

    /**
     * Yaw is atan2(z, x) in degrees minus 90, so +Z gives yaw 0 and +X gives -90. Pitch is the
     * negative arcsine of y, so straight up gives -90.
     */
    private static Rotation rotationFromDirection(Vec3 direction) {
        Vec3 normalized = safeDirection(direction, new Vec3(0.0, 0.0, 1.0));
        float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 180.0 / Math.PI - 90.0);
        float pitch = (float) (-Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0, 1.0)) * 180.0 / Math.PI);
        return new Rotation(yaw, pitch);
    }

    /**
     * Normal lanes step a fixed 1.75 blocks. Other kinds step 2.5 × (1 + 0.2 × charge), with
     * negative charge treated as 0.
     */
    private static double rootStepDistance(RootKind kind, double charge) {
        return kind == RootKind.NORMAL ? 1.75 : 2.5 * (1.0 + Math.max(charge, 0.0) * 0.2);
    }

    /**
     * The owner's cnt1 value is the root index that chain and lane continuation require to rise
     * between spawns.
     */
    private static double rootIndex(Entity owner) {
        return owner.getPersistentData().m_128459_("cnt1");
    }

    /**
     * Creates a fresh entity of the template's type for an extra fan lane or burst slot. It copies
     * owner, cnt6, the no-AI flag, active effects and the size base value. Position and rotation
     * are left to adjustDirectedRoot. Returns null when the type cannot create an entity.
     */
    @Nullable
    private static Entity createRootFromTemplate(ServerLevel level, Entity owner, Entity template) {
        Entity root = template.m_6095_().m_20615_(level);
        if (root == null) {
            return null;
        }
        SetRangedAmmoProcedure.execute(owner, root);
        JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(root, owner);
        root.getPersistentData().m_128347_("cnt6", template.getPersistentData().m_128459_("cnt6"));
        if (template instanceof Mob templateMob && root instanceof Mob rootMob) {
            rootMob.m_21557_(templateMob.m_21525_());
        }
        if (template instanceof LivingEntity templateLiving && root instanceof LivingEntity rootLiving) {
            for (MobEffectInstance effect : templateLiving.m_21220_()) {
                // Each effect is wrapped in a new instance, so the copy and the template do not
                // share effect objects.
                rootLiving.m_7292_(new MobEffectInstance(effect));
            }
            copyTemplateRootSize(templateLiving, rootLiving);
        }
        return root;
    }

    /**
     * Copies only the size attribute's base value, and only when both entities have that
     * attribute; modifiers are not copied.
     */
    private static void copyTemplateRootSize(LivingEntity template, LivingEntity root) {
        Attribute sizeAttribute = JujutsucraftModAttributes.SIZE.get();
        if (!template.m_21204_().m_22171_(sizeAttribute) || !root.m_21204_().m_22171_(sizeAttribute)) {
            return;
        }
        AttributeInstance templateSize = template.m_21051_(sizeAttribute);
        AttributeInstance rootSize = root.m_21051_(sizeAttribute);
        if (templateSize != null && rootSize != null) {
            rootSize.m_22100_(templateSize.m_22115_());
        }
    }

    private static void tagRootChain(Entity root, int skill, RootKind kind, String chainId) {
        CompoundTag data = root.getPersistentData();
        data.m_128359_(KEY_ROOT_CHAIN_ID, chainId);
        data.m_128405_(KEY_ROOT_CHAIN_SKILL, skill);
        // The kind is stored by ordinal, so the order of RootKind constants is part of the saved
        // data.
        data.m_128405_(KEY_ROOT_CHAIN_KIND, kind.ordinal());
    }

    private static void tagRootNormalLane(Entity root, int lane) {
        root.getPersistentData().m_128405_(KEY_ROOT_NORMAL_LANE, lane);
    }

    private static void tagRootAnchor(Entity root, @Nullable String anchorRootUuid) {
        CompoundTag data = root.getPersistentData();
        if (anchorRootUuid == null || anchorRootUuid.isBlank()) {
            data.m_128473_(KEY_ROOT_ANCHOR_UUID);
        } else {
            data.m_128359_(KEY_ROOT_ANCHOR_UUID, anchorRootUuid);
        }
    }

    /**
     * Builds owner UUID, skill, kind ordinal, owner tick and rounded index joined by colons.
     * Example: skill 1405, kind ordinal 3, tick 200 and index 2.0 give "<uuid>:1405:3:200:2".
     */
    private static String createChainId(Entity owner, int skill, RootKind kind, double index) {
        String ownerUuid = owner.m_20149_();
        return ownerUuid + ":" + skill + ":" + kind.ordinal() + ":"
                + owner.f_19797_ + ":" + Math.round(index);
    }

    /**
     * Like createChainId but marked normalFan and ending in the lane number, so the three lanes of
     * one fan get distinct ids.
     */
    private static String createNormalFanChainId(Entity owner, int skill, double index, int lane) {
        String ownerUuid = owner.m_20149_();
        return ownerUuid + ":" + skill + ":normalFan:"
                + owner.f_19797_ + ":" + Math.round(index) + ":" + lane;
    }

    /**
     * Like the fan id but marked chargedBurst and ending in the slot number.
     */
    private static String createChargedBurstChainId(Entity owner, int skill, double index, int slot) {
        String ownerUuid = owner.m_20149_();
        return ownerUuid + ":" + skill + ":chargedBurst:"
                + owner.f_19797_ + ":" + Math.round(index) + ":" + slot;
    }

    /**
     * Writes 0 to the owner's "skill" value and drops the captured target and single-chain state,
     * so the next charged root starts without any earlier state.
     */
    private static void finishChargedRootBurst(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        data.m_128347_("skill", 0.0);
        clearChargedRootTarget(data);
        clearChainState(data);
    }

    private static void clearChainState(CompoundTag data) {
        data.m_128473_(KEY_CHAIN_ACTIVE);
        data.m_128473_(KEY_CHAIN_ID);
        data.m_128473_(KEY_CHAIN_SKILL);
        data.m_128473_(KEY_CHAIN_KIND);
        data.m_128473_(KEY_CHAIN_INDEX);
        data.m_128473_(KEY_CHAIN_OWNER_TICK);
        data.m_128473_(KEY_CHAIN_PREV_X);
        data.m_128473_(KEY_CHAIN_PREV_Y);
        data.m_128473_(KEY_CHAIN_PREV_Z);
        data.m_128473_(KEY_CHAIN_DIR_X);
        data.m_128473_(KEY_CHAIN_DIR_Y);
        data.m_128473_(KEY_CHAIN_DIR_Z);
        data.m_128473_(KEY_CHAIN_ANCHOR_UUID);
    }

    /**
     * True when at least one lane can continue. In that case the whole fan is treated as
     * continuing, and lanes that cannot continue are skipped.
     */
    private static boolean hasContinuingNormalFanState(CompoundTag data, int skill, double index,
                                                       int ownerTick) {
        for (int lane = 0; lane < NORMAL_ROOT_LANE_COUNT; lane++) {
            if (isContinuingNormalLaneState(data, skill, index, ownerTick, lane)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A lane continues only when it is active and has emerged, belongs to the same skill and has a
     * lower index than now. Its last update must also lie 0 to 10 owner ticks back, counted from
     * emergence when markDelayedRootEmerged refreshed it.
     */
    private static boolean isContinuingNormalLaneState(CompoundTag data, int skill, double index,
                                                       int ownerTick, int lane) {
        return data.m_128471_(normalLaneKey(lane, KEY_LANE_ACTIVE))
                && data.m_128471_(normalLaneKey(lane, KEY_LANE_EMERGED))
                && data.m_128451_(normalLaneKey(lane, KEY_LANE_SKILL)) == skill
                && index > data.m_128459_(normalLaneKey(lane, KEY_LANE_INDEX))
                && ownerTick >= data.m_128451_(normalLaneKey(lane, KEY_LANE_OWNER_TICK))
                && ownerTick - data.m_128451_(normalLaneKey(lane, KEY_LANE_OWNER_TICK)) <= 10;
    }

    private static boolean hasPendingNormalFanEmergence(CompoundTag data, int skill, double index,
            int ownerTick) {
        for (int lane = 0; lane < NORMAL_ROOT_LANE_COUNT; lane++) {
            if (isPendingNormalLaneEmergence(data, skill, index, ownerTick, lane)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of the continuation test for lanes that have not emerged yet, with a 20-tick window
     * counted from when the lane was stored.
     */
    private static boolean isPendingNormalLaneEmergence(CompoundTag data, int skill, double index,
            int ownerTick, int lane) {
        int laneOwnerTick = data.m_128451_(normalLaneKey(lane, KEY_LANE_OWNER_TICK));
        return data.m_128471_(normalLaneKey(lane, KEY_LANE_ACTIVE))
                && !data.m_128471_(normalLaneKey(lane, KEY_LANE_EMERGED))
                && data.m_128451_(normalLaneKey(lane, KEY_LANE_SKILL)) == skill
                && index > data.m_128459_(normalLaneKey(lane, KEY_LANE_INDEX))
                && ownerTick >= laneOwnerTick
                && ownerTick - laneOwnerTick <= NORMAL_ROOT_INITIAL_EMERGENCE_MAX_WAIT_TICKS;
    }

    // Rewinds the owner's root counter to the lowest index still waiting to emerge.
    private static void holdPendingNormalFanContinuation(CompoundTag data) {
        // Double.MAX_VALUE is a sentinel for "no pending lane", in which case cnt1 is left
        // unchanged.
        double heldIndex = Double.MAX_VALUE;
        for (int lane = 0; lane < NORMAL_ROOT_LANE_COUNT; lane++) {
            if (!data.m_128471_(normalLaneKey(lane, KEY_LANE_ACTIVE))
                    || data.m_128471_(normalLaneKey(lane, KEY_LANE_EMERGED))) {
                continue;
            }
            heldIndex = Math.min(heldIndex, data.m_128459_(normalLaneKey(lane, KEY_LANE_INDEX)));
        }
        // Example: three pending lanes stored at index 1 with cnt1 now 2 set cnt1 back to 1. The
        // held spawns then do not let the index run ahead of the sunk lanes.
        if (heldIndex != Double.MAX_VALUE) {
            data.m_128347_("cnt1", heldIndex);
        }
    }

    /**
     * Stores one lane's next source, direction, chain id, index, tick and emerged flag. The anchor
     * key is removed when there is no anchor UUID, so an old anchor cannot carry over.
     */
    private static void storeNormalLaneState(CompoundTag data, int skill, int lane, double index,
                                             int ownerTick, Vec3 nextSource, Vec3 direction,
                                             String chainId, @Nullable String anchorRootUuid,
                                             boolean emerged) {
        data.m_128379_(normalLaneKey(lane, KEY_LANE_ACTIVE), true);
        data.m_128379_(normalLaneKey(lane, KEY_LANE_EMERGED), emerged);
        data.m_128359_(normalLaneKey(lane, KEY_LANE_CHAIN_ID), chainId);
        data.m_128405_(normalLaneKey(lane, KEY_LANE_SKILL), skill);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_INDEX), index);
        data.m_128405_(normalLaneKey(lane, KEY_LANE_OWNER_TICK), ownerTick);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_PREV_X), nextSource.f_82479_);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_PREV_Y), nextSource.f_82480_);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_PREV_Z), nextSource.f_82481_);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_DIR_X), direction.f_82479_);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_DIR_Y), direction.f_82480_);
        data.m_128347_(normalLaneKey(lane, KEY_LANE_DIR_Z), direction.f_82481_);
        if (anchorRootUuid == null || anchorRootUuid.isBlank()) {
            data.m_128473_(normalLaneKey(lane, KEY_LANE_ANCHOR_UUID));
        } else {
            data.m_128359_(normalLaneKey(lane, KEY_LANE_ANCHOR_UUID), anchorRootUuid);
        }
    }

    /**
     * Removes every lane key, including the emerged flag, for all three lanes.
     */
    private static void clearNormalLaneStates(CompoundTag data) {
        for (int lane = 0; lane < NORMAL_ROOT_LANE_COUNT; lane++) {
            data.m_128473_(normalLaneKey(lane, KEY_LANE_ACTIVE));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_CHAIN_ID));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_SKILL));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_INDEX));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_OWNER_TICK));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_PREV_X));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_PREV_Y));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_PREV_Z));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_DIR_X));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_DIR_Y));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_DIR_Z));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_ANCHOR_UUID));
            data.m_128473_(normalLaneKey(lane, KEY_LANE_EMERGED));
        }
    }

    private static String normalLaneKey(int lane, String suffix) {
        return KEY_NORMAL_CHAIN_PREFIX + lane + "." + suffix;
    }

    /**
     * Stores the single chain's next source and direction under the given skill, kind ordinal,
     * index and tick. The anchor key is removed when there is no anchor UUID.
     */
    private static void storeChainState(CompoundTag data, int skill, RootKind kind, double index,
                                        int ownerTick, Vec3 nextSource, Vec3 direction,
                                        String chainId, @Nullable String anchorRootUuid) {
        data.m_128379_(KEY_CHAIN_ACTIVE, true);
        data.m_128359_(KEY_CHAIN_ID, chainId);
        data.m_128405_(KEY_CHAIN_SKILL, skill);
        data.m_128405_(KEY_CHAIN_KIND, kind.ordinal());
        data.m_128347_(KEY_CHAIN_INDEX, index);
        data.m_128405_(KEY_CHAIN_OWNER_TICK, ownerTick);
        data.m_128347_(KEY_CHAIN_PREV_X, nextSource.f_82479_);
        data.m_128347_(KEY_CHAIN_PREV_Y, nextSource.f_82480_);
        data.m_128347_(KEY_CHAIN_PREV_Z, nextSource.f_82481_);
        data.m_128347_(KEY_CHAIN_DIR_X, direction.f_82479_);
        data.m_128347_(KEY_CHAIN_DIR_Y, direction.f_82480_);
        data.m_128347_(KEY_CHAIN_DIR_Z, direction.f_82481_);
        if (anchorRootUuid == null || anchorRootUuid.isBlank()) {
            data.m_128473_(KEY_CHAIN_ANCHOR_UUID);
        } else {
            data.m_128359_(KEY_CHAIN_ANCHOR_UUID, anchorRootUuid);
        }
    }

    /**
     * Ordinals are written into NBT by tagRootChain and storeChainState, so reordering these
     * constants changes how saved roots and chain state are read.
     */
    public enum RootKind {
        NORMAL,
        CHARGED,
        GIANT,
        FLOWER
    }

    @FunctionalInterface
    public interface AddFreshEntityOperation {
        boolean call(Entity entity);
    }

    /**
     * Aim point, plus the entity it came from when an entity was hit rather than a block.
     */
    private record RootTarget(Vec3 position, @Nullable Entity entity) {
    }

    private record DirectedRootSpawnScope(Vec3 position, Vec3 target, double charge, boolean flowerRoot) {
    }

    /**
     * Lower priority wins exact distance ties: 0 for plant blocks, 1 for owned roots.
     */
    private record RootSourceCandidate(Vec3 position, int priority, @Nullable String anchorRootUuid) {
    }

    /**
     * An anchor is either a block, with an upward normal, priority 0 and a block position, or an
     * owned root, with its stored direction, priority 1 and its UUID.
     */
    private record RootAnchor(Vec3 position, Vec3 normal, int priority, @Nullable BlockPos blockPos, @Nullable String anchorRootUuid) {
        static RootAnchor block(Vec3 position, BlockPos blockPos) {
            return new RootAnchor(position, ROOT_BLOCK_SURFACE_NORMAL, 0, blockPos, null);
        }

        static RootAnchor root(Vec3 position, String rootUuid, Vec3 normal) {
            return new RootAnchor(position, normal, 1, null, rootUuid);
        }

        /**
         * Identity used to stop one anchor from serving two ideals: the packed block position for
         * blocks, the UUID for roots.
         */
        String identityKey() {
            if (blockPos != null) {
                return "block:" + blockPos.m_121878_();
            }
            return "root:" + anchorRootUuid;
        }

    }

    /**
     * Start point and unit growth direction for one root, with its chain id and optional anchor
     * root UUID.
     */
    private record RootPlacement(Vec3 position, Vec3 direction, String chainId,
                                 @Nullable String anchorRootUuid) {
    }

    private record Rotation(float yaw, float pitch) {
    }

    /**
     * Remembers whether a double key existed, so restore can remove a key that was absent instead
     * of writing the 0 that reading it returned.
     */
    private record SavedDouble(boolean present, double value) {
        static SavedDouble capture(CompoundTag data, String key) {
            return new SavedDouble(data.m_128441_(key), data.m_128459_(key));
        }

        void restore(CompoundTag data, String key) {
            if (present) {
                data.m_128347_(key, value);
            } else {
                data.m_128473_(key);
            }
        }
    }

    /**
     * Boolean counterpart of SavedDouble, used for PRESS_Z.
     */
    private record SavedBoolean(boolean present, boolean value) {
        static SavedBoolean capture(CompoundTag data, String key) {
            return new SavedBoolean(data.m_128441_(key), data.m_128471_(key));
        }

        void restore(CompoundTag data, String key) {
            if (present) {
                data.m_128379_(key, value);
            } else {
                data.m_128473_(key);
            }
        }
    }
}
