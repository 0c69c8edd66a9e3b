/*
 * Manages the interior slots that domain expansion sessions use in the shared domain dimension. It
 * picks a free slot center on a 1024-block grid and ties each slot to a chunk loader through
 * DomainPortals. It also clears the blocks and scene visual entities of a slot and marks or
 * refreshes the barrier entities standing at a slot's center. Session lookups, containment checks
 * and slot allocation all walk DomainPortalExecutionContext.SESSIONS, so their results follow
 * whatever that shared map holds at call time.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DomainPortalRuntime {
    private DomainPortalRuntime() {
    }

    static Vec3 mapRelativePosition(Vec3 position, Vec3 sourceCenter, Vec3 targetCenter) {
        return DomainExpansionCoordinateMapping.mapRelativePosition(position, sourceCenter, targetCenter);
    }

    /**
     * Wipes all recorded shell damage for the session: the hole records, the scaled boundary
     * portals and the keys of portals already marked expired. A later shell then starts with no
     * stale holes or expiry bookkeeping.
     */
    static void resetShellDamage(DomainExpansionSession session) {
        session.domainBoundaryHoles.clear();
        ScaledDomainBoundaryPortalSyncService.clearScaledDomainBoundaryPortals(session.scaledDomainBoundaryPortals);
        session.expiredScaledDomainBoundaryPortalKeys.clear();
    }

    static void markBarrierForBreak(ServerLevel barrierLevel, Vec3 interiorCenter, double exteriorBoundaryRadius) {
        for (LivingEntity barrier : findBarrierEntities(barrierLevel, interiorCenter)) {
            CompoundTag persistentData = barrier.getPersistentData();
            // Only a barrier not yet flagged Break has cnt_break zeroed, so calling this again on
            // a barrier that is already breaking keeps its current count.
            if (!persistentData.m_128471_("Break")) {
                persistentData.m_128347_("cnt_break", 0.0D);
            }
            persistentData.m_128379_("Break", true);
            // The collapse radius is floored at 1.0, so a zero or negative exteriorBoundaryRadius
            // still stores 1.0.
            EntityPersistentData.set(persistentData, DomainEntityData.DE_COLLAPSE_RADIUS,
                    Math.max(exteriorBoundaryRadius, 1.0D));
        }
    }

    /**
     * Undoes a pending break on each barrier at the interior center and zeroes its cnt_life2 and
     * cnt_break counters. The neutralization effect lasts only 5 ticks, so it lapses unless this
     * runs again within that time.
     */
    static void refreshLinkedBarrierKeepalive(ServerLevel barrierLevel, Vec3 interiorCenter) {
        for (LivingEntity barrier : findBarrierEntities(barrierLevel, interiorCenter)) {
            barrier.getPersistentData().m_128379_("Break", false);
            barrier.getPersistentData().m_128347_("cnt_life2", 0.0D);
            barrier.getPersistentData().m_128347_("cnt_break", 0.0D);
            // Amplifier 0, with ambient and visible both false, so the effect shows no particles.
            barrier.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.NEUTRALIZATION), 5, 0, false, false));
        }
    }

    /**
     * Returns living entities of the domain expansion entity type whose boxes intersect a
     * 2.5-block cube centred on interiorCenter. An empty list means no barrier sits there.
     */
    static List<LivingEntity> findBarrierEntities(ServerLevel barrierLevel, Vec3 interiorCenter) {
        return barrierLevel.m_6443_(
                LivingEntity.class,
                new AABB(
                        interiorCenter.f_82479_ - 1.25D,
                        interiorCenter.f_82480_ - 1.25D,
                        interiorCenter.f_82481_ - 1.25D,
                        interiorCenter.f_82479_ + 1.25D,
                        interiorCenter.f_82480_ + 1.25D,
                        interiorCenter.f_82481_ + 1.25D
                ),
                entity -> JjcEntityTypes.is(entity, JjcEntityType.DOMAIN_EXPANSION_ENTITY)
        );
    }

    /**
     * Removes this session's scene visual entities inside its interior slot whatever their owner.
     * The ForOwner variant below also requires the owner to match.
     */
    static void discardInteriorDomainVisualEntities(ServerLevel domainLevel, DomainExpansionSession session) {
        // Matches are gathered first and discarded in a second pass, so the level's entity
        // iteration is not changed while it runs.
        List<Entity> toDiscard = new ArrayList<>();
        for (Entity entity : domainLevel.m_8583_()) {
            if (DomainEntityRelocationRuntime.isSessionSceneVisualEntity(entity, session)
                    && DomainEntityRelocationRuntime.isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
                toDiscard.add(entity);
            }
        }

        for (Entity entity : toDiscard) {
            entity.m_146870_();
        }
    }

    static void discardExteriorSceneVisualMirrors(ServerLevel exteriorLevel, DomainExpansionSession session) {
        List<Entity> toDiscard = new ArrayList<>();
        String ownerUuid = session.ownerId.toString();
        // Unowned mirrors are only removed within this radius of exteriorCenter, compared as
        // squared distances.
        double mirrorRadius = DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.exteriorBoundaryRadius);
        for (Entity entity : exteriorLevel.m_8583_()) {
            if (!EntityPersistentData.get(entity, DomainEntityData.SCENE_VISUAL)) {
                continue;
            }
            String storedOwner = EntityPersistentData.get(entity, DomainEntityData.SCENE_OWNER_UUID);
            // An owner match removes the mirror anywhere in the level. A blank stored owner falls
            // back to the distance test, so any unowned scene visual inside the radius is removed,
            // not only this session's.
            if (ownerUuid.equals(storedOwner)
                    || (storedOwner.isBlank() && entity.m_20182_().m_82557_(session.exteriorCenter) <= mirrorRadius * mirrorRadius)) {
                toDiscard.add(entity);
            }
        }

        for (Entity entity : toDiscard) {
            entity.m_146870_();
        }
    }

    /**
     * Same filter as discardInteriorDomainVisualEntities, but it also keeps entities whose
     * relation owner UUID is not the session owner's.
     */
    static void discardInteriorDomainVisualEntitiesForOwner(
            ServerLevel domainLevel,
            DomainExpansionSession session
    ) {
        List<Entity> toDiscard = new ArrayList<>();
        String expectedOwner = session.ownerId.toString();
        for (Entity entity : domainLevel.m_8583_()) {
            if (DomainEntityRelocationRuntime.isSessionSceneVisualEntity(entity, session)
                    && DomainEntityRelocationRuntime.isInInteriorSlot(entity.m_20182_(), session.interiorCenter)
                    && expectedOwner.equals(JjcEntityRelations.ownerUuid(entity))) {
                toDiscard.add(entity);
            }
        }

        for (Entity entity : toDiscard) {
            entity.m_146870_();
        }
    }

    static void clearInteriorSlotBlocks(ServerLevel domainLevel, DomainExpansionSession session) {
        // Clearing reaches 2 blocks past the outer placement radius of the interior, and the
        // bounds below pad each side by one more block.
        double clearRadius = DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.interiorRadius) + 2.0D;
        double clearRadiusSquared = clearRadius * clearRadius;
        // Chunk bounds come from padded block bounds. For example, center x 0 with clearRadius 10
        // gives blocks -11 to 11, and so chunks -1 to 0.
        int minChunkX = SectionPos.m_123171_((int) Math.floor(session.interiorCenter.f_82479_ - clearRadius) - 1);
        int maxChunkX = SectionPos.m_123171_((int) Math.ceil(session.interiorCenter.f_82479_ + clearRadius) + 1);
        int minChunkZ = SectionPos.m_123171_((int) Math.floor(session.interiorCenter.f_82481_ - clearRadius) - 1);
        int maxChunkZ = SectionPos.m_123171_((int) Math.ceil(session.interiorCenter.f_82481_ + clearRadius) + 1);
        // The Y range is clamped to the level's build limits. The loop below treats maxY as
        // exclusive.
        int minY = Math.max(
                domainLevel.m_141937_(),
                (int) Math.floor(session.interiorCenter.f_82480_ - clearRadius) - 1
        );
        int maxY = Math.min(
                domainLevel.m_151558_(),
                (int) Math.ceil(session.interiorCenter.f_82480_ + clearRadius) + 1
        );
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Chunks the chunk source does not return are skipped, so those parts of the slot
                // are left as they are.
                LevelChunk chunk = domainLevel.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }

                int chunkMinX = chunkX << 4;
                int chunkMinZ = chunkZ << 4;

                // Every column of each chunk in range is visited; the lattice distance test below
                // does the real filtering.
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        int worldX = chunkMinX + localX;
                        int worldZ = chunkMinZ + localZ;
                        for (int y = minY; y < maxY; y++) {
                            mutablePos.m_122178_(worldX, y, worldZ);
                            // Only blocks whose squared distance to the barrier lattice around
                            // interiorCenter is within clearRadiusSquared are cleared.
                            if (BarrierLatticeGeometry.distanceSquaredToBarrierLattice(session.interiorCenter, mutablePos) > clearRadiusSquared) {
                                continue;
                            }
                            // Air is skipped, so only real changes reach the level.
                            if (chunk.m_8055_(mutablePos).m_60795_()) {
                                continue;
                            }
                            domainLevel.m_7731_(mutablePos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
    }

    @Nullable
    static DomainExpansionSession findContainingDomainVisualInteriorSession(Entity entity) {
        // Unlike findContainingInteriorSession, projected is not checked here, so a session that
        // is not projected can still be returned. The first slot match in SESSIONS iteration order
        // wins.
        if (entity.m_9236_().m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            return null;
        }

        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (DomainEntityRelocationRuntime.isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
                return session;
            }
        }

        return null;
    }

    @Nullable
    static DomainExpansionSession findContainingInteriorSession(LivingEntity entity) {
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (!session.projected
                    || entity.m_9236_().m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION
                    || !DomainEntityRelocationRuntime.isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
                continue;
            }
            return session;
        }
        return null;
    }

    @Nullable
    static DomainExpansionSession findContainingInteriorSession(Entity entity) {
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (!session.projected
                    || entity.m_9236_().m_46472_() != DomainPortalExecutionContext.DOMAIN_DIMENSION
                    || !DomainEntityRelocationRuntime.isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
                continue;
            }
            return session;
        }
        return null;
    }

    @Nullable
    static DomainExpansionSession findNearestProjectedSession(Vec3 position) {
        DomainExpansionSession nearestSession = null;
        double nearestDistance = Double.MAX_VALUE;
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (!session.projected) {
                continue;
            }
            double distance = position.m_82557_(session.interiorCenter);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestSession = session;
            }
        }
        return nearestSession;
    }

    @Nullable
    static Entity findEntity(ServerLevel level, UUID entityId) {
        for (Entity entity : level.m_8583_()) {
            if (Objects.equals(entity.m_20148_(), entityId)) {
                return entity;
            }
        }

        return null;
    }

    @Nullable
    static LivingEntity findLivingEntity(ServerLevel level, UUID entityId) {
        Entity entity = findEntity(level, entityId);
        return entity instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    @Nullable
    static Object createChunkLoader(ResourceKey<Level> dimension, Vec3 center, int radius) {
        // The center is reduced to its block and then to chunk coordinates; for example, x 1024.5
        // gives block 1024 and chunk 64. Null comes from the installed port.
        BlockPos centerPos = BlockPos.m_274446_(center);
        int chunkX = SectionPos.m_123171_(centerPos.m_123341_());
        int chunkZ = SectionPos.m_123171_(centerPos.m_123343_());
        return DomainPortals.createChunkLoader(dimension, chunkX, chunkZ, radius);
    }

    @Nullable
    static DomainPortalExecutionContext.InteriorRuntime allocateInteriorRuntime(ServerLevel domainLevel) {
        Vec3 interiorCenter = findNextInteriorCenter();
        Object chunkLoader = createChunkLoader(domainLevel.m_46472_(), interiorCenter, 3);
        if (chunkLoader == null) {
            return null;
        }

        return new DomainPortalExecutionContext.InteriorRuntime(interiorCenter, chunkLoader);
    }

    /**
     * The registered flag makes this and releaseInteriorRuntime idempotent. A second register, or
     * a release of an unregistered runtime, does nothing.
     */
    static void registerInteriorRuntime(DomainPortalExecutionContext.InteriorRuntime runtime) {
        if (runtime.chunkLoaderRegistered()) {
            return;
        }

        DomainPortals.addGlobalChunkLoader(runtime.chunkLoader());
        runtime.setChunkLoaderRegistered(true);
    }

    static void releaseInteriorRuntime(DomainPortalExecutionContext.InteriorRuntime runtime) {
        if (!runtime.chunkLoaderRegistered()) {
            return;
        }

        DomainPortals.removeGlobalChunkLoader(runtime.chunkLoader());
        runtime.setChunkLoaderRegistered(false);
    }

    static Vec3 findNextInteriorCenter() {
        Set<Long> usedCenters = new HashSet<>();
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            // Taken cells are floor(center / 1024) on x and z, the same cell math as
            // packInteriorCenter.
            int gridX = Mth.m_14107_(session.interiorCenter.f_82479_ / 1024.0D);
            int gridZ = Mth.m_14107_(session.interiorCenter.f_82481_ / 1024.0D);
            usedCenters.add(packGrid(gridX, gridZ));
        }
        // Searches square rings of growing Chebyshev radius up to 255. Only cells on a ring's edge
        // pass the max check, so inner cells are not revisited. Within a ring, lower gridX then
        // lower gridZ comes first; with only cell (0,0) used, the result is (-1024, 0, -1024).
        for (int ring = 0; ring < 256; ring++) {
            for (int gridX = -ring; gridX <= ring; gridX++) {
                for (int gridZ = -ring; gridZ <= ring; gridZ++) {
                    if (Math.max(Math.abs(gridX), Math.abs(gridZ)) != ring) {
                        continue;
                    }
                    long packed = packGrid(gridX, gridZ);
                    if (usedCenters.contains(packed)) {
                        continue;
                    }
                    // Centers sit at y 0 on multiples of 1024.
                    return new Vec3(gridX * 1024.0D, 0.0D, gridZ * 1024.0D);
                }
            }
        }
        // Reached only when every cell of all 256 rings is taken; the center is then placed on the
        // x axis from the session count.
        return new Vec3((DomainPortalExecutionContext.SESSIONS.size() + 1) * 1024.0D, 0.0D, 0.0D);
    }

    static long packInteriorCenter(Vec3 interiorCenter) {
        int gridX = Mth.m_14107_(interiorCenter.f_82479_ / 1024.0D);
        int gridZ = Mth.m_14107_(interiorCenter.f_82481_ / 1024.0D);
        return packGrid(gridX, gridZ);
    }

    static long packGrid(int gridX, int gridZ) {
        // gridX fills the high 32 bits, and gridZ, masked to its unsigned 32 bits, fills the low
        // ones. The shifted value has zero low bits, so XOR acts as OR; gridX 1 and gridZ -1 give
        // 0x00000001FFFFFFFF.
        return (((long) gridX) << 32) ^ (gridZ & 4294967295L);
    }
}
