/*
 * Wraps Immersive Portals calls behind an availability check: chunk loaders, entity teleports, and
 * spawning the portal entities for domain holes and domain sweeps. Each spawn method builds every
 * portal, tags it and stores the owner UUID in its persistent data. It then spawns all of them,
 * and if spawning throws it passes them all through the cleanup call and rethrows. Sweep
 * placement, size and per-tick animation come from DomainSweepAnimationMath.
 * PortalAdmissionAdapter reads back the tags and the owner key defined here.
 */
package com.miravio.jja.integration.immersiveportals;

import com.miravio.jja.integration.forge.ModPresence;
import com.miravio.jja.jujutsu.barrier.de.DomainSweepPortalSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;
import qouteall.imm_ptl.core.chunk_loading.NewChunkTrackingGraph;
import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.GeometryPortalShape;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalManipulation;
import qouteall.imm_ptl.core.portal.animation.DeltaUnilateralPortalState;
import qouteall.imm_ptl.core.portal.animation.NormalAnimation;
import qouteall.imm_ptl.core.portal.animation.TimingFunction;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;
import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.Vec2d;

final class JjaImmersivePortalsCompat {
    static final String MODID = "immersive_portals";
    /**
     * Portal tags let PortalAdmissionAdapter recognise these portals in admission and teleport
     * callbacks.
     */
    static final String SWEEP_PORTAL_TAG = "jja:domain_sweep";
    static final String SWEEP_REVERSE_PORTAL_TAG = "jja:domain_sweep_reverse";
    static final String HOLE_PORTAL_TAG = "jja:domain_hole";
    static final String DOMAIN_OWNER_KEY = "jja:domain_owner";
    /**
     * This floor keeps the sweep portal from reaching zero size at the sphere's ends, and keeps
     * the animation's diameter ratios finite.
     */
    private static final double MINIMUM_DIAMETER = 0.05;

    private JjaImmersivePortalsCompat() {
    }

    static boolean isLoaded() {
        return ModPresence.isLoaded(MODID);
    }

    static boolean isAvailable() {
        // Requires both the mod being loaded and the portal entity type being registered. Every
        // creating or teleporting method checks this first.
        return isLoaded() && IPRegistry.PORTAL.isPresent();
    }

