// Stand-in for Immersive Portals' qouteall.imm_ptl.core.render.PortalRenderer: only the members this mod calls.
package qouteall.imm_ptl.core.render;

public abstract class PortalRenderer {

    public static boolean shouldSkipRenderingPortal(qouteall.imm_ptl.core.portal.Portal portal,
            java.util.function.Supplier<net.minecraft.client.renderer.culling.Frustum> frustumSupplier) {
        return false;
    }
}
