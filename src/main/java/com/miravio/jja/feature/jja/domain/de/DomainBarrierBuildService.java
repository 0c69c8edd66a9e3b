/*
 * Grows a closed domain barrier one shell per call on the server, driven by counters and positions
 * stored in the caster entity's persistent data. An entry point first turns that data into a
 * BuildInput. resolveBuildPlan then supplies a list of cells relative to the rounded center,
 * reusing a single static cached plan when the layout and progress match. For each cell, the block
 * resolver chooses a block name, which is looked up through a static state cache and placed. Cells
 * flagged for lifting are gathered into a LiftRegion, so the entities inside are queried once per
 * call and moved onto the floor. Each call ends by writing counters for that call into the
 * caster's data.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DomainBarrierBuildService {
    /**
     * Keys under which recordMetrics writes this call's counters into the caster's persistent
     * data; every recording call overwrites all six values.
     */
    private static final String KEY_BUILD_CANDIDATES = "jja_domain_build_candidates";
    private static final String KEY_BUILD_PLACEMENT_ATTEMPTS = "jja_domain_build_placement_attempts";
    private static final String KEY_BUILD_PLACEMENTS = "jja_domain_build_placements";
    private static final String KEY_BUILD_ENTITY_QUERIES = "jja_domain_build_entity_queries";
    private static final String KEY_BUILD_ENTITY_MOVES = "jja_domain_build_entity_moves";
    private static final String KEY_BUILD_PLAN_REUSED = "jja_domain_build_plan_reused";
    /**
     * Static cache shared by all callers, keyed by normalized block state name; an empty Optional
     * records a name that could not be resolved, so it is not looked up again.
     */
    private static final Map<String, Optional<BlockState>> BLOCK_STATE_CACHE = new HashMap<>();
    /**
     * Filled lazily by notLivingTag() on first use.
     */
    @Nullable private static TagKey<EntityType<?>> notLivingTag;
    /**
     * Holds a single plan shared by every caster; a different key replaces it.
     */
    @Nullable private static CachedBuildPlan cachedBuildPlan;

    private DomainBarrierBuildService() {
    }

    /**
     * Rejects anything that is not a server level, and null entities, before any build work.
     */
    public static boolean tryExecute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof ServerLevel level) || entity == null) {
            return false;
        }
        return tryExecuteClosedBarrierBuild(level, x, y, z, entity);
    }

    /**
     * Returns true when this call handled a build step, including the case where the build is
     * already complete, and false when the caster is failed, has a positive close type, or has no
     * radius.
     */
    private static boolean tryExecuteClosedBarrierBuild(ServerLevel level, double x, double y, double z, Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // A failed domain only stops the build when it is not a cover domain.
        boolean failed = data.m_128471_("Failed") && !data.m_128471_("Cover");
        if (failed) {
            return false;
        }
        // Only close types of zero or below reach the closed build; a positive value makes this
        // method return false.
        double closeType = resolveCloseType(entity);
        if (closeType > 0.0) {
            return false;
        }

        BuildInput input = resolveBuildInput(level, x, y, z, entity, closeType);
        if (input == null) {
            return false;
        }
        // True only while the progress counter is at most 1, so the visual entity is respawned at
        // the start of a build rather than on every step.
        if (input.shouldRefreshDomainVisual()) {
            refreshDomainVisual(level, input.domainAnchor());
        }
        Metrics metrics = new Metrics();
        // On completion the counter is raised to at least 34, or kept at max(counter, loopNum) if
        // it is already 34 or more; e.g. counter 22 becomes 34, and counter 40 with loopNum 21
        // stays 40. Metrics are still written, all zero.
        if (input.isComplete()) {
            data.m_128347_(input.counterKey(),
                    data.m_128459_(input.counterKey()) < 34.0
                            ? 34.0
                            : Math.max(data.m_128459_(input.counterKey()), input.loopNum()));
            recordMetrics(entity, metrics);
            return true;
        }

        BuildPlanResolution planResolution = resolveBuildPlan(input);
        BuildPlan plan = planResolution.plan();
        metrics.candidates = plan.cells().size();
        metrics.planReused = planResolution.reused() ? 1 : 0;
        LiftRegion liftRegion = new LiftRegion();

        // Offsets in the plan are added to this caster's rounded center, which is why a plan
        // cached for another X/Z can be reused.
        for (CandidateCell cell : plan.cells()) {
            BlockPos pos = cell.toBlockPos(input.centerRoundX(), input.centerRoundY(), input.centerRoundZ());
            BlockState currentState = level.m_8055_(pos);
            String desiredBlockName = DomainBarrierBlockResolver.resolveClosedBarrierBuildBlockName(
                    input.domainBlocks(),
                    level,
                    pos,
                    currentState,
                    input.center(),
                    input.patternAnchor(),
                    input.radius(),
                    cell.distanceSquared(),
                    input.yFloor(),
                    input.domainId(),
                    input.closeType(),
                    input.cover(),
                    false);
            // A null name means the resolver wants no change at this cell, so it counts as neither
            // an attempt nor a placement.
            if (desiredBlockName != null) {
                metrics.placementAttempts++;
                // A name that resolves to no state counts as an attempt but not as a placement.
                BlockState desiredState = resolveCachedBlockState(desiredBlockName);
                if (desiredState != null && DomainBarrierCleanup.placeBarrierBlock(level, pos, desiredState)) {
                    metrics.placements++;
                }
            }
            // Lift cells are only gathered here, so that a single entity query covers the whole
            // shell after the loop.
            if (DomainBarrierBlockResolver.shouldLiftEntitiesForClosedBuildCell(
                    pos,
                    cell.distanceSquared(),
                    input.yFloor(),
                    input.radius())) {
                liftRegion.add(pos);
            }
        }
        if (!liftRegion.isEmpty()) {
            metrics.entityQueries++;
            metrics.entityMoves += liftEntities(level, liftRegion, input.yFloor());
        }
        recordMetrics(entity, metrics);
        return true;
    }

    /**
     * Same placement and lift pass as the closed build, but over the full sphere instead of the
     * current shell. The plan is rebuilt on each call and is not cached, the failed check is not
     * applied, and the visual entity is only spawned when it is missing.
     */
    static boolean tryExecuteCompleted(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof ServerLevel level) || entity == null) {
            return false;
        }
        double closeType = resolveCloseType(entity);
        if (closeType > 0.0) {
            return false;
        }

        BuildInput input = resolveBuildInput(level, x, y, z, entity, closeType);
        if (input == null) {
            return false;
        }
        ensureDomainVisual(level, input.domainAnchor());
        Metrics metrics = new Metrics();
        // Every cell inside the domain envelope is a candidate, so this pass can restore blocks
        // anywhere in the barrier.
        BuildPlan plan = collectCompletedBuildPlan(input.center(), input.radius());
        metrics.candidates = plan.cells().size();
        LiftRegion liftRegion = new LiftRegion();

        for (CandidateCell cell : plan.cells()) {
            BlockPos pos = cell.toBlockPos(input.centerRoundX(), input.centerRoundY(), input.centerRoundZ());
            BlockState currentState = level.m_8055_(pos);
            String desiredBlockName = DomainBarrierBlockResolver.resolveClosedBarrierBuildBlockName(
                    input.domainBlocks(),
                    level,
                    pos,
                    currentState,
                    input.center(),
                    input.patternAnchor(),
                    input.radius(),
                    cell.distanceSquared(),
                    input.yFloor(),
                    input.domainId(),
                    input.closeType(),
                    input.cover(),
                    false);
            if (desiredBlockName != null) {
                metrics.placementAttempts++;
                BlockState desiredState = resolveCachedBlockState(desiredBlockName);
                if (desiredState != null && DomainBarrierCleanup.placeBarrierBlock(level, pos, desiredState)) {
                    metrics.placements++;
                }
            }
            if (DomainBarrierBlockResolver.shouldLiftEntitiesForClosedBuildCell(
                    pos,
                    cell.distanceSquared(),
                    input.yFloor(),
                    input.radius())) {
                liftRegion.add(pos);
            }
        }
        if (!liftRegion.isEmpty()) {
            metrics.entityQueries++;
            metrics.entityMoves += liftEntities(level, liftRegion, input.yFloor());
        }
        recordMetrics(entity, metrics);
        return true;
    }

    /**
     * Repeats the completion test from resolveBuildInput without needing a level, using the same
     * domain id, speed, counter key and loop count.
     */
    static boolean isClosedBarrierBuildComplete(Entity entity, double radius) {
        if (entity == null || radius <= 0.0) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        // A positive skill_domain wins; otherwise select supplies the domain id.
        double domainId = data.m_128459_("skill_domain") > 0.0
                ? data.m_128459_("skill_domain")
                : data.m_128459_("select");
        double speed = resolveBuildSpeed(entity, domainId);
        double counter = data.m_128459_(data.m_128471_("Cover") ? "cnt_cover" : "cnt1");
        double progressRadius = counter * speed;
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        // Example: radius 10 gives loopNum 21; at speed 1, counter 21 gives 21 - 1 + 1 = 21, not
        // complete, while counter 22 gives 22 > 21, complete.
        return progressRadius - speed + 1.0 > loopNum;
    }

    /**
     * Returns null when the current radius is zero or negative, which makes both entry points
     * return false.
     */
    @Nullable
    private static BuildInput resolveBuildInput(ServerLevel level, double x, double y, double z, Entity entity, double closeType) {
        CompoundTag data = entity.getPersistentData();
        double domainId = data.m_128459_("skill_domain") > 0.0
                ? data.m_128459_("skill_domain")
                : data.m_128459_("select");
        DomainBarrierBlockResolver.DomainBlocks domainBlocks = DomainBarrierBlockResolver.resolveDomainBlocks(entity);
        double speed = resolveBuildSpeed(entity, domainId);
        double radius = DomainExpansionHookSupport.resolveCurrentRadius(entity,
                JujutsucraftModVariables.MapVariables.get(level).DomainExpansionRadius);
        // A zero or negative radius would give an empty or meaningless sphere, so the build stops
        // here.
        if (radius <= 0.0) {
            return null;
        }
        // Cover domains advance on cnt_cover and the others on cnt1; the same key is later used to
        // write the completion value.
        String counterKey = data.m_128471_("Cover") ? "cnt_cover" : "cnt1";
        double counter = data.m_128459_(counterKey);
        // loopNum is the side length, in cells, of the cube scanned around the center; e.g. radius
        // 10 gives 21 and radius 10.5 gives 22.
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        // Progress grows linearly with the counter; e.g. counter 5 at speed 3 reaches radius 15
        // from the pattern anchor.
        double progressRadius = counter * speed;
        Vec3 center = new Vec3(x, y, z);
        // The domain anchor places the visual entity and sets yFloor one block below its Y. The
        // pattern anchor is the point the growing shell spreads from.
        Vec3 domainAnchor = new Vec3(data.m_128459_("x_pos_doma"), data.m_128459_("y_pos_doma"), data.m_128459_("z_pos_doma"));
        Vec3 patternAnchor = new Vec3(data.m_128459_("x_pos_doma2"), data.m_128459_("y_pos_doma2"), data.m_128459_("z_pos_doma2"));
        int centerRoundX = (int) Math.round(center.f_82479_);
        int centerRoundY = (int) Math.round(center.f_82480_);
        int centerRoundZ = (int) Math.round(center.f_82481_);
        return new BuildInput(
                center,
                domainAnchor,
                patternAnchor,
                centerRoundX,
                centerRoundY,
                centerRoundZ,
                domainBlocks,
                radius,
                progressRadius,
                speed,
                loopNum,
                domainAnchor.f_82480_ - 1.0,
                domainId,
                closeType,
                data.m_128471_("Cover"),
                counterKey,
                progressRadius - speed + 1.0 > loopNum,
                closeType <= 0.0 && counter <= 1.0);
    }

    /**
     * Base speed is 10 for domain id 29 with a native assignment, otherwise 3 under the ZONE
     * effect, otherwise 1. After scaling it is held at 1 or more, so progress never stalls or runs
     * backwards.
     */
    private static double resolveBuildSpeed(Entity entity, double domainId) {
        double baseSpeed = domainId == 29.0 && DomainImbueCatalog.isHakariNativeAssigned(entity)
                ? 10.0
                : entity instanceof LivingEntity livingEntity
                        && livingEntity.m_21023_((MobEffect) JujutsucraftModMobEffects.ZONE.get()) ? 3.0 : 1.0;
        return Math.max(1.0, DomainBarrierSpeedScaling.scale(entity, baseSpeed));
    }

    /**
     * Uses the DOMAIN_EXPANSION effect's amplifier when the entity has that effect; otherwise
     * falls back to the cnt2 value in persistent data.
     */
    private static double resolveCloseType(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance effect = livingEntity.m_21124_((MobEffect) JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
            if (effect != null) {
                return effect.m_19564_();
            }
        }
        return entity.getPersistentData().m_128459_("cnt2");
    }

    /**
     * Searches a 0.2-block box around the anchor for an existing visual entity and discards the
     * first match unless its Break flag is set. A new entity is then spawned at the anchor with a
     * random yaw in either case.
     */
    private static void refreshDomainVisual(ServerLevel level, Vec3 center) {
        List<DomainExpansionEntityEntity> domainEntities = level.m_6443_(
                DomainExpansionEntityEntity.class,
                new AABB(center.f_82479_ - 0.1, center.f_82480_ - 0.1, center.f_82481_ - 0.1,
                        center.f_82479_ + 0.1, center.f_82480_ + 0.1, center.f_82481_ + 0.1),
                entity -> true);
        if (!domainEntities.isEmpty()) {
            DomainExpansionEntityEntity existing = domainEntities.get(0);
            if (!existing.getPersistentData().m_128471_("Break")) {
                existing.m_146870_();
            }
        }

        Entity entityToSpawn = JujutsucraftModEntities.DOMAIN_EXPANSION_ENTITY.get().m_262451_(
                level, null, null, BlockPos.m_274446_(center), MobSpawnType.MOB_SUMMONED, false, false);
        // Spawning can yield null; in that case nothing is added and the step continues without a
        // visual.
        if (entityToSpawn == null) {
            return;
        }
        entityToSpawn.m_146922_(level.m_213780_().m_188501_() * 360.0F);
        level.m_7967_(entityToSpawn);
    }

    /**
     * Spawns a visual entity only when none lies within the 0.2-block box around the anchor, so
     * repeated completed passes do not stack entities.
     */
    private static void ensureDomainVisual(ServerLevel level, Vec3 center) {
        List<DomainExpansionEntityEntity> domainEntities = level.m_6443_(
                DomainExpansionEntityEntity.class,
                new AABB(center.f_82479_ - 0.1, center.f_82480_ - 0.1, center.f_82481_ - 0.1,
                        center.f_82479_ + 0.1, center.f_82480_ + 0.1, center.f_82481_ + 0.1),
                entity -> true);
        if (!domainEntities.isEmpty()) {
            return;
        }

        Entity entityToSpawn = JujutsucraftModEntities.DOMAIN_EXPANSION_ENTITY.get().m_262451_(
                level, null, null, BlockPos.m_274446_(center), MobSpawnType.MOB_SUMMONED, false, false);
        if (entityToSpawn == null) {
            return;
        }
        entityToSpawn.m_146922_(level.m_213780_().m_188501_() * 360.0F);
        level.m_7967_(entityToSpawn);
    }

    // Reuses the last plan when the relative layout and progress are unchanged.
    private static BuildPlanResolution resolveBuildPlan(BuildInput input) {
        // Center X and Z are left out of the key because the cells are stored as offsets and those
        // axes have no hard limits. Center Y is kept because the -64..319 clamp depends on
        // absolute height. The doubles must match exactly for the plan to be reused.
        BuildPlanKey key = new BuildPlanKey(
                input.centerRoundY(),
                (int) Math.round(input.patternAnchor().f_82479_) - input.centerRoundX(),
                (int) Math.round(input.patternAnchor().f_82480_) - input.centerRoundY(),
                (int) Math.round(input.patternAnchor().f_82481_) - input.centerRoundZ(),
                input.radius(),
                input.progressRadius(),
                input.speed());
        CachedBuildPlan cached = cachedBuildPlan;
        // The cached plan is returned as is; this is sound because its cell list is an immutable
        // copy.
        if (cached != null && cached.key().equals(key)) {
            return new BuildPlanResolution(cached.plan(), true);
        }

        BuildPlan plan = collectBuildPlan(
                input.center(),
                input.patternAnchor(),
                input.radius(),
                input.progressRadius(),
                input.speed());
        cachedBuildPlan = new CachedBuildPlan(key, plan);
        return new BuildPlanResolution(plan, false);
    }

    // Collects the cells of the current growth shell around the pattern anchor that lie inside the domain sphere.
    static BuildPlan collectBuildPlan(Vec3 center, Vec3 patternAnchor, double radius, double progressRadius, double speed) {
        // The scan window is the cube from center - radius spanning loopNum cells per axis; null
        // anchors or a non-positive loopNum give an empty plan.
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        if (center == null || patternAnchor == null || loopNum <= 0) {
            return new BuildPlan(List.of());
        }

        int centerRoundX = (int) Math.round(center.f_82479_);
        int centerRoundY = (int) Math.round(center.f_82480_);
        int centerRoundZ = (int) Math.round(center.f_82481_);
        int patternRoundX = (int) Math.round(patternAnchor.f_82479_);
        int patternRoundY = (int) Math.round(patternAnchor.f_82480_);
        int patternRoundZ = (int) Math.round(patternAnchor.f_82481_);
        double xStart = centerRoundX - radius;
        double yStart = centerRoundY - radius;
        double zStart = centerRoundZ - radius;
        // Each axis is first narrowed to where a shell cell could exist, so the nested loops skip
        // most of the cube; only Y has world height limits.
        AxisRange xRange = resolveAxisRange(xStart, loopNum, centerRoundX, patternRoundX, radius, progressRadius, null, null);
        AxisRange yRange = resolveAxisRange(yStart, loopNum, centerRoundY, patternRoundY, radius, progressRadius, -64.0, 319.0);
        AxisRange zRange = resolveAxisRange(zStart, loopNum, centerRoundZ, patternRoundZ, radius, progressRadius, null, null);
        if (xRange.isEmpty() || yRange.isEmpty() || zRange.isEmpty()) {
            return new BuildPlan(List.of());
        }

        // A cell belongs to the shell when its squared distance from the pattern anchor lies in
        // [(progress - speed)^2, progress^2]; e.g. progress 3 at speed 1 keeps squared distances 4
        // through 9.
        double outerProgressSquared = progressRadius * progressRadius;
        double innerProgress = progressRadius - speed;
        double innerProgressSquared = innerProgress * innerProgress;
        // The extra 0.5 on the radius lets boundary cells of a fractional-radius sphere still
        // count; the test below is strict, so cells exactly on the envelope are dropped.
        double domainEnvelopeSquared = (radius + 0.5) * (radius + 0.5);
        List<CandidateCell> cells = new ArrayList<>();
        for (int xIndex = xRange.minIndex(); xIndex <= xRange.maxIndex(); xIndex++) {
            double xPos = xStart + xIndex;
            double xDistance = centerRoundX - xPos;
            double xDistanceSquared = xDistance * xDistance;
            double xProgressDistance = xPos - patternRoundX;
            double xProgressDistanceSquared = xProgressDistance * xProgressDistance;
            // A single axis already beyond the outer progress radius rules out the whole row, so
            // the inner loops are skipped.
            if (xProgressDistanceSquared > outerProgressSquared) {
                continue;
            }
            for (int yIndex = yRange.minIndex(); yIndex <= yRange.maxIndex(); yIndex++) {
                double yPos = yStart + yIndex;
                double yDistance = centerRoundY - yPos;
                double yDistanceSquared = yDistance * yDistance;
                double yProgressDistance = yPos - patternRoundY;
                double yProgressDistanceSquared = yProgressDistance * yProgressDistance;
                // The per-cell height check repeats the Y range clamp so that no cell outside
                // -64..319 is produced.
                if (yProgressDistanceSquared > outerProgressSquared || yPos < -64.0 || yPos > 319.0) {
                    continue;
                }
                for (int zIndex = zRange.minIndex(); zIndex <= zRange.maxIndex(); zIndex++) {
                    double zPos = zStart + zIndex;
                    double zDistance = centerRoundZ - zPos;
                    double zDistanceSquared = zDistance * zDistance;
                    double zProgressDistance = zPos - patternRoundZ;
                    double zProgressDistanceSquared = zProgressDistance * zProgressDistance;
                    if (zProgressDistanceSquared > outerProgressSquared) {
                        continue;
                    }
                    double progressDistanceSquared =
                            xProgressDistanceSquared + yProgressDistanceSquared + zProgressDistanceSquared;
                    if (progressDistanceSquared > outerProgressSquared || progressDistanceSquared < innerProgressSquared) {
                        continue;
                    }
                    double distanceSquared = xDistanceSquared + yDistanceSquared + zDistanceSquared;
                    if (distanceSquared >= domainEnvelopeSquared) {
                        continue;
                    }
                    // With a fractional radius the positions fall between blocks; e.g. radius 10.5
                    // around X 100 starts at 89.5, and flooring maps 89.5..110.5 to blocks
                    // 89..110.
                    int blockX = Mth.m_14107_(xPos);
                    int blockY = Mth.m_14107_(yPos);
                    int blockZ = Mth.m_14107_(zPos);
                    cells.add(new CandidateCell(blockX - centerRoundX, blockY - centerRoundY, blockZ - centerRoundZ,
                            distanceSquared, progressDistanceSquared));
                }
            }
        }
        // The list is copied into an immutable list so the plan can safely be shared through the
        // static cache.
        return new BuildPlan(List.copyOf(cells));
    }

    /**
     * Scans the whole loopNum cube and keeps every cell strictly inside the domain envelope. The
     * progress distance is stored as 0 because no shell filter applies.
     */
    private static BuildPlan collectCompletedBuildPlan(Vec3 center, double radius) {
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        if (center == null || loopNum <= 0) {
            return new BuildPlan(List.of());
        }

        int centerRoundX = (int) Math.round(center.f_82479_);
        int centerRoundY = (int) Math.round(center.f_82480_);
        int centerRoundZ = (int) Math.round(center.f_82481_);
        double xStart = centerRoundX - radius;
        double yStart = centerRoundY - radius;
        double zStart = centerRoundZ - radius;
        double domainEnvelopeSquared = (radius + 0.5) * (radius + 0.5);
        List<CandidateCell> cells = new ArrayList<>();
        for (int xIndex = 0; xIndex < loopNum; xIndex++) {
            double xPos = xStart + xIndex;
            double xDistance = centerRoundX - xPos;
            double xDistanceSquared = xDistance * xDistance;
            for (int yIndex = 0; yIndex < loopNum; yIndex++) {
                double yPos = yStart + yIndex;
                // Cells above or below the world height limits are skipped for the whole Y row.
                if (yPos < -64.0 || yPos > 319.0) {
                    continue;
                }
                double yDistance = centerRoundY - yPos;
                double yDistanceSquared = yDistance * yDistance;
                for (int zIndex = 0; zIndex < loopNum; zIndex++) {
                    double zPos = zStart + zIndex;
                    double zDistance = centerRoundZ - zPos;
                    double zDistanceSquared = zDistance * zDistance;
                    double distanceSquared = xDistanceSquared + yDistanceSquared + zDistanceSquared;
                    if (distanceSquared >= domainEnvelopeSquared) {
                        continue;
                    }
                    cells.add(new CandidateCell(
                            Mth.m_14107_(xPos) - centerRoundX,
                            Mth.m_14107_(yPos) - centerRoundY,
                            Mth.m_14107_(zPos) - centerRoundZ,
                            distanceSquared,
                            0.0));
                }
            }
        }
        return new BuildPlan(List.copyOf(cells));
    }

    /**
     * Intersects three inclusive coordinate ranges — the scan window, the progress envelope around
     * the pattern anchor and the domain envelope around the center — plus optional hard limits,
     * then converts the result to loop indices. Example: start 90, loopNum 21, pattern 95,
     * progress 3 gives coordinates 92..98, so indices 2..8.
     */
    private static AxisRange resolveAxisRange(
            double start,
            int loopNum,
            int centerRound,
            int patternRound,
            double radius,
            double progressRadius,
            @Nullable Double hardMin,
            @Nullable Double hardMax) {
        // The absolute value keeps the envelope well formed if progress is negative.
        double progressEnvelope = Math.abs(progressRadius);
        double domainEnvelope = radius + 0.5;
        double minCoordinate = Math.max(start, Math.max(
                patternRound - progressEnvelope,
                centerRound - domainEnvelope));
        double maxCoordinate = Math.min(start + loopNum - 1.0, Math.min(
                patternRound + progressEnvelope,
                centerRound + domainEnvelope));
        if (hardMin != null) {
            minCoordinate = Math.max(minCoordinate, hardMin.doubleValue());
        }
        if (hardMax != null) {
            maxCoordinate = Math.min(maxCoordinate, hardMax.doubleValue());
        }
        // Ceil on the minimum and floor on the maximum keep only whole steps inside the range; if
        // min ends up above max, the range is empty and the plan is empty.
        int minIndex = Math.max(0, (int) Math.ceil(minCoordinate - start));
        int maxIndex = Math.min(loopNum - 1, (int) Math.floor(maxCoordinate - start));
        return new AxisRange(minIndex, maxIndex);
    }

    /**
     * Returns null for names that do not resolve. Wrapping the result in Optional is what lets
     * misses be cached, because computeIfAbsent stores no mapping for a null result.
     */
    @Nullable
    private static BlockState resolveCachedBlockState(String blockName) {
        String normalizedName = DomainBarrierCleanup.normalizeBlockStateName(blockName);
        return BLOCK_STATE_CACHE.computeIfAbsent(normalizedName, key ->
                Optional.ofNullable(DomainBarrierCleanup.resolveBlockState(key))).orElse(null);
    }

    private static int liftEntities(ServerLevel level, LiftRegion region, double yFloor) {
        int moved = 0;
        // A single query over the region's bounding box is followed by an exact per-cell overlap
        // test, so entities in the gaps of a curved shell are not moved.
        for (Entity entity : level.m_6443_(Entity.class, region.bounds(), candidate -> true)) {
            // Spectators and entity types in the forge:not_living tag are left in place.
            if (entity.m_5833_() || entity.m_6095_().m_204039_(notLivingTag()) || !region.intersects(entity.m_20191_())) {
                continue;
            }
            // Keeps X, Z and rotation and sets Y to yFloor + 1, which is the domain anchor's
            // height.
            entity.m_7678_(entity.m_20185_(), yFloor + 1.0, entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
            // Players also get a teleport through their connection, so the client position follows
            // the server move.
            if (entity instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_8906_.m_9774_(entity.m_20185_(), yFloor + 1.0, entity.m_20189_(),
                        entity.m_146908_(), entity.m_146909_());
            }
            moved++;
        }
        return moved;
    }

    /**
     * Builds the forge:not_living entity type tag key once and keeps it for later calls.
     */
    private static TagKey<EntityType<?>> notLivingTag() {
        if (notLivingTag == null) {
            notLivingTag = TagKey.m_203882_(Registries.f_256939_,
                    ResourceLocation.fromNamespaceAndPath("forge", "not_living"));
        }
        return notLivingTag;
    }

    /**
     * All six values are written on every recorded call, so a value from an earlier call never
     * survives into the next reading.
     */
    private static void recordMetrics(Entity entity, Metrics metrics) {
        CompoundTag data = entity.getPersistentData();
        data.m_128347_(KEY_BUILD_CANDIDATES, metrics.candidates);
        data.m_128347_(KEY_BUILD_PLACEMENT_ATTEMPTS, metrics.placementAttempts);
        data.m_128347_(KEY_BUILD_PLACEMENTS, metrics.placements);
        data.m_128347_(KEY_BUILD_ENTITY_QUERIES, metrics.entityQueries);
        data.m_128347_(KEY_BUILD_ENTITY_MOVES, metrics.entityMoves);
        data.m_128347_(KEY_BUILD_PLAN_REUSED, metrics.planReused);
    }

    /**
     * Snapshot of everything one build step needs, computed once per call so the per-cell loop
     * reads fixed values.
     */
    private record BuildInput(
            Vec3 center,
            Vec3 domainAnchor,
            Vec3 patternAnchor,
            int centerRoundX,
            int centerRoundY,
            int centerRoundZ,
            DomainBarrierBlockResolver.DomainBlocks domainBlocks,
            double radius,
            double progressRadius,
            double speed,
            int loopNum,
            double yFloor,
            double domainId,
            double closeType,
            boolean cover,
            String counterKey,
            boolean complete,
            boolean shouldRefreshDomainVisual) {
        private boolean isComplete() {
            return complete;
        }
    }

    private record BuildPlanResolution(BuildPlan plan, boolean reused) {
    }

    /**
     * Cells are offsets from the rounded center, not absolute positions.
     */
    record BuildPlan(List<CandidateCell> cells) {
    }

    /**
     * Inclusive index bounds into the scan window; empty when min exceeds max.
     */
    private record AxisRange(int minIndex, int maxIndex) {
        private boolean isEmpty() {
            return minIndex > maxIndex;
        }
    }

    private record CachedBuildPlan(BuildPlanKey key, BuildPlan plan) {
    }

    /**
     * Identifies when a cached plan's relative cells would come out the same; see resolveBuildPlan
     * for why center X and Z are not included.
     */
    private record BuildPlanKey(
            int centerRoundY,
            int patternOffsetX,
            int patternOffsetY,
            int patternOffsetZ,
            double radius,
            double progressRadius,
            double speed) {
    }

    /**
     * Carries the squared distances from the center and from the pattern anchor, which the
     * resolver uses without recomputing them.
     */
    record CandidateCell(int offsetX, int offsetY, int offsetZ, double distanceSquared, double progressDistanceSquared) {
        private BlockPos toBlockPos(int centerX, int centerY, int centerZ) {
            return new BlockPos(centerX + offsetX, centerY + offsetY, centerZ + offsetZ);
        }
    }

    /**
     * Set of block cells to clear of entities, plus their running min/max bounds. The bounds only
     * mean something after at least one add, so callers check isEmpty first.
     */
    private static final class LiftRegion {
        private final Set<BlockPos> cells = new HashSet<>();
        private int minX = Integer.MAX_VALUE;
        private int minY = Integer.MAX_VALUE;
        private int minZ = Integer.MAX_VALUE;
        private int maxX = Integer.MIN_VALUE;
        private int maxY = Integer.MIN_VALUE;
        private int maxZ = Integer.MIN_VALUE;

        private void add(BlockPos pos) {
            // An immutable copy is stored because a mutable position changed after insertion would
            // corrupt the hash set.
            BlockPos immutable = pos.m_7949_();
            // A duplicate position is ignored; the bounds already include it.
            if (!cells.add(immutable)) {
                return;
            }
            minX = Math.min(minX, immutable.m_123341_());
            minY = Math.min(minY, immutable.m_123342_());
            minZ = Math.min(minZ, immutable.m_123343_());
            maxX = Math.max(maxX, immutable.m_123341_());
            maxY = Math.max(maxY, immutable.m_123342_());
            maxZ = Math.max(maxZ, immutable.m_123343_());
        }

        private boolean isEmpty() {
            return cells.isEmpty();
        }

        /**
         * Max values get +1 so the box covers the whole of the last block.
         */
        private AABB bounds() {
            return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
        }

        /**
         * Tests every block cell the box overlaps against the set. The 1e-7 taken off each maximum
         * stops a box ending exactly on a block face from counting the next block; e.g. maxY 65.0
         * samples only up to block 64.
         */
        private boolean intersects(AABB box) {
            int sampleMinX = Mth.m_14107_(box.f_82288_);
            int sampleMinY = Mth.m_14107_(box.f_82289_);
            int sampleMinZ = Mth.m_14107_(box.f_82290_);
            int sampleMaxX = Mth.m_14107_(box.f_82291_ - 1.0E-7);
            int sampleMaxY = Mth.m_14107_(box.f_82292_ - 1.0E-7);
            int sampleMaxZ = Mth.m_14107_(box.f_82293_ - 1.0E-7);
            for (int x = sampleMinX; x <= sampleMaxX; x++) {
                for (int y = sampleMinY; y <= sampleMaxY; y++) {
                    for (int z = sampleMinZ; z <= sampleMaxZ; z++) {
                        if (cells.contains(new BlockPos(x, y, z))) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Per-call counters; planReused is 1 or 0 so it can be stored as a number next to the others.
     */
    private static final class Metrics {
        private int candidates;
        private int placementAttempts;
        private int placements;
        private int entityQueries;
        private int entityMoves;
        private int planReused;
    }
}
