// Stand-in for Immersive Portals' qouteall.imm_ptl.core.portal.animation.TimingFunction: only the members this mod calls.
package qouteall.imm_ptl.core.portal.animation;

public enum TimingFunction {
    linear
}
