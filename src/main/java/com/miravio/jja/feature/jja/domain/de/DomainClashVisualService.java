/*
 * Repaints barrier blocks wherever two or more active domains in a server level overlap, splitting
 * those blocks among the casters in proportion to each domain's power. Either the per-entity tick
 * or the failed-clash trigger starts a pass, which runs at most once every ten game ticks per
 * dimension. A pass prunes stale per-owner records and collects the qualifying owners. It groups
 * owners whose influence spheres chain together and, for each group of two or more, apportions
 * block quotas by power. It then lays out one visual center per caster on a ring around the clash
 * center, assigns blocks greedily by distance and places changed blocks nearest first. Static maps
 * keyed by dimension and owner UUID carry state between passes: the last processed tick, caster
 * anchors frozen per group, failed-trigger ticks, open-barrier floor block names and short-lived
 * power samples.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModBlocks;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class DomainClashVisualService {
    /**
     * A tag key is rebuilt from this id on every block check; blocks carrying it are the only ones
     * a pass may repaint.
     */
    private static final ResourceLocation BARRIER_TAG_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");
    /**
     * Minimum game-tick gap between two passes in the same dimension.
     */
    private static final int UPDATE_INTERVAL_TICKS = 10;
    private static final double FULL_CIRCLE_RADIANS = Math.PI * 2.0D;
    /**
     * Two caster bearings closer than this, after wrapping, count as the same direction in the
     * ring layout.
     */
    private static final double SAME_ANGLE_EPSILON = 1.0E-6D;
    /**
     * Holds the game time of the last pass per dimension. A missing entry reads as Long.MIN_VALUE,
     * which means a pass has never run there.
     */
    private static final Map<ResourceKey<Level>, Long> LAST_PROCESSED_LEVEL_TICK = new HashMap<>();
    /**
     * Caster positions captured the first time a group is seen, keyed by dimension plus the sorted
     * member UUIDs. Later passes reuse them, so the ring layout stays put while casters move. An
     * entry is dropped once its exact group is no longer active.
     */
    private static final Map<ClashGroupKey, Map<UUID, Vec3>> CLASH_CASTER_ANCHORS = new HashMap<>();
    /**
     * Game time of the last failed-clash trigger that ran a pass for each owner, so repeated calls
     * in one tick start only one. Entries older than the 40-tick TTL are pruned.
     */
    private static final Map<OwnerLevelKey, Long> FAILED_CLASH_TRIGGER_TICKS = new HashMap<>();
    /**
     * Floor block state name recorded for open-barrier owners. An open owner without an entry is
     * left out of every pass, because resolveDomainBlocks returns null for it.
     */
    private static final Map<OwnerLevelKey, String> OPEN_CLASH_FLOOR_BLOCKS = new HashMap<>();
    /**
     * Refresh tick for each floor name above. Pruning reads only this map to decide expiry, so
     * both maps must be written together.
     */
    private static final Map<OwnerLevelKey, Long> OPEN_CLASH_FLOOR_BLOCK_TICKS = new HashMap<>();
    /**
     * Power pushed in by recordClashDomainPower. A sample is used only during the same game tick
     * it was recorded; otherwise the power is recomputed.
     */
    private static final Map<OwnerLevelKey, DomainPowerSample> DOMAIN_POWER_SAMPLES = new HashMap<>();
    private static final long OPEN_CLASH_FLOOR_BLOCK_TTL_TICKS = 40L;
    private static final long DOMAIN_POWER_SAMPLE_TTL_TICKS = 10L;

    private DomainClashVisualService() {
    }

    /**
     * Any qualifying domain owner's tick drives a whole-level pass, so the per-dimension throttle
     * keeps many owners from each triggering one.
     */
    public static void tick(@Nullable Entity trigger) {
        if (!isActiveDomainVisualTrigger(trigger) || !(trigger.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        processLevelIfDue(level);
    }

    /**
     * Returns true for any living entity that has the domain expansion effect, the "Failed" flag
     * set and "Cover" unset, even when it is not in a ServerLevel. For server levels it first
     * refreshes the open-barrier floor name. It then requests a pass at most once per owner per
     * game tick, and that request is still subject to the level throttle.
     */
    public static boolean handleFailedClashRepaintTrigger(@Nullable Entity entity, @Nullable String blockName) {
        if (!isFailedClashRepaintCandidate(entity)) {
            return false;
        }

        if (entity.m_9236_() instanceof ServerLevel level) {
            // The cast holds because the candidate check above already required a LivingEntity.
            LivingEntity owner = (LivingEntity) entity;
            // The floor name is recorded before the same-tick check, so every call refreshes its
            // 40-tick lifetime.
            recordOpenClashFloorBlock(level, owner, blockName);
            OwnerLevelKey ownerKey = ownerLevelKey(level, owner);
            long gameTime = level.m_46467_();
            long lastTriggerTick = FAILED_CLASH_TRIGGER_TICKS.getOrDefault(ownerKey, Long.MIN_VALUE);
            if (lastTriggerTick != gameTime) {
                FAILED_CLASH_TRIGGER_TICKS.put(ownerKey, gameTime);
                processLevelIfDue(level);
            }
        }
        return true;
    }

    /**
     * Non-living entities, non-server levels and NaN or infinite powers are ignored. A stored
     * sample overrides the computed power only for passes in the same game tick.
     */
    public static void recordClashDomainPower(@Nullable Entity entity, double domainPower) {
        if (!(entity instanceof LivingEntity owner) || !(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!Double.isFinite(domainPower)) {
            return;
        }

        DOMAIN_POWER_SAMPLES.put(ownerLevelKey(level, owner), new DomainPowerSample(domainPower, level.m_46467_()));
    }

    /**
     * Clears this entity's floor names, trigger ticks and power samples in every dimension. Caster
     * anchors are keyed by group, not by owner, so they are left to processLevel.
     */
    public static void clearRecordedFailedClashRepaintBlock(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }

        UUID ownerId = entity.m_20148_();
        OPEN_CLASH_FLOOR_BLOCKS.keySet().removeIf(key -> key.ownerId().equals(ownerId));
        OPEN_CLASH_FLOOR_BLOCK_TICKS.keySet().removeIf(key -> key.ownerId().equals(ownerId));
        FAILED_CLASH_TRIGGER_TICKS.keySet().removeIf(key -> key.ownerId().equals(ownerId));
        DOMAIN_POWER_SAMPLES.keySet().removeIf(key -> key.ownerId().equals(ownerId));
    }

    /**
     * Reads the persistent boolean flags "Failed" and "Cover" straight from the entity's NBT data.
     */
    private static boolean isFailedClashRepaintCandidate(@Nullable Entity entity) {
        return entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
                && entity.getPersistentData().m_128471_("Failed")
                && !entity.getPersistentData().m_128471_("Cover");
    }

    /**
     * Uses the same owner and mirror tests as collectActiveOwners, so only an entity that could
     * itself join a clash starts a pass.
     */
    private static boolean isActiveDomainVisualTrigger(@Nullable Entity entity) {
        return entity instanceof LivingEntity living
                && DomainOverlapSureHitService.isActiveDomainOwner(living)
                && entity.m_9236_() instanceof ServerLevel level
                && !shouldSkipExteriorMirror(living, level);
    }

    /**
     * Only owners with an active open barrier are recorded. Blank or air names are ignored, so an
     * earlier valid name stays until it expires.
     */
    private static void recordOpenClashFloorBlock(ServerLevel level, LivingEntity owner, @Nullable String blockName) {
        if (!DomainExpansionRadiusRuntime.isOpenBarrierActive(owner)) {
            return;
        }

        String normalized = DomainBarrierCleanup.normalizeBlockStateName(blockName);
        if ("minecraft:air".equals(normalized) || normalized.isBlank()) {
            return;
        }

        OwnerLevelKey ownerKey = ownerLevelKey(level, owner);
        OPEN_CLASH_FLOOR_BLOCKS.put(ownerKey, normalized);
        OPEN_CLASH_FLOOR_BLOCK_TICKS.put(ownerKey, level.m_46467_());
    }

    /**
     * Skips the pass when the last one ran fewer than ten ticks ago. When game time is below the
     * stored tick, the gameTime >= lastTick test fails and a pass runs at once. For example, with
     * the last pass at 100: time 105 is skipped, 110 runs, and 50 runs.
     */
    private static void processLevelIfDue(ServerLevel level) {
        long gameTime = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        long lastTick = LAST_PROCESSED_LEVEL_TICK.getOrDefault(dimension, Long.MIN_VALUE);
        if (lastTick != Long.MIN_VALUE && gameTime >= lastTick && gameTime - lastTick < UPDATE_INTERVAL_TICKS) {
            return;
        }

        LAST_PROCESSED_LEVEL_TICK.put(dimension, gameTime);
        processLevel(level);
    }

    private static void processLevel(ServerLevel level) {
        long gameTime = level.m_46467_();
        // Pruning runs before owners are collected, so expired floor names and samples cannot feed
        // this pass.
        pruneOpenClashFloorBlocks(gameTime);
        pruneDomainPowerSamples(gameTime);
        pruneFailedClashTriggerTicks(gameTime);
        List<VisualOwner> owners = collectActiveOwners(level);
        if (owners.size() < 2) {
            // With fewer than two owners no clash exists, so every anchor in this dimension is
            // dropped and a later clash captures fresh caster positions.
            CLASH_CASTER_ANCHORS.keySet().removeIf(key -> key.dimension().equals(level.m_46472_()));
            return;
        }

        Set<ClashGroupKey> activeGroups = new HashSet<>();
        for (List<VisualOwner> group : collectClashGroups(owners)) {
            // Owners overlapping no one form single-member groups, and those are left untouched.
            if (group.size() < 2) {
                continue;
            }

            ClashGroupKey groupKey = resolveGroupKey(level.m_46472_(), group);
            activeGroups.add(groupKey);
            applyVisualOwnership(level, groupKey, group);
        }

        // Anchors of groups that dissolved or changed membership are removed. A changed member
        // list gives a new key, so the new group starts with new anchors.
        CLASH_CASTER_ANCHORS.keySet().removeIf(key -> key.dimension().equals(level.m_46472_()) && !activeGroups.contains(key));
    }

    private static List<VisualOwner> collectActiveOwners(ServerLevel level) {
        List<VisualOwner> owners = new ArrayList<>();
        long gameTime = level.m_46467_();
        // Walks every entity in the level. An owner is kept only if it is alive, is an active
        // domain owner, is not skipped as an exterior mirror, has finite power, a known domain
        // center, a positive base radius and resolvable domain blocks.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity living)
                    || !living.m_6084_()
                    || !DomainOverlapSureHitService.isActiveDomainOwner(living)
                    || shouldSkipExteriorMirror(living, level)) {
                continue;
            }

            double power = resolveDomainPower(level, living, gameTime);
            if (!Double.isFinite(power)) {
                continue;
            }

            Vec3 center = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(living);
            if (center == null) {
                continue;
            }

            double configuredRadius = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();
            double baseRadius = DomainExpansionRadiusRuntime.resolveBaseRadius(living, configuredRadius);
            if (baseRadius <= 0.0D) {
                continue;
            }

            // The base radius bounds the block scan and the ring. The possibly different influence
            // radius is used only to decide which domains overlap.
            double barrierRadius = baseRadius;
            boolean openBarrier = DomainExpansionRadiusRuntime.isOpenBarrierActive(living);
            double radius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(openBarrier, baseRadius);
            Vec3 patternAnchor = JjaJujutsucraftRuntimeApi.jjaGetDomainPatternOrigin(living);
            // The domain id is "skill_domain" when that value is positive, otherwise "select".
            double domainId = living.getPersistentData().m_128459_("skill_domain") > 0.0D
                    ? living.getPersistentData().m_128459_("skill_domain")
                    : living.getPersistentData().m_128459_("select");
            DomainBarrierBlockResolver.DomainBlocks blocks = resolveDomainBlocks(living, openBarrier);
            if (blocks == null) {
                continue;
            }

            // The domain center stands in for the pattern anchor when the runtime reports none.
            owners.add(new VisualOwner(
                    living,
                    center,
                    patternAnchor == null ? center : patternAnchor,
                    living.m_20182_(),
                    barrierRadius,
                    radius,
                    power,
                    blocks,
                    domainId,
                    resolveDomainFloorY(living, center),
                    openBarrier
            ));
        }
        return owners;
    }

    /**
     * Splits owners into connected components of the overlap relation using a breadth-first walk,
     * so each owner lands in exactly one group. For example, if A overlaps B and B overlaps C but
     * A misses C, all three form one group. The identity-based visited set compares owners by
     * reference.
     */
    private static List<List<VisualOwner>> collectClashGroups(List<VisualOwner> owners) {
        List<List<VisualOwner>> groups = new ArrayList<>();
        Set<VisualOwner> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        for (VisualOwner start : owners) {
            if (!visited.add(start)) {
                continue;
            }

            List<VisualOwner> group = new ArrayList<>();
            List<VisualOwner> stack = new ArrayList<>();
            stack.add(start);
            // The list is read by index as a queue, and entries are appended while it is being
            // walked.
            for (int i = 0; i < stack.size(); i++) {
                VisualOwner current = stack.get(i);
                group.add(current);
                for (VisualOwner candidate : owners) {
                    if (visited.contains(candidate) || !overlaps(current, candidate)) {
                        continue;
                    }

                    visited.add(candidate);
                    stack.add(candidate);
                }
            }
            groups.add(group);
        }

        return groups;
    }

    /**
     * Two domains overlap when the distance between their centers is at most the sum of their
     * influence radii, compared squared to avoid a square root. For example, radii 10 and 12 with
     * centers 20 apart give 400 <= 484, which counts as an overlap.
     */
    private static boolean overlaps(VisualOwner a, VisualOwner b) {
        double rangeSqr = (a.influenceRadius() + b.influenceRadius()) * (a.influenceRadius() + b.influenceRadius());
        return a.center().m_82557_(b.center()) <= rangeSqr;
    }

    /**
     * Sorting owners by UUID makes owner indexes stable from pass to pass. The powers, quotas,
     * entity ids, anchors and visual centers below are all indexed in that order, and so are the
     * assignment results.
     */
    private static void applyVisualOwnership(ServerLevel level, ClashGroupKey groupKey, List<VisualOwner> owners) {
        List<VisualOwner> orderedOwners = owners.stream()
                .sorted(Comparator.comparing(owner -> owner.entity().m_20148_()))
                .toList();
        List<VisualBlock> blocks = collectVisualBlocks(level, owners);
        if (blocks.isEmpty()) {
            return;
        }

        // Sorting blocks by packed position makes the assignment input order, and so its results,
        // deterministic.
        blocks.sort(Comparator.comparingLong(block -> block.pos().m_121878_()));
        double[] powers = orderedOwners.stream().mapToDouble(VisualOwner::power).toArray();
        // The quotas sum to the number of blocks, so each block can receive an owner.
        int[] quotas = resolveQuotas(powers, blocks.size());
        int[] entityIds = orderedOwners.stream().mapToInt(owner -> owner.entity().m_19879_()).toArray();
        Map<UUID, Vec3> casterAnchors = resolveCasterAnchors(groupKey, orderedOwners);
        // The ring uses the mean barrier radius of the group, and each caster's direction comes
        // from its frozen anchor, falling back to its current position.
        List<Vec3> visualCenters = resolvePositionedVisualCenters(
                orderedOwners.stream().map(VisualOwner::center).toList(),
                orderedOwners.stream().map(owner -> casterAnchors.getOrDefault(owner.entity().m_20148_(), owner.casterPosition())).toList(),
                orderedOwners.stream().mapToDouble(VisualOwner::radius).average().orElse(0.0D)
        );
        List<BlockPos> blockPositions = blocks.stream().map(VisualBlock::pos).toList();
        int[] assignedIndexes = assignBlockOwnerIndexes(blockPositions, visualCenters, quotas, powers, entityIds);

        List<VisualChange> changes = new ArrayList<>();
        for (int blockIndex = 0; blockIndex < assignedIndexes.length; blockIndex++) {
            int ownerIndex = assignedIndexes[blockIndex];
            // A block left unassigned carries -1 and is skipped here.
            if (ownerIndex < 0 || ownerIndex >= orderedOwners.size()) {
                continue;
            }

            VisualBlock block = blocks.get(blockIndex);
            VisualOwner owner = orderedOwners.get(ownerIndex);
            // For an open-barrier owner the block is re-read just before painting, and only
            // barrier-tagged blocks outside the two excluded types are repainted.
            if (owner.openBarrier() && !shouldRepaintOpenClashBarrierBlock(level, block.pos())) {
                continue;
            }
            String desiredBlockName = resolveDesiredBlockName(owner, block);
            if (isInvalidDesiredBlockName(desiredBlockName)) {
                continue;
            }
            // Blocks that already show the desired state are skipped, so a pass whose assignment
            // has not changed places nothing.
            if (isAlreadyDesiredBarrierBlock(level, block.pos(), desiredBlockName)) {
                continue;
            }

            // Distance is measured to the assigned owner's ring center; it orders the placements
            // below.
            changes.add(new VisualChange(
                    block.pos(),
                    desiredBlockName,
                    distanceToVisualCenterSqr(visualCenters.get(ownerIndex), block.pos()),
                    ownerIndex
            ));
        }
        // Blocks nearest their owner's visual center are placed first, with ties broken by packed
        // position, so each side fills outward from its center.
        changes.sort(Comparator
                .comparingDouble(VisualChange::distanceSquared)
                .thenComparingLong(change -> change.pos().m_121878_()));
        for (VisualChange change : changes) {
            DomainBarrierCleanup.placeRepaintBarrierBlock(level, change.pos(), change.blockName());
        }
    }

    /**
     * Treats null, blank or air names (after normalization) as invalid, so a block is never
     * painted away to nothing.
     */
    private static boolean isInvalidDesiredBlockName(@Nullable String desiredBlockName) {
        String normalized = DomainBarrierCleanup.normalizeBlockStateName(desiredBlockName);
        return normalized.isBlank() || "minecraft:air".equals(normalized);
    }

    /**
     * Compares the serialized current state with the desired name after both are normalized, so a
     * difference in formatting alone does not cause a repaint.
     */
    private static boolean isAlreadyDesiredBarrierBlock(ServerLevel level, BlockPos pos, String desiredBlockName) {
        String currentBlockName = DomainBarrierCleanup.serializeBlockState(level.m_8055_(pos));
        return DomainBarrierCleanup.normalizeBlockStateName(currentBlockName)
                .equals(DomainBarrierCleanup.normalizeBlockStateName(desiredBlockName));
    }

    /**
     * Scans a cube of radius plus one block around each center. For example, center x 10.3 with
     * radius 5 gives x from floor(4.3)=4 to ceil(16.3)=17. A block is kept if it is
     * barrier-tagged, is not one of the two excluded barrier types, and its lattice distance is
     * strictly inside the radius. When several owners reach the same block, the smallest distance
     * is kept.
     */
    private static List<VisualBlock> collectVisualBlocks(ServerLevel level, List<VisualOwner> owners) {
        Map<BlockPos, VisualBlock> uniqueBlocks = new HashMap<>();
        for (VisualOwner owner : owners) {
            int minX = (int) Math.floor(owner.center().f_82479_ - owner.radius() - 1.0D);
            int minY = (int) Math.floor(owner.center().f_82480_ - owner.radius() - 1.0D);
            int minZ = (int) Math.floor(owner.center().f_82481_ - owner.radius() - 1.0D);
            int maxX = (int) Math.ceil(owner.center().f_82479_ + owner.radius() + 1.0D);
            int maxY = (int) Math.ceil(owner.center().f_82480_ + owner.radius() + 1.0D);
            int maxZ = (int) Math.ceil(owner.center().f_82481_ + owner.radius() + 1.0D);
            double radiusSqr = owner.radius() * owner.radius();

            for (BlockPos mutablePos : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
                // The iterated position is a reused mutable instance, so an immutable copy is
                // needed before it is used as a map key or stored.
                BlockPos pos = mutablePos.m_7949_();
                BlockState state = level.m_8055_(pos);
                if (!state.m_204336_(BlockTags.create(BARRIER_TAG_ID))
                        || state.m_60713_(JujutsucraftModBlocks.IN_BARRIER.get())
                        || state.m_60713_(JujutsucraftModBlocks.JUJUTSU_BARRIER.get())) {
                    continue;
                }

                double distanceSqr = DomainBarrierLatticeGeometry.distanceSquaredToBarrierLattice(owner.center(), pos);
                if (distanceSqr >= radiusSqr) {
                    continue;
                }

                VisualBlock candidate = new VisualBlock(pos, distanceSqr);
                VisualBlock existing = uniqueBlocks.get(pos);
                if (existing == null || candidate.sourceDistanceSquared() < existing.sourceDistanceSquared()) {
                    uniqueBlocks.put(pos, candidate);
                }
            }
        }
        return new ArrayList<>(uniqueBlocks.values());
    }

    @Nullable
    private static DomainBarrierBlockResolver.DomainBlocks resolveDomainBlocks(LivingEntity owner, boolean openBarrier) {
        // An open barrier paints with its recorded floor block in all three roles. With no
        // recorded name, or an expired one, it returns null and the owner is left out of the pass.
        if (openBarrier) {
            if (!(owner.m_9236_() instanceof ServerLevel level)) {
                return null;
            }

            String floorBlockName = OPEN_CLASH_FLOOR_BLOCKS.get(ownerLevelKey(level, owner));
            if (floorBlockName == null) {
                return null;
            }
            return new DomainBarrierBlockResolver.DomainBlocks(floorBlockName, floorBlockName, floorBlockName);
        }
        return DomainBarrierBlockResolver.resolveDomainBlocks(owner);
    }

    /**
     * When the resolver says to use the interior, the owner counts only in the domain dimension,
     * and here the dimension key is compared by reference.
     */
    private static boolean shouldSkipExteriorMirror(LivingEntity owner, ServerLevel level) {
        return level.m_46472_() != DomainExpansionImmersivePortalsService.DOMAIN_DIMENSION
                && DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner));
    }

    /**
     * A same-tick sample from recordClashDomainPower takes precedence; otherwise the power is
     * computed from the owner's current state.
     */
    private static double resolveDomainPower(ServerLevel level, LivingEntity owner, long gameTime) {
        OwnerLevelKey ownerKey = ownerLevelKey(level, owner);
        DomainPowerSample sample = DOMAIN_POWER_SAMPLES.get(ownerKey);
        if (sample != null && sample.tick() == gameTime) {
            return sample.power();
        }

        return DomainClashStrengthService.resolveCurrentDomainPower(owner);
    }

    /**
     * A floor name expires once its tick is more than 40 ticks behind. The matching tick entry is
     * removed in the same step, keeping the two maps aligned.
     */
    private static void pruneOpenClashFloorBlocks(long gameTime) {
        OPEN_CLASH_FLOOR_BLOCKS.keySet().removeIf(ownerKey -> {
            long lastTick = OPEN_CLASH_FLOOR_BLOCK_TICKS.getOrDefault(ownerKey, Long.MIN_VALUE);
            boolean expired = gameTime - lastTick > OPEN_CLASH_FLOOR_BLOCK_TTL_TICKS;
            if (expired) {
                OPEN_CLASH_FLOOR_BLOCK_TICKS.remove(ownerKey);
            }
            return expired;
        });
    }

    /**
     * Samples older than ten ticks are dropped. They are only ever read in the tick they were
     * written, so this just bounds the map.
     */
    private static void pruneDomainPowerSamples(long gameTime) {
        DOMAIN_POWER_SAMPLES.entrySet().removeIf(entry -> gameTime - entry.getValue().tick() > DOMAIN_POWER_SAMPLE_TTL_TICKS);
    }

    /**
     * Trigger ticks reuse the 40-tick floor-block TTL.
     */
    private static void pruneFailedClashTriggerTicks(long gameTime) {
        FAILED_CLASH_TRIGGER_TICKS.entrySet().removeIf(entry -> gameTime - entry.getValue() > OPEN_CLASH_FLOOR_BLOCK_TTL_TICKS);
    }

    @Nullable
    private static String resolveDesiredBlockName(VisualOwner owner, VisualBlock block) {
        if (owner.openBarrier()) {
            return owner.blocks().floor();
        }

        return DomainBarrierBlockResolver.resolveDesiredBlockName(
                owner.blocks(),
                block.pos(),
                owner.center(),
                owner.patternAnchor(),
                owner.radius(),
                block.sourceDistanceSquared(),
                owner.floorY(),
                owner.domainId(),
                false
        );
    }

    private static boolean shouldRepaintOpenClashBarrierBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return shouldRepaintOpenClashBarrierBlock(
                state.m_204336_(BlockTags.create(BARRIER_TAG_ID)),
                state.m_60713_(JujutsucraftModBlocks.IN_BARRIER.get()),
                state.m_60713_(JujutsucraftModBlocks.JUJUTSU_BARRIER.get())
        );
    }

    /**
     * A pure predicate split out from the level lookup, so it can be checked without a world: only
     * a barrier-tagged block of neither excluded type may be repainted.
     */
    static boolean shouldRepaintOpenClashBarrierBlock(
            boolean barrierTagged,
            boolean excludedInBarrier,
            boolean excludedJujutsuBarrier
    ) {
        return barrierTagged && !excludedInBarrier && !excludedJujutsuBarrier;
    }

    /**
     * Delegates to the strength service with a fixed final multiplier of 1.0.
     */
    static double computeDomainPowerForState(
            int strongerTechniqueAmplifier,
            boolean openBarrier,
            double domainId,
            double maxHealth,
            double currentDamage,
            int currentMaxTime
    ) {
        return DomainClashStrengthService.computeDomainPowerForState(
                strongerTechniqueAmplifier,
                openBarrier,
                domainId,
                maxHealth,
                currentDamage,
                currentMaxTime,
                1.0D
        );
    }

    /**
     * Apportions blocks by largest remainder, treating negative powers as zero. When the total
     * power is not positive, blocks are split evenly. Each owner first gets the floor of its exact
     * share, and the leftover blocks go out by larger fraction, then higher power, then lower
     * index. For example, powers [3, 1] over 10 blocks give exact shares 7.5 and 2.5, floors 7 and
     * 2, and a tie at 0.5 won by the stronger owner, so the result is [8, 2]. No owners gives an
     * empty array, and no blocks gives all zeros.
     */
    static int[] resolveQuotas(double[] powers, int totalBlocks) {
        int[] quotas = new int[powers.length];
        if (powers.length == 0 || totalBlocks <= 0) {
            return quotas;
        }

        double totalPower = 0.0D;
        for (double power : powers) {
            totalPower += Math.max(power, 0.0D);
        }
        double divisor = totalPower > 0.0D ? totalPower : powers.length;

        List<QuotaRemainder> remainders = new ArrayList<>();
        int assigned = 0;
        for (int i = 0; i < powers.length; i++) {
            double ratio = totalPower > 0.0D ? Math.max(powers[i], 0.0D) / divisor : 1.0D / divisor;
            double exact = ratio * totalBlocks;
            int base = (int) Math.floor(exact);
            quotas[i] = base;
            assigned += base;
            remainders.add(new QuotaRemainder(i, exact - base, powers[i]));
        }

        remainders.sort(Comparator
                .comparingDouble(QuotaRemainder::remainder)
                .reversed()
                .thenComparing(Comparator.comparingDouble(QuotaRemainder::power).reversed())
                .thenComparingInt(QuotaRemainder::index));

        // The leftover is below the owner count, so the modulo cursor gives each owner at most one
        // extra block.
        int cursor = 0;
        while (assigned < totalBlocks) {
            quotas[remainders.get(cursor % remainders.size()).index()]++;
            cursor++;
            assigned++;
        }
        return quotas;
    }

    /**
     * Builds every block-owner pair and sorts the pairs by distance to the owner's visual center.
     * Ties go to higher power, then lower entity id, then packed position. Walking that order,
     * each block goes to the first owner that still has quota. For example, with quotas [1, 1] and
     * two blocks both nearest owner 0, the closer block goes to 0 and the other falls to 1. Blocks
     * left over when quotas run short stay -1.
     */
    static int[] assignBlockOwnerIndexes(List<BlockPos> blocks, List<Vec3> ownerCenters, int[] quotas, double[] powers, int[] entityIds) {
        int[] assignments = new int[blocks.size()];
        Arrays.fill(assignments, -1);
        int[] remainingQuotas = quotas.clone();

        // Memory grows with the number of blocks times the number of owners.
        List<AssignmentCandidate> candidates = new ArrayList<>(blocks.size() * ownerCenters.size());
        for (int blockIndex = 0; blockIndex < blocks.size(); blockIndex++) {
            BlockPos pos = blocks.get(blockIndex);
            for (int ownerIndex = 0; ownerIndex < ownerCenters.size(); ownerIndex++) {
                candidates.add(new AssignmentCandidate(
                        blockIndex,
                        ownerIndex,
                        distanceToVisualCenterSqr(ownerCenters.get(ownerIndex), pos),
                        powers[ownerIndex],
                        entityIds[ownerIndex],
                        pos.m_121878_()
                ));
            }
        }

        candidates.sort(Comparator
                .comparingDouble(AssignmentCandidate::distanceSquared)
                .thenComparing(Comparator.comparingDouble(AssignmentCandidate::ownerPower).reversed())
                .thenComparingInt(AssignmentCandidate::entityId)
                .thenComparingLong(AssignmentCandidate::posHash));

        Set<Integer> assignedBlocks = new HashSet<>();
        for (AssignmentCandidate candidate : candidates) {
            if (assignedBlocks.contains(candidate.blockIndex())) {
                continue;
            }
            if (remainingQuotas[candidate.ownerIndex()] <= 0) {
                continue;
            }

            assignments[candidate.blockIndex()] = candidate.ownerIndex();
            remainingQuotas[candidate.ownerIndex()]--;
            assignedBlocks.add(candidate.blockIndex());
            // Stops early once every block has an owner.
            if (assignedBlocks.size() == blocks.size()) {
                break;
            }
        }

        return assignments;
    }

    /**
     * Uses each domain center as its own caster position, so directions come from the centers
     * alone.
     */
    static List<Vec3> resolveFixedVisualCenters(List<Vec3> ownerCenters, double representativeRadius) {
        return resolvePositionedVisualCenters(ownerCenters, ownerCenters, representativeRadius);
    }

    /**
     * The clash center is the mean of the domain centers. The ring radius is the representative
     * radius minus 2, clamped at zero. Each owner's visual center sits on a horizontal circle at
     * the clash center's height, at equal angle steps in layout order starting from the base
     * angle. For example, two owners with radius 12 get a ring of 10 and a step of π, so with base
     * 0 they sit 10 blocks apart on either side along x.
     */
    static List<Vec3> resolvePositionedVisualCenters(List<Vec3> ownerCenters, List<Vec3> casterPositions, double representativeRadius) {
        if (ownerCenters.isEmpty()) {
            return List.of();
        }

        Vec3 clashCenter = resolveAverageCenter(ownerCenters);
        double ringRadius = Math.max(0.0D, representativeRadius - 2.0D);
        DirectionLayout layout = resolveEqualAngleDirectionLayout(clashCenter, casterPositions, ownerCenters);

        List<Vec3> centers = new ArrayList<>(ownerCenters.size());
        for (int i = 0; i < ownerCenters.size(); i++) {
            centers.add(clashCenter);
        }

        double angleStep = FULL_CIRCLE_RADIANS / Math.max(layout.owners().size(), 1);
        for (int orderIndex = 0; orderIndex < layout.owners().size(); orderIndex++) {
            DirectionalOwner owner = layout.owners().get(orderIndex);
            double angle = layout.baseAngle() + angleStep * orderIndex;
            centers.set(owner.ownerIndex(), clashCenter.m_82520_(Math.cos(angle) * ringRadius, 0.0D, Math.sin(angle) * ringRadius));
        }
        return centers;
    }

    /**
     * Finds each caster's horizontal bearing from the clash center and its squared horizontal
     * distance, then sorts by bearing, farther first on ties. If any two cyclic neighbors share a
     * bearing, the layout starts at that pair. Otherwise it tries every rotation, unwraps the
     * angles, fits the base angle as the mean of angle minus step times index, and keeps the
     * rotation with the least squared error (the first one on ties). For example, bearings 0.1,
     * 2.2 and 4.3 with a step of 2.094 give a base near 0.106 and a tiny error.
     */
    private static DirectionLayout resolveEqualAngleDirectionLayout(Vec3 clashCenter, List<Vec3> casterPositions, List<Vec3> ownerCenters) {
        List<DirectionalOwner> owners = new ArrayList<>(ownerCenters.size());
        for (int ownerIndex = 0; ownerIndex < ownerCenters.size(); ownerIndex++) {
            Vec3 casterPos = ownerIndex < casterPositions.size() ? casterPositions.get(ownerIndex) : ownerCenters.get(ownerIndex);
            double dx = casterPos.f_82479_ - clashCenter.f_82479_;
            double dz = casterPos.f_82481_ - clashCenter.f_82481_;
            owners.add(new DirectionalOwner(ownerIndex, Math.atan2(dz, dx), dx * dx + dz * dz));
        }

        owners.sort(Comparator
                .comparingDouble(DirectionalOwner::angle)
                .thenComparing(Comparator.comparingDouble(DirectionalOwner::distanceSquared).reversed()));

        int sameAngleAnchorIndex = resolveSameAngleAnchorIndex(owners);
        if (sameAngleAnchorIndex >= 0) {
            List<DirectionalOwner> anchored = rotateOwners(owners, sameAngleAnchorIndex);
            return new DirectionLayout(anchored, anchored.get(0).angle());
        }

        DirectionLayout best = null;
        double bestError = Double.POSITIVE_INFINITY;
        for (int startIndex = 0; startIndex < owners.size(); startIndex++) {
            List<DirectionalOwner> candidateOwners = rotateOwners(owners, startIndex);
            double[] unwrappedAngles = unwrapAngles(candidateOwners);
            double angleStep = FULL_CIRCLE_RADIANS / Math.max(candidateOwners.size(), 1);
            double baseAngle = 0.0D;
            for (int i = 0; i < candidateOwners.size(); i++) {
                baseAngle += unwrappedAngles[i] - angleStep * i;
            }
            baseAngle /= Math.max(candidateOwners.size(), 1);

            double error = 0.0D;
            for (int i = 0; i < candidateOwners.size(); i++) {
                double deviation = unwrappedAngles[i] - (baseAngle + angleStep * i);
                error += deviation * deviation;
            }

            if (error < bestError) {
                bestError = error;
                best = new DirectionLayout(candidateOwners, baseAngle);
            }
        }

        return best;
    }

    /**
     * Compares each owner with the next one, wrapping the last back to the first. A single owner
     * is compared with itself and matches at index 0, so it always takes the anchored path.
     */
    private static int resolveSameAngleAnchorIndex(List<DirectionalOwner> owners) {
        for (int i = 0; i < owners.size(); i++) {
            DirectionalOwner current = owners.get(i);
            DirectionalOwner next = owners.get((i + 1) % owners.size());
            if (Math.abs(normalizeAngle(current.angle() - next.angle())) <= SAME_ANGLE_EPSILON) {
                return i;
            }
        }
        return -1;
    }

    private static List<DirectionalOwner> rotateOwners(List<DirectionalOwner> owners, int startIndex) {
        List<DirectionalOwner> rotated = new ArrayList<>(owners.size());
        for (int i = 0; i < owners.size(); i++) {
            rotated.add(owners.get((startIndex + i) % owners.size()));
        }
        return rotated;
    }

    /**
     * Adds whole turns to each angle until it is no smaller than the previous one, making the
     * sequence non-decreasing. For example, [2.5, -3.0] becomes [2.5, 3.283].
     */
    private static double[] unwrapAngles(List<DirectionalOwner> owners) {
        double[] unwrapped = new double[owners.size()];
        if (owners.isEmpty()) {
            return unwrapped;
        }

        double previous = owners.get(0).angle();
        unwrapped[0] = previous;
        for (int i = 1; i < owners.size(); i++) {
            double angle = owners.get(i).angle();
            while (angle < previous) {
                angle += FULL_CIRCLE_RADIANS;
            }
            unwrapped[i] = angle;
            previous = angle;
        }
        return unwrapped;
    }

    /**
     * Wraps an angle into (-π, π]. Java's remainder keeps the sign and stays under one full turn,
     * so a single adjustment is enough.
     */
    private static double normalizeAngle(double angle) {
        double normalized = angle % FULL_CIRCLE_RADIANS;
        if (normalized <= -Math.PI) {
            normalized += FULL_CIRCLE_RADIANS;
        } else if (normalized > Math.PI) {
            normalized -= FULL_CIRCLE_RADIANS;
        }
        return normalized;
    }

    /**
     * The divisor of at least one means an empty list yields the origin instead of dividing by
     * zero.
     */
    private static Vec3 resolveAverageCenter(List<Vec3> ownerCenters) {
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (Vec3 center : ownerCenters) {
            x += center.f_82479_;
            y += center.f_82480_;
            z += center.f_82481_;
        }
        double divisor = Math.max(ownerCenters.size(), 1);
        return new Vec3(x / divisor, y / divisor, z / divisor);
    }

    /**
     * The floor sits one block below the stored "y_pos_doma" when that tag exists, otherwise one
     * below the center's y.
     */
    private static double resolveDomainFloorY(LivingEntity owner, Vec3 center) {
        return owner.getPersistentData().m_128441_("y_pos_doma")
                ? owner.getPersistentData().m_128459_("y_pos_doma") - 1.0D
                : center.f_82480_ - 1.0D;
    }

    private static OwnerLevelKey ownerLevelKey(ServerLevel level, LivingEntity owner) {
        return new OwnerLevelKey(level.m_46472_(), owner.m_20148_());
    }

    /**
     * UUIDs are sorted so the same members always produce the same key, whatever order the
     * entities were found in.
     */
    private static ClashGroupKey resolveGroupKey(ResourceKey<Level> dimension, List<VisualOwner> owners) {
        return new ClashGroupKey(dimension, owners.stream()
                .map(owner -> owner.entity().m_20148_())
                .sorted()
                .toList());
    }

    /**
     * Anchors are captured from current caster positions only when the group key is first seen,
     * and they persist until processLevel removes the key.
     */
    private static Map<UUID, Vec3> resolveCasterAnchors(ClashGroupKey groupKey, List<VisualOwner> orderedOwners) {
        return CLASH_CASTER_ANCHORS.computeIfAbsent(groupKey, ignored -> {
            Map<UUID, Vec3> anchors = new HashMap<>();
            for (VisualOwner owner : orderedOwners) {
                anchors.put(owner.entity().m_20148_(), owner.casterPosition());
            }
            return anchors;
        });
    }

    /**
     * Measures to the block's center by adding half a block on each axis.
     */
    private static double distanceToVisualCenterSqr(Vec3 center, BlockPos pos) {
        double dx = pos.m_123341_() + 0.5D - center.f_82479_;
        double dy = pos.m_123342_() + 0.5D - center.f_82480_;
        double dz = pos.m_123343_() + 0.5D - center.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The radius is the base barrier radius used for scanning and the ring. The influence radius
     * is used only for overlap grouping.
     */
    private record VisualOwner(
            LivingEntity entity,
            Vec3 center,
            Vec3 patternAnchor,
            Vec3 casterPosition,
            double radius,
            double influenceRadius,
            double power,
            DomainBarrierBlockResolver.DomainBlocks blocks,
            double domainId,
            double floorY,
            boolean openBarrier
    ) {
    }

    /**
     * The distance is the smallest lattice distance among all owners that reached the block, not
     * necessarily that of the owner it is later assigned to.
     */
    private record VisualBlock(BlockPos pos, double sourceDistanceSquared) {
    }

    private record QuotaRemainder(int index, double remainder, double power) {
    }

    private record ClashGroupKey(ResourceKey<Level> dimension, List<UUID> ownerIds) {
    }

    private record OwnerLevelKey(ResourceKey<Level> dimension, UUID ownerId) {
    }

    private record DomainPowerSample(double power, long tick) {
    }

    private record DirectionalOwner(int ownerIndex, double angle, double distanceSquared) {
    }

    private record DirectionLayout(List<DirectionalOwner> owners, double baseAngle) {
    }

    /**
     * posHash is the packed long form of the block position and serves as the final tie-break.
     */
    private record AssignmentCandidate(int blockIndex, int ownerIndex, double distanceSquared, double ownerPower, int entityId, long posHash) {
    }

    /**
     * The order of placement comes from the distance and position fields; the owner index is only
     * carried along.
     */
    private record VisualChange(BlockPos pos, String blockName, double distanceSquared, int ownerIndex) {
    }
}
