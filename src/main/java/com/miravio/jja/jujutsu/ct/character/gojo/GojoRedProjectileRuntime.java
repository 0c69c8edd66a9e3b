/*
 * Drives the straight-line flight of an uncharged Red projectile on each tick after it has
 * started. prepare marks the projectile as launched only when the owner's branch input does not
 * resolve to charged, and tickAfterStart acts only on projectiles that are marked and started. The
 * first such tick locks a unit direction into persistent data, taken from the owner's look or, if
 * the owner can't be resolved, from the stored power vector, and later ticks reuse it. Each tick
 * may first turn the projectile into a Hollow Purple seed, then check for a block or entity hit
 * ahead and detonate there, and otherwise forces motion along the locked direction at Red speed.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.world.jjc.entity.JjcEntityFlags;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime controller for non-charged Red. The projectile direction is locked at
 * launch, then every start tick re-evaluates impacts before forcing movement.
 */
final class GojoRedProjectileRuntime {
    /**
     * Extra distance added beyond one tick of travel to the block ray, so a block is found before
     * the projectile reaches it; if the speed were 2, the ray would be 6 long.
     */
    private static final double BLOCK_COLLISION_STANDOFF = 4.0D;

    private GojoRedProjectileRuntime() {
    }

    /**
     * Does nothing for non-Red entities or a null owner. When the input resolves to charged, the
     * flag stays unset, so tickAfterStart ignores this projectile.
     */
    static void prepare(@Nullable Entity owner, @Nullable Entity projectile) {
        if (!JjcEntityKinds.is(projectile, JjcEntityKind.RedEntity) || owner == null) {
            return;
        }

        boolean charged = TechniqueBranchInput.resolve(owner);
        if (!charged) {
            EntityPersistentData.set(projectile, GojoEntityData.LAUNCHED_RED, true);
        }
    }

    /**
     * Returns true while the projectile keeps flying or was consumed by seed creation, and false
     * when it is not a started launched Red or when it detonated this tick. The direction is
     * locked before the guarded checks, so both branches read the same stored vector.
     */
    static boolean tickAfterStart(LevelAccessor level, @Nullable Entity projectile) {
        if (!isRedProjectile(projectile) || !JjcEntityFlags.redProjectileStarted(projectile)) {
            return false;
        }

        Vec3 direction = lockedLaunchDirection(level, projectile);
        if (!projectile.m_9236_().m_5776_()) {
            // Seed creation takes priority: when it succeeds, no impact check or motion runs this
            // tick.
            if (GojoHollowPurpleSeedLifecycle.tryCreateSeedFromRed(level, projectile)) {
                return true;
            }

            Vec3 impact = resolveImpactPosition(level, projectile, direction);
            if (impact != null) {
                // detonateAt clears LAUNCHED_RED, so later calls fail isRedProjectile and stop
                // driving the projectile.
                detonateAt(projectile, impact);
                return false;
            }
        }

        // The locked vector is written back as a unit vector before motion is forced along it.
        writeDirection(projectile.getPersistentData(), direction);
        GojoLimitlessProjectileKinematics.setMotion(
                projectile,
                direction,
                GojoLimitlessProjectileKinematics.redProjectileSpeed());
        return true;
    }

    /**
     * Builds the vector from the three stored components. When it can't be normalised,
     * normalizeOrDefault falls back to the projectile's look vector.
     */
    static Vec3 direction(Entity projectile) {
        CompoundTag tag = projectile.getPersistentData();
        return GojoLimitlessProjectileKinematics.normalizeOrDefault(
                new Vec3(
                        EntityPersistentData.get(tag, GojoEntityData.RED_DIR_X),
                        EntityPersistentData.get(tag, GojoEntityData.RED_DIR_Y),
                        EntityPersistentData.get(tag, GojoEntityData.RED_DIR_Z)),
                projectile.m_20154_());
    }

    /**
     * Always stores a unit vector. If the input can't be normalised, a fixed vector built from
     * zero rotation angles is stored instead, so later reads get a usable direction.
     */
    static void writeDirection(CompoundTag tag, Vec3 direction) {
        Vec3 unit = GojoLimitlessProjectileKinematics.normalizeOrDefault(direction, Vec3.m_82498_(0.0F, 0.0F));
        EntityPersistentData.set(tag, GojoEntityData.RED_DIR_X, unit.f_82479_);
        EntityPersistentData.set(tag, GojoEntityData.RED_DIR_Y, unit.f_82480_);
        EntityPersistentData.set(tag, GojoEntityData.RED_DIR_Z, unit.f_82481_);
    }

    private static boolean isRedProjectile(@Nullable Entity projectile) {
        return JjcEntityKinds.is(projectile, JjcEntityKind.RedEntity)
                && EntityPersistentData.get(projectile, GojoEntityData.LAUNCHED_RED);
    }

    /**
     * Locks only once. After RED_DIRECTION_LOCKED is set, later ticks skip the owner lookup, so
     * turning the owner after launch does not steer the projectile.
     */
    private static Vec3 lockedLaunchDirection(LevelAccessor level, Entity projectile) {
        CompoundTag tag = projectile.getPersistentData();
        if (!EntityPersistentData.get(tag, GojoEntityData.RED_DIRECTION_LOCKED)) {
            Entity owner = JjcEntityRelations.resolve(level, JjcEntityRelations.ownerUuid(projectile));
            Vec3 direction = owner == null
                    ? storedPowerDirection(projectile)
                    : GojoLimitlessProjectileKinematics.normalizedOrLook(owner.m_20154_(), owner);
            writeDirection(tag, direction);
            EntityPersistentData.set(tag, GojoEntityData.RED_DIRECTION_LOCKED, true);
        }
        return direction(projectile);
    }

