// Stand-in for Immersive Portals' qouteall.imm_ptl.core.portal.animation.DeltaUnilateralPortalState: only the members this mod calls.
package qouteall.imm_ptl.core.portal.animation;

import net.minecraft.world.phys.Vec3;

import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.Vec2d;

public record DeltaUnilateralPortalState(Vec3 offset, DQuaternion rotation, Vec2d sizeScaling) {
}
