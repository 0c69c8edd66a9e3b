package com.miravio.jja.world.jjc.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;

/**
 * Stateless compatibility view over JJC ownership and targeting state.
 *
 * <p>Entity UUIDs are resolved only on a server level.
 */
public final class JjcEntityRelations {
    /**
     * This bounds owner walks to five lookups. The visited sets separately stop cycles earlier.
     */
    private static final int MAX_OWNER_DEPTH = 5;

    /**
     * These keys index the persisted data, so changing one loses access to values already stored.
     */
    private static final String OWNER_UUID = "OWNER_UUID";
    private static final String OWNER_NAME = "owner_name_data";
    private static final String TARGET_UUID = "TARGET_UUID";
    private static final String TARGET_COUNT = "cnt_target";
    private static final String FRIEND_NUMBER = "friend_num";
    private static final String FRIEND_WORKER_NUMBER = "friend_num_worker";

    private JjcEntityRelations() {
    }

    /**
     * Returns the raw JJC owner UUID, or an empty string when unset.
     */
    public static String ownerUuid(@Nullable Entity entity) {
        // A missing key reads as an empty string. Every reader treats a blank value as unset.
        return entity == null ? "" : entity.getPersistentData().m_128461_(OWNER_UUID);
    }

    /**
     * Stores the owner's current UUID in JJC's compatibility field.
     */
    public static void setOwner(@Nullable Entity entity, @Nullable Entity owner) {
        setOwnerUuid(entity, owner == null ? "" : owner.m_20149_());
    }

    /**
     * Stores a raw UUID string in JJC's compatibility field.
     */
    public static void setOwnerUuid(@Nullable Entity entity, @Nullable String uuid) {
        if (entity != null) {
            entity.getPersistentData().m_128359_(OWNER_UUID, uuid == null ? "" : uuid);
        }
    }

    /**
     * Stores JJC's owner display name.
     */
    public static void setOwnerName(@Nullable Entity entity, @Nullable String name) {
        if (entity != null) {
            entity.getPersistentData().m_128359_(OWNER_NAME, name == null ? "" : name);
        }
    }

    /**
     * Resolves a raw UUID through the server level's entities.
     *
     * @param level authoritative level; only {@link ServerLevel} is a valid entity source
     */
    @Nullable
    public static Entity resolve(@Nullable LevelAccessor level, @Nullable String uuid) {
        // Client levels, null input and blank input resolve to null without any lookup.
        if (!(level instanceof ServerLevel serverLevel) || uuid == null || uuid.isBlank()) {
            return null;
        }
        // Malformed UUID text yields null instead of propagating the exception.
        try {
            return serverLevel.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Returns the direct owner without following a chain.
     */
    @Nullable
    public static Entity directOwner(@Nullable LevelAccessor level, @Nullable Entity entity) {
        return resolve(level, ownerUuid(entity));
    }

    /**
     * Returns the first current living owner.
     */
    @Nullable
    public static LivingEntity firstLivingOwner(@Nullable LevelAccessor level, @Nullable Entity entity) {
        // A projectile starts from its vanilla owner rather than the persisted field. A living
        // starting point is returned as itself.
        Entity current = entity instanceof Projectile projectile ? projectile.m_19749_() : entity;
        if (current instanceof LivingEntity living) {
            return living;
        }

        Set<String> visited = new HashSet<>();
        // A UUID that cannot be resolved leaves current null, which ends the loop.
        for (int depth = 0; current != null && depth < MAX_OWNER_DEPTH; depth++) {
            String uuid = ownerUuid(current);
            // A repeated UUID means the chain has a cycle.
            if (uuid.isBlank() || !visited.add(uuid)) {
                break;
            }
            current = resolve(level, uuid);
            if (current instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * Follows JJC's bounded owner chain: starting entity -> direct owner -> apex owner.
     *
     * <p>The walk stops at the first missing UUID or cycle and returns that last resolvable entity.
     *
     * @return {@code null} when no owner chain can be followed
     */
    @Nullable
    public static Entity rootOwner(@Nullable LevelAccessor level, @Nullable Entity entity) {
        return rootOwner(level, entity, false);
    }

    /**
     * Follows the owner chain while every step is a current {@link LivingEntity}.
     */
    @Nullable
    public static LivingEntity rootLivingOwner(@Nullable LevelAccessor level, @Nullable Entity entity) {
        Entity owner = rootOwner(level, entity, true);
        return owner instanceof LivingEntity living ? living : null;
    }

    @Nullable
    private static Entity rootOwner(
            @Nullable LevelAccessor level,
            @Nullable Entity entity,
            boolean livingOwnersOnly
    ) {
        Entity current = entity;
        Set<String> visited = new HashSet<>();
        for (int depth = 0; current != null && depth < MAX_OWNER_DEPTH; depth++) {
            String uuid = ownerUuid(current);
            if (uuid.isBlank() || !visited.add(uuid)) {
                break;
            }
            Entity owner = resolve(level, uuid);
            // In living-only mode the walk stops before a non-living owner and keeps the last
            // living one reached.
            if (owner == null || (livingOwnersOnly && !(owner instanceof LivingEntity))) {
                break;
            }
            current = owner;
        }
        // Null when no step was taken, so an entity with no resolvable owner is never reported as
        // its own root.
        return current == entity ? null : current;
    }

    // JJC's persisted target fields.

    public static String targetUuid(@Nullable Entity entity) {
        return entity == null ? "" : entity.getPersistentData().m_128461_(TARGET_UUID);
    }

    public static double targetCount(@Nullable Entity entity) {
        // A missing key reads as 0.
        return entity == null ? 0.0D : entity.getPersistentData().m_128459_(TARGET_COUNT);
    }

    public static void setTargetCount(@Nullable Entity entity, double count) {
        if (entity != null) {
            // Negative counts are stored as 0.
            entity.getPersistentData().m_128347_(TARGET_COUNT, Math.max(0.0D, count));
        }
    }

    /**
     * Stores {@code target}'s UUID in JJC's target field.
     */
    public static void setTarget(@Nullable Entity entity, @Nullable Entity target) {
        setTargetUuid(entity, target == null ? "" : target.m_20149_());
    }

    /**
     * Stores a raw UUID string in JJC's target field.
     */
    public static void setTargetUuid(@Nullable Entity entity, @Nullable String uuid) {
        if (entity != null) {
            entity.getPersistentData().m_128359_(TARGET_UUID, uuid == null ? "" : uuid);
        }
    }

    public static void clearTarget(@Nullable Entity entity) {
        setTargetUuid(entity, "");
    }

    /**
     * Clears the persisted target, resets the target counter and drops the Mob's own target.
     */
    public static void clearMobTarget(@Nullable Mob mob) {
        if (mob != null) {
            clearTarget(mob);
            // This is the same as setTargetCount(mob, 0).
            mob.getPersistentData().m_128347_(TARGET_COUNT, 0.0D);
            // The vanilla AI target is cleared as well, so both the persisted target and the live
            // one are dropped.
            mob.m_6710_(null);
        }
    }

    /**
     * This is read only here, and a missing key reads as 0.
     */
    public static double friendNumber(@Nullable Entity entity) {
        return entity == null ? 0.0D : entity.getPersistentData().m_128459_(FRIEND_NUMBER);
    }

    public static double friendWorkerNumber(@Nullable Entity entity) {
        return entity == null ? 0.0D : entity.getPersistentData().m_128459_(FRIEND_WORKER_NUMBER);
    }
}
