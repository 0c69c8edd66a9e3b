// Stand-in for Immersive Portals' qouteall.imm_ptl.core.platform_specific.IPRegistry: only the members this mod calls.
// The portal entity type is absent until something sets it.
package qouteall.imm_ptl.core.platform_specific;

import java.util.Optional;

import net.minecraft.world.entity.EntityType;

import qouteall.imm_ptl.core.portal.Portal;

public class IPRegistry {
    public static Optional<EntityType<Portal>> PORTAL = Optional.empty();
}
