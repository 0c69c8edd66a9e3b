/*
 * Runs the server-side build step of a closed domain barrier for one entity. Entity tags and
 * effects are read into a BuildInput, and DomainBarrierBuildPlanner supplies the cells to process.
 * For each cell a block name comes from DomainBarrierBlockResolver, placement goes through
 * DomainBarrierCleanup, and lift cells go to a DomainBarrierBuildExecutionContext before finish is
 * called. tryExecute drives the growing phase from the cnt1 or cnt_cover counter.
 * tryExecuteCompleted rebuilds the full ball on each call. Resolved block states are cached by
 * normalized name.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 领域撑开阶段的建造服务。
 * <p>
 * 1. 规划层：由 {@link DomainBarrierBuildPlanner} 根据半径和实例数据得到建造目标集合；
 * 2. 执行层：落地方块、登记需要托举实体的格子并统计。
 */
public final class DomainBarrierBuildService {
    /**
     * Keys are normalized block names. Optional.empty records names that failed to resolve,
     * because computeIfAbsent stores nothing when its function returns null, and a bad name would
     * otherwise be looked up on every call. Entries are never removed.
     */
    private static final Map<String, Optional<BlockState>> BLOCK_STATE_CACHE = new HashMap<>();

    private DomainBarrierBuildService() {}

    /**
     * Returns false without any side effect unless the world is a ServerLevel and an entity is
     * given.
     */
    public static boolean tryExecute(LevelAccessor world, double x, double y, double z, Entity entity) {
        return world instanceof ServerLevel level && entity != null
                ? tryExecuteClosedBarrierBuild(level, x, y, z, entity)
                : false;
    }

    /**
     * 闭合态建造执行：规划、方块执行和最终实体托举都在这个领域壁垒服务内部完成。
     */
    private static boolean tryExecuteClosedBarrierBuild(ServerLevel level, double x, double y, double z, Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // The Failed tag stops the build only while the Cover tag is false.
        boolean failed = data.m_128471_("Failed") && !data.m_128471_("Cover");
        if (failed) {
            return false;
        }

        // Only a close type of zero or below builds here; any positive value skips the whole step.
        double closeType = resolveCloseType(entity);
        if (closeType > 0.0) {
            return false;
        }

        BuildInput input = resolveBuildInput(level, x, y, z, entity, closeType);
        if (input == null) {
            return false;
        }

        // Respawns the domain entity during the first ticks, when the active counter is at most 1.
        if (input.shouldRefreshDomainVisual()) {
            refreshDomainVisual(level, input.domainAnchor());
        }

        DomainBarrierBuildExecutionContext execution = new DomainBarrierBuildExecutionContext();
        if (input.isComplete()) {
            // A finished build leaves the counter at least 34 and at least loopNum. Counter 20
            // becomes 34, while counter 40 with loopNum 31 stays 40. No cells are planned and no
            // lift cells are added before finish.
            data.m_128347_(input.counterKey(), data.m_128459_(input.counterKey()) < 34.0
                    ? 34.0
                    : Math.max(data.m_128459_(input.counterKey()), input.loopNum()));
            execution.finish(level, input.yFloor(), entity);
            return true;
        }

        DomainBarrierBuildPlanner.PlanResolution planResolution = DomainBarrierBuildPlanner.resolve(input.toBuildRequest());
        DomainBarrierBuildPlanner.BuildPlan plan = planResolution.plan();
        execution.recordCandidates(plan.cells().size());
        execution.recordPlanReused(planResolution.reused());
        for (DomainBarrierBuildPlanner.CandidateCell cell : plan.cells()) {
            // Plan cells are offsets, so each one is rebased on this call's rounded center.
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
            // A null name means the resolver wants no block at this cell. An attempt is counted
            // even when the state cannot be resolved or placeBarrierBlock returns false, so
            // attempts and placements can differ.
            if (desiredBlockName != null) {
                execution.recordPlacementAttempt();
                BlockState desiredState = resolveCachedBlockState(desiredBlockName);
                if (desiredState != null && DomainBarrierCleanup.placeBarrierBlock(level, pos, desiredState)) {
                    execution.recordPlacement();
                }
            }
            // Lift registration is decided separately from placement, so a cell can be lifted even
            // where no block was placed.
            if (DomainBarrierBlockResolver.shouldLiftEntitiesForClosedBuildCell(
                    pos,
                    cell.distanceSquared(),
                    input.yFloor(),
                    input.radius())) {
                execution.addLiftCell(pos);
            }
        }
        execution.finish(level, input.yFloor(), entity);
        return true;
    }

