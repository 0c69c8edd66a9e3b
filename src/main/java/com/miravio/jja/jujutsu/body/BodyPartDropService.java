/*
 * Turns body parts that reach zero health during damage into drop entities, in two phases.
 * queueNewZeroPartDrops compares the part state with the zero set that captureZeroParts took
 * before the damage. It records newly zeroed parts in a per-entity PendingBatch keyed by UUID and
 * snapshots launch data at that moment, and recordMotion later adds velocity changes to that
 * batch. flushPendingDrops removes the batch and creates one drop per part that is still at zero.
 * Between beginMotionCapture and the matching endMotionCapture on one thread, flushes are held
 * back and run together when the outermost capture ends.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class BodyPartDropService {

    /**
     * Used by resolveDroppedPartMaxHealth to scale a part's max health for its drop; for example,
     * 8.0 becomes 2.0.
     */
    static final float DROPPED_PART_MAX_HEALTH_FRACTION = 0.25F;
    /**
     * Minimum age in ticks checked by isNaturalDespawnDelayElapsed.
     */
    static final long NATURAL_DESPAWN_DELAY_TICKS = 100L;

    /**
     * Fallback used when the scaled value is zero, negative or not finite.
     */
    private static final float DEFAULT_DROP_MAX_HEALTH = 1.0F;
    /**
     * Shared across threads, with one batch per entity UUID; an entry lives from the first queued
     * drop until a flush or a drops-disabled check removes it.
     */
    private static final Map<UUID, PendingBatch> PENDING_DROPS = new ConcurrentHashMap<>();
    /**
     * Per thread, so a capture begun on one thread defers flushes only on that same thread.
     */
    private static final ThreadLocal<MotionCapture> MOTION_CAPTURE = new ThreadLocal<>();

    private BodyPartDropService() {
    }

    /**
     * Returns an empty set when the state is missing or not initialized, so callers can pass the
     * result straight back to queueNewZeroPartDrops as the before-damage snapshot.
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

    static void queueNewZeroPartDrops(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state,
            EnumSet<BodyPart> zeroPartsBeforeDamage, @Nullable DamageSource damageSource) {
        // A missing input, an unready state, or drops switched off by BodyDebugOverrides ends the
        // call with nothing queued.
        if (entity == null
                || state == null
                || !state.isInitialized()
                || entity.m_9236_().m_5776_()
                || zeroPartsBeforeDamage == null
                || !BodyDebugOverrides.arePartDropsEnabled(entity.m_20194_())) {
            return;
        }

        // The batch is fetched lazily, so an entity with no new zero parts gets no map entry.
        // computeIfAbsent keeps an existing batch, so launch data comes from the first queue call
        // before a flush and later calls only add parts.
        PendingBatch pendingBatch = null;
        // A part is queued only if it is active, at zero now, was not at zero before the damage,
        // and may drop; for example, a leg already at zero before the hit is not queued again.
        for (BodyPart bodyPart : BodyPart.values()) {
            if (!state.isPartActive(bodyPart)
                    || !state.isPartZero(bodyPart)
                    || zeroPartsBeforeDamage.contains(bodyPart)
                    || !shouldDropPart(entity, bodyPart)) {
                continue;
            }
            if (pendingBatch == null) {
                pendingBatch = PENDING_DROPS.computeIfAbsent(entity.m_20148_(),
                        ignored -> PendingBatch.capture(entity, state, damageSource));
            }
            // putIfAbsent keeps the max health recorded first if the same part is queued twice
            // before a flush.
            pendingBatch.drops.putIfAbsent(bodyPart, new PendingDrop(bodyPart, state.getMaxHealth(bodyPart)));
        }
    }

    static void flushPendingDrops(@Nullable LivingEntity entity) {
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // With drops disabled, the batch is discarded instead of being left in the map.
        if (!BodyDebugOverrides.arePartDropsEnabled(entity.m_20194_())) {
            PENDING_DROPS.remove(entity.m_20148_());
            return;
        }
        // Inside a motion capture the entity is only recorded, and the batch stays in the map so
        // recordMotion can still add knockback to it.
        if (deferFlush(entity)) {
            return;
        }

        PendingBatch pendingBatch = PENDING_DROPS.remove(entity.m_20148_());
        if (pendingBatch == null || pendingBatch.drops.isEmpty()) {
            return;
        }

        // The state is read again at flush time, and isDroppedPartRegenerated skips any part that
        // has gone back above zero or is no longer active since it was queued.
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        for (PendingDrop pending : pendingBatch.drops.values()) {
            if (!shouldDropPart(entity, pending.bodyPart()) || isDroppedPartRegenerated(state, pending.bodyPart())) {
                continue;
            }
            BodyPartDropEntity bodyPartDrop = BodyPartDropFactory.create(serverLevel, entity, pending.bodyPart(),
                    pending.originalPartMaxHealth(), pendingBatch.launchContext());
            // The factory may return null, and then that part yields no drop.
            if (bodyPartDrop != null) {
                serverLevel.m_7967_(bodyPartDrop);
            }
        }
    }

    /**
     * Calls nest: each one raises the depth by one and must be matched by one endMotionCapture on
     * the same thread.
     */
    static void beginMotionCapture() {
        MotionCapture capture = MOTION_CAPTURE.get();
        if (capture == null) {
            capture = new MotionCapture();
            MOTION_CAPTURE.set(capture);
        }
        capture.depth++;
    }

    /**
     * An unmatched call, with no capture or with depth at zero, does nothing.
     */
    static void endMotionCapture() {
        MotionCapture capture = MOTION_CAPTURE.get();
        if (capture == null || capture.depth <= 0) {
            return;
        }
        capture.depth--;
        if (capture.depth != 0) {
            return;
        }
        // The set is copied and the thread-local removed before flushing, so deferFlush sees no
        // capture and each flushPendingDrops call runs instead of deferring again.
        LivingEntity[] deferred = capture.deferred.toArray(LivingEntity[]::new);
        capture.deferred.clear();
        MOTION_CAPTURE.remove();
        for (LivingEntity entity : deferred) {
            flushPendingDrops(entity);
        }
    }

    /**
     * Adds the change between the two vectors to the entity's pending batch, which has an effect
     * only after a drop is queued and before the batch is flushed.
     */
    static void recordMotion(LivingEntity entity, @Nullable Vec3 before, @Nullable Vec3 after) {
        if (entity == null || before == null || after == null || entity.m_9236_().m_5776_()) {
            return;
        }
        Vec3 delta = after.m_82546_(before);
        // A delta with a non-finite component, or whose m_82556_ value is at most 1e-12, is
        // ignored, so neither NaN nor negligible motion reaches the sum.
        if (!finite(delta) || delta.m_82556_() <= 1.0E-12D) {
            return;
        }
        PendingBatch pendingBatch = PENDING_DROPS.get(entity.m_20148_());
        if (pendingBatch != null) {
            pendingBatch.netKnockback = pendingBatch.netKnockback.m_82549_(delta);
        }
    }

    static boolean shouldDropPart(@Nullable LivingEntity entity, BodyPart bodyPart) {
        return shouldDropPart(BodyHealthEntityProfile.isCursedSpirit(entity), bodyPart);
    }

    /**
     * The head never drops, the torso drops only for cursed spirits, and every other part always
     * drops; for example, TORSO with cursedSpirit false gives false.
     */
    static boolean shouldDropPart(boolean cursedSpirit, BodyPart bodyPart) {
        return bodyPart != BodyPart.HEAD && (cursedSpirit || bodyPart != BodyPart.TORSO);
    }

    /**
     * Example: 8.0 × 0.25 = 2.0, while 0, a negative value or NaN gives 1.0.
     */
    static float resolveDroppedPartMaxHealth(float originalPartMaxHealth) {
        float maxHealth = originalPartMaxHealth * DROPPED_PART_MAX_HEALTH_FRACTION;
        return Float.isFinite(maxHealth) && maxHealth > 0.0F ? maxHealth : DEFAULT_DROP_MAX_HEALTH;
    }

    /**
     * Example: for a drop created at 1000, this is false at game time 1099 and true from 1100
     * onward.
     */
    static boolean isNaturalDespawnDelayElapsed(long gameTime, long createdGameTime) {
        return gameTime - createdGameTime >= NATURAL_DESPAWN_DELAY_TICKS;
    }

    /**
     * Also true when the state or part is missing, so a flush with no usable state drops nothing.
     */
    static boolean isDroppedPartRegenerated(@Nullable PlayerBodyHealthState state, @Nullable BodyPart bodyPart) {
        return state == null
                || !state.isInitialized()
                || bodyPart == null
                || !state.isPartActive(bodyPart)
                || !state.isPartZero(bodyPart);
    }

    /**
     * Returns true and records the entity when the current thread is inside a capture; the
     * identity-based set holds each entity once however often it is flushed.
     */
    private static boolean deferFlush(LivingEntity entity) {
        MotionCapture capture = MOTION_CAPTURE.get();
        if (capture != null && capture.depth > 0) {
            capture.deferred.add(entity);
            return true;
        }
        return false;
    }

    private static boolean finite(Vec3 vector) {
        return Double.isFinite(vector.f_82479_) && Double.isFinite(vector.f_82480_) && Double.isFinite(vector.f_82481_);
    }

    /**
     * The part and its max health at the time it hit zero, passed later to BodyPartDropFactory.
     */
    private record PendingDrop(BodyPart bodyPart, float originalPartMaxHealth) {
    }

    private static final class MotionCapture {
        private int depth;
        private final Set<LivingEntity> deferred = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    /**
     * Launch data snapshotted from the owner when its first drop is queued, plus the knockback
     * that recordMotion sums afterwards.
     */
    private static final class PendingBatch {
        private final EnumMap<BodyPart, PendingDrop> drops = new EnumMap<>(BodyPart.class);
        private final Vec3 baseVelocity;
        private final Vec3 ownerCenter;
        @Nullable
        private final Vec3 attackerCenter;
        private final double standardMaxHealth;
        private final double ownerWidth;
        private final double ownerHeight;
        private final float ownerYaw;
        /**
         * Starts at Vec3.f_82478_ and is the only field changed after capture.
         */
        private Vec3 netKnockback = Vec3.f_82478_;

        private PendingBatch(Vec3 baseVelocity, Vec3 ownerCenter, @Nullable Vec3 attackerCenter,
                double standardMaxHealth, double ownerWidth, double ownerHeight, float ownerYaw) {
            this.baseVelocity = baseVelocity;
            this.ownerCenter = ownerCenter;
            this.attackerCenter = attackerCenter;
            this.standardMaxHealth = standardMaxHealth;
            this.ownerWidth = ownerWidth;
            this.ownerHeight = ownerHeight;
            this.ownerYaw = ownerYaw;
        }

        static PendingBatch capture(LivingEntity entity, PlayerBodyHealthState state, @Nullable DamageSource damageSource) {
            AABB box = entity.m_20191_();
            // The attacker center stays null when there is no damage source or m_7640_ returns no
            // entity.
            Entity attacker = damageSource == null ? null : damageSource.m_7640_();
            return new PendingBatch(entity.m_20184_(), box.m_82399_(),
                    attacker == null ? null : attacker.m_20191_().m_82399_(),
                    BodyPartDropPhysics.standardMassDenominator(state), box.m_82362_(), box.m_82376_(), entity.m_146908_());
        }

        /**
         * Builds a new context on each call, so it includes the knockback summed up to the flush.
         */
        BodyPartDropLaunchContext launchContext() {
            return new BodyPartDropLaunchContext(baseVelocity, ownerCenter, attackerCenter, netKnockback,
                    standardMaxHealth, ownerWidth, ownerHeight, ownerYaw);
        }
    }
}
