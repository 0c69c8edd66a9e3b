/*
 * Tracks which body parts of a living entity newly reach zero in one damage application, then
 * spawns a drop entity for each. A caller first snapshots the zero parts with captureZeroParts,
 * passes that set to queueNewZeroPartDrops after damage, and later calls flushPendingDrops. Queued
 * drops sit in a static map keyed by entity UUID until a flush removes them. At flush time a part
 * spawns only if it is still at zero and still eligible. The remaining helpers hold the drop
 * rules, the dropped part's max health and the despawn timing.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.admin.debug.JjaDebugWorldSettingsService;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

final class BodyPartDropService {
    /**
     * Share of the original part's max health that a dropped part keeps; an original max of 8.0
     * gives 2.0.
     */
    static final float DROPPED_PART_MAX_HEALTH_FRACTION = 0.25F;
    static final long NATURAL_DESPAWN_DELAY_TICKS = 100L;

    /**
     * Fallback max health when the scaled value is not finite or not positive.
     */
    private static final float DEFAULT_DROP_MAX_HEALTH = 1.0F;
    /**
     * Per-entity queue keyed by UUID. An entry lives from the first queued part until
     * flushPendingDrops removes the whole inner map at once.
     */
    private static final Map<UUID, EnumMap<BodyPart, PendingDrop>> PENDING_DROPS = new ConcurrentHashMap<>();

    private BodyPartDropService() {
    }

    /**
     * Returns a new, possibly empty set. A null or uninitialized state yields an empty set, so
     * every part at zero after damage then counts as new.
     */
    static EnumSet<BodyPart> captureZeroParts(@Nullable PlayerBodyHealthState state) {
        EnumSet<BodyPart> zeroParts = EnumSet.noneOf(BodyPart.class);
        if (state == null || !state.isInitialized()) {
            return zeroParts;
        }

        for (BodyPart bodyPart : BodyPart.values()) {
            if (state.isPartZero(bodyPart)) {
                zeroParts.add(bodyPart);
            }
        }
        return zeroParts;
    }

    // Queues a drop for every active part that reached zero during this damage application.
    static void queueNewZeroPartDrops(
        @Nullable LivingEntity entity,
        @Nullable PlayerBodyHealthState state,
        EnumSet<BodyPart> zeroPartsBeforeDamage
    ) {
        // Nothing is queued for null input, an uninitialized state, or when m_5776_ is true on the
        // entity's m_9236_ level.
        if (entity == null || state == null || !state.isInitialized() || entity.m_9236_().m_5776_()) {
            return;
        }

        // A null baseline set leaves nothing to compare against, so it queues nothing. The world
        // setting can also switch drops off.
        if (zeroPartsBeforeDamage == null || !JjaDebugWorldSettingsService.areBodyPartDropsEnabled(entity.m_20194_())) {
            return;
        }

        // Created lazily so an entity with no newly zeroed part leaves no map entry behind.
        EnumMap<BodyPart, PendingDrop> pendingDrops = null;
        for (BodyPart bodyPart : BodyPart.values()) {
            if (!state.isPartActive(bodyPart)) {
                continue;
            }
            // A part qualifies only if it is zero now, was not zero before the damage, and passes
            // shouldDropPart.
            if (!state.isPartZero(bodyPart) || zeroPartsBeforeDamage.contains(bodyPart) || !shouldDropPart(entity, bodyPart)) {
                continue;
            }
            if (pendingDrops == null) {
                pendingDrops = PENDING_DROPS.computeIfAbsent(entity.m_20148_(), ignored -> new EnumMap<>(BodyPart.class));
            }
            // putIfAbsent keeps the first recorded max health if the same part is queued again
            // before a flush.
            pendingDrops.putIfAbsent(bodyPart, new PendingDrop(bodyPart, state.getMaxHealth(bodyPart)));
        }
    }

    // Spawns the queued drops, skipping parts that have been restored in the meantime.
    static void flushPendingDrops(@Nullable LivingEntity entity) {
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!JjaDebugWorldSettingsService.areBodyPartDropsEnabled(entity.m_20194_())) {
            // The queue is discarded even while drops are disabled, so turning the setting back on
            // does not spawn stale drops.
            PENDING_DROPS.remove(entity.m_20148_());
            return;
        }

        // Removing the queue before spawning means each queued drop is handled at most once.
        EnumMap<BodyPart, PendingDrop> pendingDrops = PENDING_DROPS.remove(entity.m_20148_());
        if (pendingDrops == null || pendingDrops.isEmpty()) {
            return;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        for (PendingDrop pending : pendingDrops.values()) {
            // Both checks are repeated because the part may have been restored, or the entity
            // changed, between queuing and flushing. A null state counts as regenerated, so
            // nothing spawns.
            if (!shouldDropPart(entity, pending.bodyPart()) || isDroppedPartRegenerated(state, pending.bodyPart())) {
                continue;
            }
            // Uses the max health captured at queue time, not the current one.
            BodyPartDropEntity bodyPartDrop = BodyPartDropEntity.create(serverLevel, entity, pending.bodyPart(), pending.originalPartMaxHealth());
            if (bodyPartDrop != null) {
                serverLevel.m_7967_(bodyPartDrop);
            }
        }
    }

    static boolean shouldDropPart(@Nullable LivingEntity entity, BodyPart bodyPart) {
        return shouldDropPart(BodyHealthEntityProfile.isCursedSpirit(entity), bodyPart);
    }

    // The head never drops; the torso drops only for cursed spirits.
    static boolean shouldDropPart(boolean cursedSpirit, BodyPart bodyPart) {
        if (bodyPart == BodyPart.HEAD) {
            return false;
        }

        // A cursed spirit drops every part but the head; any other entity drops neither head nor
        // torso, so a non-cursed TORSO gives false.
        return cursedSpirit || bodyPart != BodyPart.TORSO;
    }

    static float resolveDroppedPartMaxHealth(float originalPartMaxHealth) {
        // For example, 8.0 becomes 2.0; an input of 0, a negative value, NaN or infinity gives
        // 1.0.
        float maxHealth = originalPartMaxHealth * DROPPED_PART_MAX_HEALTH_FRACTION;
        return Float.isFinite(maxHealth) && maxHealth > 0.0F ? maxHealth : DEFAULT_DROP_MAX_HEALTH;
    }

    static boolean isNaturalDespawnDelayElapsed(long gameTime, long createdGameTime) {
        // With creation at tick 1000, tick 1100 gives a difference of 100 and returns true; tick
        // 1099 returns false.
        return gameTime - createdGameTime >= NATURAL_DESPAWN_DELAY_TICKS;
    }

    static boolean isDroppedPartRegenerated(@Nullable PlayerBodyHealthState state, @Nullable BodyPart bodyPart) {
        // Missing state or part is treated as regenerated, which suppresses the drop.
        if (state == null || !state.isInitialized() || bodyPart == null) {
            return true;
        }
        // A part counts as regenerated once it is inactive or no longer at zero.
        return !state.isPartActive(bodyPart) || !state.isPartZero(bodyPart);
    }

    /**
     * The part and its max health at the moment it was queued.
     */
    private record PendingDrop(BodyPart bodyPart, float originalPartMaxHealth) {
    }
}
