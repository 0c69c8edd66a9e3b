// Stand-in for Immersive Portals' qouteall.imm_ptl.core.teleportation.ServerTeleportationManager: only the members this mod calls.
// The entity moves to the position in the dimension's level (into that level when it is another) and is handed back.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerTeleportationManager {
    public static Entity teleportRegularEntityTo(Entity entity, ResourceKey<Level> dimension, Vec3 newPos) {
        entity.m_146884_(newPos);
        entity.changeLevel(entity.m_20194_().m_129880_(dimension));
        return entity;
    }
}
