// Stand-in for Immersive Portals' qouteall.imm_ptl.core.api.PortalAPI: only the members this mod calls.
// Teleporting moves the entity to the position and, when the target is another level, into that level.
package qouteall.imm_ptl.core.api;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public class PortalAPI {
    public static void teleportEntity(Entity entity, ServerLevel targetWorld, Vec3 targetPos) {
        entity.m_146884_(targetPos);
        entity.changeLevel(targetWorld);
    }

    public static void setPortalOrthodoxShape(Portal portal, Direction facing, AABB area) {
        // Only the origin is moved here, to a point taken from the box. The facing is ignored, and
        // the axes, width and height keep their old values. The real call sets the portal's
        // orientation and size from the facing and box.
        portal.setOriginPos(area.m_82399_());
    }

    public static Portal createReversePortal(Portal portal) {
        Portal reverse = copy(portal);
        reverse.setOriginPos(portal.getDestination());
        reverse.setDestination(portal.getOriginPos());
        reverse.axisW = portal.axisW.m_82490_(-1.0);
        return reverse;
    }

    public static Portal createFlippedPortal(Portal portal) {
        Portal flipped = copy(portal);
        flipped.axisW = portal.axisW.m_82490_(-1.0);
        return flipped;
    }

    public static void spawnServerEntity(Entity entity) {
        entity.m_9236_().m_7967_(entity);
    }

    private static Portal copy(Portal portal) {
        Portal copy = new Portal(portal.m_6095_(), portal.m_9236_());
        copy.dimensionTo = portal.dimensionTo;
        copy.scaling = portal.scaling;
        copy.specialShape = portal.specialShape;
        copy.axisW = portal.axisW;
        copy.axisH = portal.axisH;
        copy.width = portal.width;
        copy.height = portal.height;
        copy.portalTag = portal.portalTag;
        copy.setOriginPos(portal.getOriginPos());
        copy.setDestination(portal.getDestination());
        copy.setTeleportable(portal.isTeleportable());
        return copy;
    }
}