    @Nullable
    private static Vec3 resolveImpactPosition(LevelAccessor level, Entity projectile, Vec3 direction) {
        Vec3 current = projectile.m_20182_();
        Vec3 block = resolveBlockHit(projectile.m_9236_(), projectile, current, direction);
        if (block != null) {
            return block;
        }
        return hasEntityImpact(level, projectile, current, direction) ? current : null;
    }

    @Nullable
    private static Vec3 resolveBlockHit(Level level, Entity projectile, Vec3 current, Vec3 direction) {
        Vec3 unit = GojoLimitlessProjectileKinematics.normalizeOrDefault(direction, direction(projectile));
        // The ray length is one tick of travel plus the standoff.
        Vec3 end = current.m_82549_(unit.m_82490_(GojoLimitlessProjectileKinematics.redProjectileSpeed() + BLOCK_COLLISION_STANDOFF));
        BlockHitResult hit = level.m_45547_(new ClipContext(
                current,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                projectile));
        // ClipContext uses collider shapes and Fluid.NONE, so fluids never count as a hit, and a
        // miss returns null.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        // The detonation point comes from the kinematics helper using the start point, the
        // direction and the hit location, not from the raw hit location alone.
        return GojoLimitlessProjectileKinematics.redBlockDetonationPosition(current, unit, hit.m_82450_());
    }

    /**
     * Sweeps a box from the current position to the next-tick position, inflated by the
     * non-charged Blue damage range, over living entities. The first candidate that is not
     * excluded counts as a hit. An accessor that is not a Level never reports a hit.
     */
    private static boolean hasEntityImpact(LevelAccessor level, Entity projectile, Vec3 current, Vec3 direction) {
        if (!(level instanceof Level world)) {
            return false;
        }

        double radius = GojoLimitlessProjectileKinematics.nonChargedBlueDamageRange();
        Vec3 next = current.m_82549_(GojoLimitlessProjectileKinematics.normalizeOrDefault(
                direction,
                direction(projectile)).m_82490_(GojoLimitlessProjectileKinematics.redProjectileSpeed()));
        AABB bounds = new AABB(current, next).m_82400_(radius);
        for (Entity candidate : world.<Entity>m_6443_(Entity.class, bounds, Entity::m_6084_)) {
            if (!isExcludedImpactTarget(level, projectile, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Excludes the projectile itself, its owner (matched by UUID string or by the resolved
     * entity), entities that share a non-zero NameRanged value, and any entity the targeting check
     * refuses.
     */
    private static boolean isExcludedImpactTarget(LevelAccessor level, Entity projectile, Entity candidate) {
        if (candidate == projectile) {
            return true;
        }

        String ownerUuid = JjcEntityRelations.ownerUuid(projectile);
        if (!ownerUuid.isBlank() && ownerUuid.equals(candidate.m_20149_())) {
            return true;
        }

        Entity owner = JjcEntityRelations.resolve(projectile.m_9236_(), ownerUuid);
        return candidate == owner
                || hasMatchingNameRanged(projectile, candidate)
                || !JjcTargeting.canAttack(level, projectile, candidate);
    }

    private static boolean hasMatchingNameRanged(Entity source, Entity target) {
        // A zero source value disables the match. Otherwise the target matches if either of its
        // two keys equals the source's value.
        double nameRanged = source.getPersistentData().m_128459_("NameRanged_ranged");
        return nameRanged != 0.0D
                && (nameRanged == target.getPersistentData().m_128459_("NameRanged")
                || nameRanged == target.getPersistentData().m_128459_("NameRanged_ranged"));
    }

    /**
     * Moves the projectile to the impact point and clears both flags. It then stores a power
     * vector of direction times speed, resets cnt1 and zeroes velocity. For example, direction
     * (0,0,1) at speed s stores z_power = s. storedPowerDirection reads these same keys.
     */
    private static void detonateAt(Entity projectile, Vec3 position) {
        CompoundTag tag = projectile.getPersistentData();
        Vec3 direction = direction(projectile);
        projectile.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, projectile.m_146908_(), projectile.m_146909_());
        EntityPersistentData.clear(tag, GojoEntityData.LAUNCHED_RED);
        EntityPersistentData.clear(tag, GojoEntityData.RED_DIRECTION_LOCKED);
        double speed = GojoLimitlessProjectileKinematics.redProjectileSpeed();
        tag.m_128347_("x_power", direction.f_82479_ * speed);
        tag.m_128347_("y_power", direction.f_82480_ * speed);
        tag.m_128347_("z_power", direction.f_82481_ * speed);
        tag.m_128347_("cnt1", 0.0D);
        projectile.m_20256_(Vec3.f_82478_);
    }

    /**
     * Used when the owner can't be resolved. Returns the direction of the stored power vector, or
     * the projectile's look vector if that can't be normalised.
     */
    private static Vec3 storedPowerDirection(Entity projectile) {
        return GojoLimitlessProjectileKinematics.normalizeOrDefault(
                new Vec3(
                        projectile.getPersistentData().m_128459_("x_power"),
                        projectile.getPersistentData().m_128459_("y_power"),
                        projectile.getPersistentData().m_128459_("z_power")),
                projectile.m_20154_());
    }
}