    /**
     * Plans the whole ball with collectCompleted on every call, without using the counter or the
     * plan cache. ensureDomainVisual is used so that repeated calls do not spawn extra domain
     * entities.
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
        DomainBarrierBuildExecutionContext execution = new DomainBarrierBuildExecutionContext();
        DomainBarrierBuildPlanner.BuildPlan plan = DomainBarrierBuildPlanner.collectCompleted(input.center(), input.radius());
        execution.recordCandidates(plan.cells().size());
        for (DomainBarrierBuildPlanner.CandidateCell cell : plan.cells()) {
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
                execution.recordPlacementAttempt();
                BlockState desiredState = resolveCachedBlockState(desiredBlockName);
                if (desiredState != null && DomainBarrierCleanup.placeBarrierBlock(level, pos, desiredState)) {
                    execution.recordPlacement();
                }
            }
            if (DomainBarrierBlockResolver.shouldLiftEntitiesForClosedBuildCell(
                    pos,
                    cell.distanceSquared(),
                    input.yFloor(),
                    input.radius())) {
                execution.addLiftCell(pos);
            }
        }
        execution.finish(level, input.yFloor(), entity);
        return true;
    }

    /**
     * Repeats the complete test of resolveBuildInput for callers that only have an entity and a
     * radius. For example, radius 10 gives loopNum 21. With speed 1 the build counts as complete
     * from counter 22 (22 - 1 + 1 > 21). With speed 3 it is complete from counter 8 (24 - 3 + 1 =
     * 22).
     */
    static boolean isClosedBarrierBuildComplete(Entity entity, double radius) {
        if (entity == null || radius <= 0.0) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        double domainId = data.m_128459_("skill_domain") > 0.0 ? data.m_128459_("skill_domain") : data.m_128459_("select");
        double speed = resolveBuildSpeed(entity, domainId);
        double counter = data.m_128459_(data.m_128471_("Cover") ? "cnt_cover" : "cnt1");
        double progressRadius = counter * speed;
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        return progressRadius - speed + 1.0 > loopNum;
    }

    @Nullable
    private static BuildInput resolveBuildInput(ServerLevel level, double x, double y, double z, Entity entity, double closeType) {
        CompoundTag data = entity.getPersistentData();
        double domainId = data.m_128459_("skill_domain") > 0.0 ? data.m_128459_("skill_domain") : data.m_128459_("select");
        DomainBarrierBlockResolver.DomainBlocks domainBlocks = DomainBarrierBlockResolver.resolveDomainBlocks(entity);
        double speed = resolveBuildSpeed(entity, domainId);
        double radius = DomainExpansionRadiusService.currentRadius(entity, JjcDomainRuntimes.radius(level));
        if (radius <= 0.0) {
            return null;
        }

        String counterKey = data.m_128471_("Cover") ? "cnt_cover" : "cnt1";
        double counter = data.m_128459_(counterKey);
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        double progressRadius = counter * speed;
        Vec3 center = new Vec3(x, y, z);
        // domainAnchor, from the x/y/z_pos_doma tags, places the domain entity and sets yFloor.
        // patternAnchor, from the _doma2 tags, is the origin of the growing band.
        Vec3 domainAnchor = new Vec3(data.m_128459_("x_pos_doma"), data.m_128459_("y_pos_doma"), data.m_128459_("z_pos_doma"));
        Vec3 patternAnchor = new Vec3(data.m_128459_("x_pos_doma2"), data.m_128459_("y_pos_doma2"), data.m_128459_("z_pos_doma2"));
        int centerRoundX = (int) Math.round(center.f_82479_);
        int centerRoundY = (int) Math.round(center.f_82480_);
        int centerRoundZ = (int) Math.round(center.f_82481_);
        return new BuildInput(center, domainAnchor, patternAnchor, centerRoundX, centerRoundY, centerRoundZ, domainBlocks, radius,
                progressRadius, speed, loopNum, domainAnchor.f_82480_ - 1.0, domainId, closeType, data.m_128471_("Cover"), counterKey,
                progressRadius - speed + 1.0 > loopNum,
                closeType <= 0.0 && counter <= 1.0);
    }

