// Stand-in for Immersive Portals' qouteall.imm_ptl.core.teleportation.ServerTeleportationManager: only the members this mod calls.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerTeleportationManager {
    public static Entity teleportRegularEntityTo(Entity entity, ResourceKey<Level> dimension, Vec3 newPos) {
        entity.m_146884_(newPos);
        return entity;
    }
}
