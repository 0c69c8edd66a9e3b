// Stand-in for Immersive Portals' qouteall.imm_ptl.core.render.PortalRenderer: only the members this mod calls.
package qouteall.imm_ptl.core.render;

public abstract class PortalRenderer {
}