    /**
     * The base speed is 10 for domain id 29 when DomainImbueCatalog.isHakariNativeAssigned holds;
     * otherwise it is 3 under the ZONE effect and 1 without it. After scaling the speed is kept at
     * 1 or more, so progressRadius grows by at least a block per counter step.
     */
    private static double resolveBuildSpeed(Entity entity, double domainId) {
        double baseSpeed = domainId == 29.0 && DomainImbueCatalog.isHakariNativeAssigned(entity)
                ? 10.0
                : (entity instanceof LivingEntity livingEntity
                && livingEntity.m_21023_(JjcEffects.get(JjcEffect.ZONE))
                ? 3.0
                : 1.0);
        return Math.max(1.0,
                DomainBarrierSpeedScaling.scale(entity, baseSpeed));
    }

    /**
     * Uses the DOMAIN_EXPANSION effect's m_19564_ value when a living entity has that effect.
     * Otherwise, including for entities that are not living, it falls back to the cnt2 tag.
     */
    private static double resolveCloseType(Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance effect = livingEntity.m_21124_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
            if (effect != null) {
                return effect.m_19564_();
            }
        }
        return entity.getPersistentData().m_128459_("cnt2");
    }

    /**
     * Searches a ±0.1 box around the anchor, so only domain entities standing on the anchor point
     * match. The first match is passed to m_146870_ unless its Break tag is set. A new entity is
     * spawned in every case, turned by a random fraction of 360 degrees.
     */
    private static void refreshDomainVisual(ServerLevel level, Vec3 center) {
        List<LivingEntity> domainEntities = level.m_6443_(
                LivingEntity.class,
                new AABB(center.f_82479_ - 0.1, center.f_82480_ - 0.1, center.f_82481_ - 0.1,
                        center.f_82479_ + 0.1, center.f_82480_ + 0.1, center.f_82481_ + 0.1),
                entity -> JjcEntityTypes.is(entity, JjcEntityType.DOMAIN_EXPANSION_ENTITY));
        if (!domainEntities.isEmpty()) {
            LivingEntity existing = domainEntities.get(0);
            if (!existing.getPersistentData().m_128471_("Break")) {
                existing.m_146870_();
            }
        }
        Entity entityToSpawn = JjcEntityTypes.get(JjcEntityType.DOMAIN_EXPANSION_ENTITY).m_262451_(level, null, null, BlockPos.m_274446_(center), MobSpawnType.MOB_SUMMONED, false, false);
        if (entityToSpawn != null) {
            entityToSpawn.m_146922_(level.m_213780_().m_188501_() * 360.0F);
            level.m_7967_(entityToSpawn);
        }
    }

    /**
     * Uses the same search as refreshDomainVisual but spawns only when nothing is found, leaving
     * any existing domain entity as it is.
     */
    private static void ensureDomainVisual(ServerLevel level, Vec3 center) {
        List<LivingEntity> domainEntities = level.m_6443_(
                LivingEntity.class,
                new AABB(center.f_82479_ - 0.1, center.f_82480_ - 0.1, center.f_82481_ - 0.1,
                        center.f_82479_ + 0.1, center.f_82480_ + 0.1, center.f_82481_ + 0.1),
                entity -> JjcEntityTypes.is(entity, JjcEntityType.DOMAIN_EXPANSION_ENTITY));
        if (domainEntities.isEmpty()) {
            Entity entityToSpawn = JjcEntityTypes.get(JjcEntityType.DOMAIN_EXPANSION_ENTITY).m_262451_(level, null, null, BlockPos.m_274446_(center), MobSpawnType.MOB_SUMMONED, false, false);
            if (entityToSpawn != null) {
                entityToSpawn.m_146922_(level.m_213780_().m_188501_() * 360.0F);
                level.m_7967_(entityToSpawn);
            }
        }
    }

    @Nullable
    private static BlockState resolveCachedBlockState(String blockName) {
        String normalizedName = DomainBarrierCleanup.normalizeBlockStateName(blockName);
        return BLOCK_STATE_CACHE.computeIfAbsent(normalizedName, key -> Optional.ofNullable(DomainBarrierCleanup.resolveBlockState(key))).orElse(null);
    }

    /**
     * Holds everything one build call needs, read once so that the per-cell loop uses fields
     * instead of repeated tag lookups.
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
            return this.complete;
        }

        /**
         * Forwards only the fields the planner reads. The rounded center components feed the plan
         * cache key.
         */
        private DomainBarrierBuildPlanner.BuildRequest toBuildRequest() {
            return new DomainBarrierBuildPlanner.BuildRequest(
                    this.center,
                    this.patternAnchor,
                    this.centerRoundX,
                    this.centerRoundY,
                    this.centerRoundZ,
                    this.radius,
                    this.progressRadius,
                    this.speed);
        }
    }
}
