/*
 * Decides where a root attack lands and which roots and directions it uses. For a charged root, a
 * target is stored in persistent data and reused. The stored entity is followed while it still
 * qualifies; otherwise the attack falls back to the saved position, lowered to the ground. Other
 * roots come from a look ray limited to 48 blocks. Separate helpers gather the caster's own root
 * entities near a point, search nearby plant blocks for an anchor, and limit how far a direction
 * may turn. They also convert a direction into yaw and pitch.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiPlantAbsorptionRules;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class HanamiRootTargeting {
    private HanamiRootTargeting() {}

    /**
     * An entity counts as a root only if its type is one of the two wooden-spear types; null is
     * never a root.
     */
    static boolean isRootEntity(@Nullable Entity entity) {
        return entity != null
                && (entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1)
                        || entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2));
    }

    /**
     * Only CHARGED roots look at the stored charged target, and they fall back to live look
     * targeting when nothing is stored.
     */
    static HanamiRootSpawnService.RootTarget resolveRootTarget(Level level, Entity entity, HanamiRootSpawnService.RootKind kind) {
        if (kind == HanamiRootSpawnService.RootKind.CHARGED) {
            HanamiRootSpawnService.RootTarget chargedTarget = resolveChargedRootTarget(level, entity);
            if (chargedTarget != null) return chargedTarget;
        }
        return resolveLiveRootTarget(level, entity);
    }

    /**
     * If the look ray hits a qualifying entity, the target is that entity's centre. Otherwise the
     * ray's block end point is dropped to the ground and no entity is attached.
     */
    static HanamiRootSpawnService.RootTarget resolveLiveRootTarget(Level level, Entity entity) {
        LookTargeting.LookTarget blockHit = LookTargeting.resolveNearestReferenceTarget(
                level,
                entity,
                48.0,
                candidate -> isTargetCandidate(level, entity, candidate)
        );

        LookTargeting.EntityHit<Entity> entityHit = blockHit.entityHit();
        return new HanamiRootSpawnService.RootTarget(
                entityHit == null ? groundAdjustedTarget(level, blockHit.blockEnd()) : entityHit.center(),
                entityHit == null ? null : entityHit.entity()
        );
    }

    /**
     * Returns null unless the active flag and all three coordinates are present. A stored UUID
     * that still resolves to a valid candidate re-aims at its current centre and saves that
     * position, so a later fallback uses the target's last known location. Otherwise the saved
     * position is used, grounded, with no entity.
     */
    @Nullable
    static HanamiRootSpawnService.RootTarget resolveChargedRootTarget(Level level, Entity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_ACTIVE)
                || !EntityPersistentData.contains(data, HanamiEntityData.CHARGED_ROOT_TARGET_X)
                || !EntityPersistentData.contains(data, HanamiEntityData.CHARGED_ROOT_TARGET_Y)
                || !EntityPersistentData.contains(data, HanamiEntityData.CHARGED_ROOT_TARGET_Z)) {
            return null;
        }

        String targetUuid = EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_UUID);
        if (!targetUuid.isBlank()) {
            Entity target = JjcEntityRelations.resolve(level, targetUuid);
            if (isTargetCandidate(level, entity, target)) {
                HanamiRootSpawnService.RootTarget liveTarget = new HanamiRootSpawnService.RootTarget(LookTargeting.entityCenter(target), target);
                storeChargedRootTarget(data, liveTarget);
                return liveTarget;
            }
        }

        return new HanamiRootSpawnService.RootTarget(groundAdjustedTarget(level, new Vec3(
                EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_X),
                EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_Y),
                EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_Z)
        )), null);
    }

    /**
     * The skill id and "cnt6" are saved next to the position. The UUID key is cleared when there
     * is no entity, so an old target cannot be resolved again.
     */
    static void storeChargedRootTarget(CompoundTag data, HanamiRootSpawnService.RootTarget target) {
        EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_ACTIVE, true);
        EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_SKILL, 1405);
        EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_CNT6, data.m_128459_("cnt6"));
        EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_X, target.position().f_82479_);
        EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_Y, target.position().f_82480_);
        EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_Z, target.position().f_82481_);
        if (target.entity() == null) {
            EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_UUID);
        } else {
            EntityPersistentData.set(data, HanamiEntityData.CHARGED_ROOT_TARGET_UUID, target.entity().m_20149_());
        }
    }

    /**
     * Removes all seven keys that storeChargedRootTarget writes. After this call,
     * resolveChargedRootTarget returns null.
     */
    static void clearChargedRootTarget(CompoundTag data) {
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_ACTIVE);
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_SKILL);
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_CNT6);
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_UUID);
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_X);
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_Y);
        EntityPersistentData.clear(data, HanamiEntityData.CHARGED_ROOT_TARGET_Z);
    }

    /**
     * A null or non-living candidate fails the instanceof test first. The caster itself and root
     * entities are excluded, and players are accepted only when RegisteredCombatTargets lists them
     * for this caster.
     */
    static boolean isTargetCandidate(Level level, Entity entity, Entity candidate) {
        return candidate instanceof LivingEntity
                && candidate != entity
                && candidate.m_6084_()
                && candidate.m_6087_()
                && !candidate.m_5833_()
                && !isRootEntity(candidate)
                && (!(candidate instanceof Player) || RegisteredCombatTargets.contains(level, entity, candidate));
    }

    /**
     * Combines the roots near the target with those near the caster, skipping duplicates, and
     * sorts them by squared distance to the target. It keeps at most maxRoots of them, and
     * maxRoots must not be negative. For example, five roots with maxRoots 3 return the three
     * nearest, as a new list.
     */
    static List<Entity> findOwnedRootsClosestTo(Level level, Entity entity, Vec3 target, double branchRadius, int maxRoots) {
        List<Entity> roots = findOwnedRoots(level, entity, target, branchRadius);
        for (Entity root : findOwnedRoots(level, entity, entity.m_20182_(), branchRadius)) {
            if (!roots.contains(root)) roots.add(root);
        }
        roots.sort(Comparator.comparingDouble(root -> root.m_20238_(target)));
        return roots.size() <= maxRoots ? roots : new ArrayList<>(roots.subList(0, maxRoots));
    }

    /**
     * The search area is a cube of half-width radius, not a sphere, so roots in the corners can
     * lie up to radius·√3 away. A root must also name this caster as its owner. Null inputs give
     * an empty list.
     */
    static List<Entity> findOwnedRoots(Level level, Entity entity, Vec3 center, double radius) {
        List<Entity> roots = new ArrayList<>();
        if (level == null || entity == null) return roots;
        String ownerUuid = entity.m_20149_();
        if (ownerUuid == null || ownerUuid.isEmpty()) return roots;
        AABB area = new AABB(center, center).m_82400_(radius);
        for (Entity candidate : level.m_6249_(entity, area, HanamiRootTargeting::isRootEntity)) {
            if (ownerUuid.equals(JjcEntityRelations.ownerUuid(candidate))) roots.add(candidate);
        }
        return roots;
    }

    /**
     * Scans every block in a cube of half-width ceil(radius). A radius of 2.5 gives r = 3, which
     * is 7×7×7 = 343 blocks. Each matching plant is scored by the centre of its top face, measured
     * as squared distance to the target. Ties keep the first block found, and null means no plant
     * was in range.
     */
    @Nullable
    static Vec3 findClosestPlantAnchor(Level level, Vec3 target, double radius) {
        int r = Mth.m_14165_(radius);
        BlockPos center = BlockPos.m_274446_(target);
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-r, -r, -r),
                center.m_7918_(r, r, r)
        )) {
            BlockState state = level.m_8055_(pos);
            if (!isRootAnchorBlock(state)) continue;
            Vec3 candidate = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
            double dist = candidate.m_82557_(target);
            if (dist >= bestDist) continue;
            bestDist = dist;
            best = candidate;
        }
        return best;
    }

    static boolean isRootAnchorBlock(BlockState state) {
        return HanamiPlantAbsorptionRules.isAbsorbableOverworldLandPlant(state);
    }

    /**
     * Starts at floor(target.y), clamped inside the level's height range, and steps down until the
     * block below is not air. It keeps x and z unchanged. For example, y 70.3 over solid ground at
     * block 63 returns y 64. If no ground is found, the target is returned unchanged.
     */
    static Vec3 findNearestGround(Level level, Vec3 target) {
        int startY = Mth.m_14045_(Mth.m_14107_(target.f_82480_), level.m_141937_() + 1, level.m_151558_() - 1);
        for (int y = startY; y > level.m_141937_(); --y) {
            BlockPos below = BlockPos.m_274561_(target.f_82479_, y - 1.0, target.f_82481_);
            BlockState belowState = level.m_8055_(below);
            if (!belowState.m_60795_()) return new Vec3(target.f_82479_, y, target.f_82481_);
        }
        return target;
    }

    /**
     * Only a target inside an air block is moved down. A target inside a solid block is returned
     * as is, with no upward search.
     */
    static Vec3 groundAdjustedTarget(Level level, Vec3 target) {
        BlockPos pos = BlockPos.m_274446_(target);
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() ? findNearestGround(level, target) : target;
    }

    /**
     * Raises the entity's position by 45% of its height; a height of 1.8 gives +0.81.
     */
    static Vec3 rootEmergencePosition(Entity entity) {
        return entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.45, 0.0);
    }

    /**
     * Both vectors are normalised with fallbacks first, so zero-length input still yields a
     * direction. If the turn exceeds the limit, the result mixes previous·cos(max) with
     * desired·sin(max) and normalises it. With previous (0,0,1), desired (1,0,0) and a 15° limit,
     * this gives about (0.259, 0, 0.966), a 15° turn.
     */
    static Vec3 limitTurn(Vec3 previous, Vec3 desired, double maxDegrees) {
        Vec3 safePrevious = safeDirection(previous, desired);
        Vec3 safeDesired = safeDirection(desired, safePrevious);
        if (HanamiRootSpawnService.isChainTurnWithinLimit(safePrevious, safeDesired, maxDegrees)) return safeDesired;
        double maxRadians = Math.toRadians(maxDegrees);
        return safeDirection(
                safePrevious.m_82490_(Math.cos(maxRadians)).m_82549_(safeDesired.m_82490_(Math.sin(maxRadians))),
                safeDesired
        );
    }

    static Vec3 limitInitialNormalRootDirection(Vec3 reference, Vec3 desired) {
        return limitTurn(reference, desired, 15.0);
    }

    /**
     * A squared length of 1.0E-6 or less counts as zero. When both vectors are that short, +Z is
     * the final default.
     */
    static Vec3 safeDirection(Vec3 direction, Vec3 fallback) {
        if (direction.m_82556_() > 1.0E-6) return direction.m_82541_();
        if (fallback.m_82556_() > 1.0E-6) return fallback.m_82541_();
        return new Vec3(0.0, 0.0, 1.0);
    }

    /**
     * Yaw is the angle from the z and x components, in degrees, minus 90; pitch is the negated
     * arcsine of y. For (0,0,1), yaw is 90 − 90 = 0 and pitch is 0, while (0,1,0) gives pitch −90.
     * The y value is clamped to [-1, 1] so that rounding error cannot push asin out of its domain.
     */
    static HanamiRootSpawnService.Rotation rotationFromDirection(Vec3 direction) {
        Vec3 normalized = safeDirection(direction, new Vec3(0.0, 0.0, 1.0));
        float yRot = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 180.0 / Math.PI - 90.0);
        float xRot = (float) (-Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0, 1.0)) * 180.0 / Math.PI);
        return new HanamiRootSpawnService.Rotation(yRot, xRot);
    }
}
