/*
 * Moves entities from an owner's shadow blocks into a shadow dimension and back. tryCapture sends
 * a root entity standing fully inside its owner's shadow to that owner's slot and writes a capture
 * record in MegumiShadowWorldData. tickCaptured then checks the entity every tick and releases it
 * when the top of its box rises through the slot centre height, mapping its offset back to the
 * origin world. Owner death, retries of pending releases and cleanup of stale records also end
 * captures. Every teleport runs inside a temporary chunk loader that a finally block removes, and
 * released entities have their submerged state cleared.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class MegumiShadowCaptureService {
    /**
     * Key of the dimension that holds captured entities; capture is refused from inside it, and
     * tickCaptured acts only there.
     */
    static final ResourceKey<Level> SHADOW_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("jja", "shadow"));

    private MegumiShadowCaptureService() {
    }

    static void tryCapture(ServerLevel level, Entity candidate, UUID ownerId) {
        if (level.m_46472_().equals(SHADOW_DIMENSION) || !ShadowTeleportation.isAvailable()
                || candidate == null) {
            return;
        }
        // Capture acts on the candidate's root, and any entity in the root's m_20199_ stream that
        // carries the owner's UUID blocks the capture.
        Entity root = candidate.m_20201_();
        boolean containsOwner = root.m_20199_()
                .anyMatch(entity -> ownerId.equals(entity.m_20148_()));
        if (!MegumiShadowCaptureRules.shouldCapture(root.m_20148_(), ownerId, containsOwner)
                || !MegumiShadowCollision.isEntityFullyInsideOwnedShadow(level, root, ownerId)) {
            return;
        }
        ServerLevel destination = level.m_7654_().m_129880_(SHADOW_DIMENSION);
        if (destination == null) {
            return;
        }

        MegumiShadowWorldData data = MegumiShadowWorldData.get(level.m_7654_());
        // An existing record means the root is already captured; returning here keeps one record
        // per root.
        if (data.capture(root.m_20148_()) != null) {
            return;
        }
        // Each owner has one slot centre. Chunk coordinates come from block coordinates shifted
        // right by 4, which floors, so block x -37 gives chunk -3.
        Vec3 center = data.slotCenter(ownerId);
        Object loader = ShadowTeleportation.createChunkLoader(SHADOW_DIMENSION,
                BlockPos.m_274446_(center).m_123341_() >> 4,
                BlockPos.m_274446_(center).m_123343_() >> 4, 1);
        ShadowTeleportation.addChunkLoader(loader);
        try {
            // The record is written before the teleport and removed again if teleport returns
            // false, so a failed move leaves no capture behind.
            data.capture(root.m_20148_(), ownerId, level.m_46472_(), root.m_20182_());
            if (ShadowTeleportation.teleport(root, destination,
                    center.m_82520_(0.0, -root.m_20206_() - 0.25, 0.0))) {
                EntityPersistentData.set(root, MegumiEntityData.SHADOW_SUBMERGED, true);
                // Storing the top of the box now gives the first crossing test its starting
                // height.
                EntityPersistentData.set(root, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y,
                        root.m_20191_().f_82292_);
            } else {
                data.removeCapture(root.m_20148_());
            }
        } finally {
            ShadowTeleportation.removeChunkLoader(loader);
        }
    }

    static void tickCaptured(Entity entity) {
        // Only root entities in the shadow dimension are handled; riders are reached through the
        // root's m_20199_ stream.
        if (!(entity.m_9236_() instanceof ServerLevel level)
                || !level.m_46472_().equals(SHADOW_DIMENSION)
                || entity.m_20201_() != entity) {
            return;
        }
        MegumiShadowWorldData data = MegumiShadowWorldData.get(level.m_7654_());
        MegumiShadowWorldData.CaptureRecord record = data.capture(entity.m_20148_());
        if (record == null) {
            return;
        }
        boolean containsOwner = entity.m_20199_()
                .anyMatch(passenger -> record.ownerId().equals(passenger.m_20148_()));
        // Order matters. Records where the root is the owner or carries the owner are released
        // first, then pending releases from owner death, and only then the normal surface check.
        if (MegumiShadowCaptureRules.isLegacyOwnerCapture(
                record.rootId(), record.ownerId(), containsOwner)) {
            releaseLegacyOwnerCapture(entity, data, record);
            return;
        }

        if (record.hasPendingRelease()) {
            releaseTo(entity, data, record, record.releaseDimension(), record.releasePosition());
            return;
        }

        Vec3 center = data.slotCenter(record.ownerId());
        // Without a stored value the current top is used, so the first tick after losing it cannot
        // count as a crossing.
        double previousMaxY = EntityPersistentData.contains(
                entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y)
                ? EntityPersistentData.get(entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y)
                : entity.m_20191_().f_82292_;
        double currentMaxY = entity.m_20191_().f_82292_;
        // Stored before the test, so each tick compares against the previous tick's top.
        EntityPersistentData.set(entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y, currentMaxY);
        // Example with centre y 64: a previous top of 63.9 and a current top of 64.1 cross. If no
        // exit is found, the entity is pushed back under and must cross again.
        if (MegumiShadowCaptureRules.crossedSurface(
                previousMaxY, currentMaxY, center.f_82480_)) {
            if (release(entity, data, record, center)) {
                return;
            }
            keepBelowSurface(entity, center.f_82480_);
        }
        // Breathing runs for every living entity in the stack, with the slot centre height as the
        // water line.
        entity.m_20199_().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast)
                .forEach(living -> MegumiShadowBreathingService.tick(living, center.f_82480_));
    }

    /**
     * Fails when the origin dimension is not loaded or when no position in the mapped column
     * accepts the body.
     */
    private static boolean release(Entity entity, MegumiShadowWorldData data,
            MegumiShadowWorldData.CaptureRecord record, Vec3 slotCenter) {
        ServerLevel destination = entity.m_20194_().m_129880_(record.originDimension());
        if (destination == null) {
            return false;
        }
        Optional<Vec3> target = findMappedExit(entity, destination, record, slotCenter);
        return target.isPresent()
                && releaseTo(entity, data, record, destination.m_46472_(), target.get());
    }

    /**
     * Returns false without touching the record when the destination level is absent or the
     * teleport fails, so a later call can retry.
     */
    private static boolean releaseTo(Entity entity, MegumiShadowWorldData data,
            MegumiShadowWorldData.CaptureRecord record, ResourceKey<Level> destinationKey,
            Vec3 target) {
        ServerLevel destination = entity.m_20194_().m_129880_(destinationKey);
        if (destination == null) {
            return false;
        }
        Object loader = ShadowTeleportation.createChunkLoader(destination.m_46472_(),
                BlockPos.m_274446_(target).m_123341_() >> 4,
                BlockPos.m_274446_(target).m_123343_() >> 4, 1);
        ShadowTeleportation.addChunkLoader(loader);
        try {
            if (!ShadowTeleportation.teleport(entity, destination, target)) {
                return false;
            }
            // Pending releases scatter the entity. Each horizontal component is (draw - 0.5) * 2,
            // so a draw of 0.75 gives 0.5, and the vertical component is a raw draw.
            if (record.hasPendingRelease()) {
                entity.m_20334_((destination.f_46441_.m_188500_() - 0.5) * 2.0,
                        destination.f_46441_.m_188500_(),
                        (destination.f_46441_.m_188500_() - 0.5) * 2.0);
            }
            data.removeCapture(entity.m_20148_());
            MegumiShadowCollision.clearSubmergedState(entity);
            EntityPersistentData.clear(entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y);
            return true;
        } finally {
            ShadowTeleportation.removeChunkLoader(loader);
        }
    }

    /**
     * Every record of the owner is marked pending first. Captures whose entity is not found now
     * are still sent to the death position later by tickCaptured or retryPendingReleases.
     */
    static void releaseOwnerCaptures(Entity owner, ServerLevel deathLevel, Vec3 deathPosition) {
        if (owner == null || owner.m_20194_() == null) {
            return;
        }
        MegumiShadowWorldData data = MegumiShadowWorldData.get(owner.m_20194_());
        ServerLevel shadow = owner.m_20194_().m_129880_(SHADOW_DIMENSION);
        if (shadow == null) {
            return;
        }
        for (MegumiShadowWorldData.CaptureRecord record : data.capturesForOwner(owner.m_20148_())) {
            data.markPendingRelease(record.rootId(), deathLevel.m_46472_(), deathPosition);
            Entity captured = shadow.m_8791_(record.rootId());
            if (captured == null) {
                continue;
            }
            Object loader = ShadowTeleportation.createChunkLoader(deathLevel.m_46472_(),
                    BlockPos.m_274446_(deathPosition).m_123341_() >> 4,
                    BlockPos.m_274446_(deathPosition).m_123343_() >> 4, 1);
            ShadowTeleportation.addChunkLoader(loader);
            try {
                // Only a successful teleport removes the record; otherwise the record stays
                // pending.
                if (ShadowTeleportation.teleport(captured, deathLevel, deathPosition)) {
                    captured.m_20334_((deathLevel.f_46441_.m_188500_() - 0.5) * 2.0,
                            deathLevel.f_46441_.m_188500_(),
                            (deathLevel.f_46441_.m_188500_() - 0.5) * 2.0);
                    data.removeCapture(record.rootId());
                    MegumiShadowCollision.clearSubmergedState(captured);
                }
            } finally {
                ShadowTeleportation.removeChunkLoader(loader);
            }
        }
    }

    /**
     * Loads the chunks around each pending record's slot so the captured entity can be looked up
     * by UUID, then releases it to its stored release position. Entities that are not found stay
     * pending.
     */
    static void retryPendingReleases(ServerLevel shadow) {
        MegumiShadowWorldData data = MegumiShadowWorldData.get(shadow.m_7654_());
        for (MegumiShadowWorldData.CaptureRecord record : data.pendingReleases()) {
            Vec3 slotCenter = data.slotCenter(record.ownerId());
            Object loader = ShadowTeleportation.createChunkLoader(SHADOW_DIMENSION,
                    BlockPos.m_274446_(slotCenter).m_123341_() >> 4,
                    BlockPos.m_274446_(slotCenter).m_123343_() >> 4, 1);
            ShadowTeleportation.addChunkLoader(loader);
            try {
                Entity captured = shadow.m_8791_(record.rootId());
                if (captured != null) {
                    releaseTo(captured, data, record, record.releaseDimension(),
                            record.releasePosition());
                }
            } finally {
                ShadowTeleportation.removeChunkLoader(loader);
            }
        }
    }

    /**
     * Drops records whose root is missing from the shadow dimension but present in another level,
     * since it left without going through a release path. Roots found in no level keep their
     * record.
     */
    static void cleanupExternalTransfers(ServerLevel shadow) {
        MegumiShadowWorldData data = MegumiShadowWorldData.get(shadow.m_7654_());
        for (MegumiShadowWorldData.CaptureRecord record : data.captures()) {
            if (shadow.m_8791_(record.rootId()) != null) {
                continue;
            }
            for (ServerLevel level : shadow.m_7654_().m_129785_()) {
                if (level.m_46472_().equals(SHADOW_DIMENSION)) {
                    continue;
                }
                Entity entity = level.m_8791_(record.rootId());
                if (entity != null) {
                    data.removeCapture(record.rootId());
                    MegumiShadowCollision.clearSubmergedState(entity);
                    EntityPersistentData.clear(entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y);
                    break;
                }
            }
        }
    }

    /**
     * Removes the record for an entity whose m_6084_() is false or that is outside the shadow
     * dimension; an entity that passes both checks keeps its record.
     */
    static void removeStaleCapture(Entity entity) {
        if (entity == null || entity.m_20194_() == null) {
            return;
        }
        MegumiShadowWorldData data = MegumiShadowWorldData.get(entity.m_20194_());
        MegumiShadowWorldData.CaptureRecord record = data.capture(entity.m_20148_());
        if (record == null) {
            return;
        }
        if (!entity.m_6084_() || !entity.m_9236_().m_46472_().equals(SHADOW_DIMENSION)) {
            data.removeCapture(entity.m_20148_());
            MegumiShadowCollision.clearSubmergedState(entity);
            EntityPersistentData.clear(entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y);
        }
    }

    /**
     * Sends the entity back to its capture position in the origin dimension, lifted to the first
     * clear spot found by findSafePosition. Nothing happens if that dimension is not loaded.
     */
    private static void releaseLegacyOwnerCapture(Entity entity, MegumiShadowWorldData data,
            MegumiShadowWorldData.CaptureRecord record) {
        ServerLevel destination = entity.m_20194_().m_129880_(record.originDimension());
        if (destination == null) {
            return;
        }
        Vec3 target = findSafePosition(entity, destination, record.originPosition());
        releaseTo(entity, data, record, destination.m_46472_(), target);
    }

    private static Optional<Vec3> findMappedExit(Entity entity, ServerLevel destination,
            MegumiShadowWorldData.CaptureRecord record, Vec3 slotCenter) {
        // The entity's horizontal offset from the slot centre is applied to the capture position:
        // origin x 100.5, entity x 1002.0 and centre 1000.0 give 102.5.
        double mappedX = MegumiShadowCaptureRules.mapCoordinate(
                record.originPosition().f_82479_, entity.m_20185_(), slotCenter.f_82479_);
        double mappedZ = MegumiShadowCaptureRules.mapCoordinate(
                record.originPosition().f_82481_, entity.m_20189_(), slotCenter.f_82481_);
        int blockX = Mth.m_14107_(mappedX);
        int blockZ = Mth.m_14107_(mappedZ);
        // Scan the whole column for owned shadow blocks the body fits on; prefer the one closest to the capture height.
        return StreamSupport
                .stream(BlockPos.m_121976_(blockX, destination.m_141937_(), blockZ, blockX,
                        destination.m_151558_() - 1, blockZ).spliterator(), false)
                .map(pos -> new ExitCandidate(new Vec3(mappedX, pos.m_123342_() + 1.0, mappedZ),
                        MegumiShadowLifecycle.isOwnedShadowBlock(destination, pos,
                                record.ownerId())))
                .filter(candidate -> MegumiShadowCaptureRules.canExit(candidate.hasOwnedShadow(),
                        destination.m_45756_(entity, movedBox(entity, candidate.target()))))
                .map(ExitCandidate::target)
                .min(Comparator.comparingDouble(
                        target -> Math.abs(target.f_82480_ - record.originPosition().f_82480_)));
    }

    /**
     * Tries origin and each of the 16 positions above it, one block apart, and returns the first
     * whose moved box passes m_45756_. If none pass, origin is returned anyway.
     */
    private static Vec3 findSafePosition(Entity entity, ServerLevel level, Vec3 origin) {
        for (int offset = 0; offset <= 16; offset++) {
            Vec3 target = origin.m_82520_(0.0, offset, 0.0);
            if (level.m_45756_(entity, movedBox(entity, target))) {
                return target;
            }
        }
        return origin;
    }

    /**
     * Shifts the current bounding box by the distance to target, so collision can be tested there
     * without moving the entity.
     */
    private static AABB movedBox(Entity entity, Vec3 target) {
        return entity.m_20191_().m_82386_(
                target.f_82479_ - entity.m_20185_(),
                target.f_82480_ - entity.m_20186_(),
                target.f_82481_ - entity.m_20189_());
    }

    /**
     * Example: a top of 64.3 over surface 64 gives an overflow of 0.3, so the entity moves down
     * 0.3001 and its top ends just under the surface. Upward motion is zeroed and the new top is
     * stored, so only a fresh rise counts as a crossing.
     */
    private static void keepBelowSurface(Entity entity, double surfaceY) {
        double overflow = entity.m_20191_().f_82292_ - surfaceY;
        if (overflow > 0.0) {
            entity.m_6034_(entity.m_20185_(), entity.m_20186_() - overflow - 0.0001,
                    entity.m_20189_());
        }
        Vec3 movement = entity.m_20184_();
        if (movement.f_82480_ > 0.0) {
            entity.m_20334_(movement.f_82479_, 0.0, movement.f_82481_);
        }
        EntityPersistentData.set(entity, MegumiEntityData.SHADOW_PREVIOUS_MAX_Y,
                entity.m_20191_().f_82292_);
    }

    /**
     * Pairs a position one block above a scanned block with whether that block is an owned shadow
     * block.
     */
    private record ExitCandidate(Vec3 target, boolean hasOwnedShadow) {
    }
}