    @Nullable
    static ChunkLoader createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ,
            int radius) {
        // The loader is centred on the given chunk of the given dimension and covers the given
        // radius. The caller must register it, because creating it alone does not add it anywhere.
        return isAvailable() ? new ChunkLoader(
                new DimensionalChunkPos(dimension, chunkX, chunkZ), radius, true) : null;
    }

    static void addGlobalChunkLoader(ChunkLoader chunkLoader) {
        NewChunkTrackingGraph.addGlobalAdditionalChunkLoader(chunkLoader);
    }

    static void removeGlobalChunkLoader(ChunkLoader chunkLoader) {
        NewChunkTrackingGraph.removeGlobalAdditionalChunkLoader(chunkLoader);
    }

    @Nullable
    static Entity teleportEntity(Entity entity, ServerLevel targetLevel, Vec3 targetPos) {
        if (!isAvailable()) {
            return null;
        }
        // Players go through PortalAPI and are returned as they are. Other entities go through the
        // teleportation manager, and its result is returned in their place.
        if (entity instanceof ServerPlayer player) {
            PortalAPI.teleportEntity(player, targetLevel, targetPos);
            return player;
        }
        return ServerTeleportationManager.teleportRegularEntityTo(
                entity, targetLevel.m_46472_(), targetPos);
    }

    static List<Portal> spawnDomainHolePortalPair(UUID ownerId, ServerLevel sourceLevel,
            ServerLevel targetLevel, Direction facing, AABB sourceArea, List<AABB> sourceCells,
            Vec3 destination) {
        if (!isAvailable()) {
            return List.of();
        }

        // The source portal leads to the destination point in the target level at scale 1, and
        // entities can teleport through it.
        Portal sourcePortal = createPortal(sourceLevel);
        sourcePortal.dimensionTo = targetLevel.m_46472_();
        sourcePortal.setDestination(destination);
        sourcePortal.scaling = 1.0;
        configurePortal(sourcePortal, HOLE_PORTAL_TAG, true);
        markOwner(sourcePortal, ownerId);
        // The orthodox shape fixes the portal's origin and width and height axes from the area.
        // The exact hole mesh computed next is expressed in those axes.
        PortalAPI.setPortalOrthodoxShape(sourcePortal, facing, sourceArea);
        sourcePortal.specialShape = createExactHoleShape(sourcePortal, sourceCells);

        // The reverse portal is built from the fully configured source portal, and then its own
        // tag, teleportability and owner are set.
        Portal reversePortal = PortalAPI.createReversePortal(sourcePortal);
        configurePortal(reversePortal, HOLE_PORTAL_TAG, true);
        markOwner(reversePortal, ownerId);
        // If either spawn throws, both portals are passed through the same entity call
        // discardPortals uses, and the exception propagates to the caller.
        try {
            PortalAPI.spawnServerEntity(sourcePortal);
            PortalAPI.spawnServerEntity(reversePortal);
            return List.of(sourcePortal, reversePortal);
        } catch (RuntimeException exception) {
            sourcePortal.m_146870_();
            reversePortal.m_146870_();
            throw exception;
        }
    }

    /**
     * Projects each cell onto the portal plane: its centre relative to the origin is dotted with
     * axisW and axisH, and its half-extents along those axes give one rectangle. For example, a
     * centre 2 units along axisW with half-extent 0.5 covers U from 1.5 to 2.5.
     */
    private static GeometryPortalShape createExactHoleShape(Portal portal,
            List<AABB> sourceCells) {
        GeometryPortalShape shape = new GeometryPortalShape();
        Vec3 origin = portal.getOriginPos();
        for (AABB cell : sourceCells) {
            Vec3 relativeCenter = cell.m_82399_().m_82546_(origin);
            double centerU = relativeCenter.m_82526_(portal.axisW);
            double centerV = relativeCenter.m_82526_(portal.axisH);
            double halfU = projectedHalfExtent(cell, portal.axisW);
            double halfV = projectedHalfExtent(cell, portal.axisH);
            shape.addTriangleForRectangle(centerU - halfU, centerV - halfV,
                    centerU + halfU, centerV + halfV);
        }
        // This check throws before any entity is spawned, so an invalid mesh leaves nothing
        // behind.
        if (!shape.isValid()) {
            throw new IllegalStateException("Domain hole portal produced an invalid exact mesh");
        }
        return shape;
    }

    /**
     * Weights the three box extents by the absolute values of the axis components and halves the
     * sum. For a unit axis this gives half the box's width along that axis.
     */
    private static double projectedHalfExtent(AABB area, Vec3 axis) {
        return (Math.abs(axis.f_82479_) * area.m_82362_()
                + Math.abs(axis.f_82480_) * area.m_82376_()
                + Math.abs(axis.f_82481_) * area.m_82385_()) * 0.5;
    }

    /**
     * The exterior portal is created first in the source level. Its reverse leads back from the
     * interior, and a flipped copy of each is added so both faces are covered.
     */
    static List<Portal> spawnDomainSweepPortalCluster(ServerLevel sourceLevel,
            ServerLevel targetLevel, DomainSweepPortalSpec spec) {
        if (!isAvailable()) {
            return List.of();
        }
        Portal exteriorPortal = createPortal(sourceLevel);
        configureSweepPortal(exteriorPortal, targetLevel, spec);
        markOwner(exteriorPortal, spec.ownerId());
        Portal interiorPortal = PortalAPI.createReversePortal(exteriorPortal);
        // The copies get their tag, non-teleportable setting and owner set again on each one.
        configureSweepPortalCopy(interiorPortal, SWEEP_REVERSE_PORTAL_TAG, spec.ownerId());
        Portal exteriorFlippedPortal = PortalAPI.createFlippedPortal(exteriorPortal);
        configureSweepPortalCopy(exteriorFlippedPortal, SWEEP_PORTAL_TAG, spec.ownerId());
        Portal interiorFlippedPortal = PortalAPI.createFlippedPortal(interiorPortal);
        configureSweepPortalCopy(interiorFlippedPortal, SWEEP_REVERSE_PORTAL_TAG, spec.ownerId());
        // The list keeps exterior, interior, exterior flipped and interior flipped in that order,
        // and the adapter checks for exactly four portals.
        List<Portal> portals = List.of(exteriorPortal, interiorPortal,
                exteriorFlippedPortal, interiorFlippedPortal);
        // Animation drivers are attached to the exterior portal only after its copies have been
        // created from it.
        attachSweepAnimation(exteriorPortal, spec);
        try {
            portals.forEach(PortalAPI::spawnServerEntity);
            return portals;
        } catch (RuntimeException exception) {
            portals.forEach(Entity::m_146870_);
            throw exception;
        }
    }

    static void discardPortals(@Nullable List<Portal> portalHandles) {
        // Null is tolerated so that callers can pass a handle that was never filled.
        if (portalHandles == null) {
            return;
        }
        for (Portal portal : portalHandles) {
            portal.m_146870_();
        }
    }

    private static Portal createPortal(ServerLevel level) {
        // Throws instead of returning null when the registered entity type yields no portal.
        Portal portal = IPRegistry.PORTAL.get().m_20615_(level);
        if (portal == null) {
            throw new IllegalStateException("Immersive Portals failed to create a portal entity");
        }
        return portal;
    }

    /**
     * Places the portal at the plane position for the start progress. The origin moves from the
     * exterior centre along the axis by the offset, and the destination moves from the interior
     * centre by offset * interiorScale. For example, R = 10 and start 0.25 give an offset of -5
     * and a diameter of 2 * sqrt(75), about 17.32. Height is fixed to world up, and the width axis
     * is built from the spec axis. Sweep portals are not teleportable.
     */
    private static void configureSweepPortal(Portal portal, ServerLevel targetLevel,
            DomainSweepPortalSpec spec) {
        double offset = DomainSweepAnimationMath.planeOffset(
                spec.exteriorRadius(), spec.startProgress());
        double diameter = Math.max(MINIMUM_DIAMETER, DomainSweepAnimationMath.sectionDiameter(
                spec.exteriorRadius(), offset));
        Vec3 axisW = new Vec3(spec.axis().f_82481_, 0.0, -spec.axis().f_82479_);
        portal.dimensionTo = targetLevel.m_46472_();
        portal.setOriginPos(spec.exteriorCenter().m_82549_(spec.axis().m_82490_(offset)));
        portal.setDestination(spec.interiorCenter().m_82549_(
                spec.axis().m_82490_(offset * spec.interiorScale())));
        portal.scaling = 1.0;
        portal.setOrientationAndSize(axisW, new Vec3(0.0, 1.0, 0.0), diameter, diameter);
        PortalManipulation.makePortalRound(portal,
                DomainSweepAnimationMath.circleSegments(spec.exteriorRadius()));
        configurePortal(portal, SWEEP_PORTAL_TAG, false);
    }

    private static void configurePortal(Portal portal, String tag, boolean teleportable) {
        portal.portalTag = tag;
        portal.m_20331_(true);
        portal.setTeleportable(teleportable);
    }

    private static void markOwner(Portal portal, UUID ownerId) {
        // Stores the owner UUID under the owner key, where PortalAdmissionAdapter.onTeleported
        // looks it up.
        portal.getPersistentData().m_128362_(DOMAIN_OWNER_KEY, ownerId);
    }

    private static void configureSweepPortalCopy(Portal portal, String tag, UUID ownerId) {
        configurePortal(portal, tag, false);
        markOwner(portal, ownerId);
    }

    private static void attachSweepAnimation(Portal exteriorPortal, DomainSweepPortalSpec spec) {
        // This side moves at scale 1, and the destination side moves by the same offsets
        // multiplied by interiorScale.
        exteriorPortal.addThisSideAnimationDriver(createSweepAnimation(spec, 1.0));
        exteriorPortal.addOtherSideAnimationDriver(
                createSweepAnimation(spec, spec.interiorScale()));
    }

    /**
     * Builds one phase per tick from 1 to remainingTicks, each lasting one tick with linear
     * timing. Each phase holds the movement and the uniform size factor relative to the start
     * state, not relative to the previous tick. The animation starts at startGameTime, and a
     * remainingTicks of 0 gives an empty phase list.
     */
    private static NormalAnimation createSweepAnimation(DomainSweepPortalSpec spec,
            double sideScale) {
        List<NormalAnimation.Phase> phases = new ArrayList<>();
        for (int tick = 1; tick <= spec.remainingTicks(); tick++) {
            double progress = spec.progressAfterTicks(tick);
            Vec3 movement = spec.axis().m_82490_(DomainSweepAnimationMath.translationFromStart(
                    spec.exteriorRadius(), spec.startProgress(), progress, sideScale));
            double sizeScale = DomainSweepAnimationMath.diameterScaleFromStart(
                    spec.exteriorRadius(), spec.startProgress(), progress, MINIMUM_DIAMETER);
            phases.add(new NormalAnimation.Phase(1L, new DeltaUnilateralPortalState(movement,
                    DQuaternion.identity, new Vec2d(sizeScale, sizeScale)), TimingFunction.linear));
        }
        return new NormalAnimation(phases, spec.startGameTime(), 1, false);
    }
}
