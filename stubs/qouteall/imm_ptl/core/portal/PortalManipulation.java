// Stand-in for Immersive Portals' qouteall.imm_ptl.core.portal.PortalManipulation: only the members this mod calls.
package qouteall.imm_ptl.core.portal;

/**
 * Sets the portal's shape to triangleNum triangles fanned from its centre around an ellipse
 * spanning its width and height.
 */
public class PortalManipulation {
    public static void makePortalRound(Portal portal, int triangleNum) {
        GeometryPortalShape shape = new GeometryPortalShape();
        double halfWidth = portal.width / 2.0;
        double halfHeight = portal.height / 2.0;
        for (int i = 0; i < triangleNum; i++) {
            double a1 = 2.0 * Math.PI * i / triangleNum;
            double a2 = 2.0 * Math.PI * (i + 1) / triangleNum;
            shape.triangles.add(new double[] {
                    0.0, 0.0,
                    Math.cos(a1) * halfWidth, Math.sin(a1) * halfHeight,
                    Math.cos(a2) * halfWidth, Math.sin(a2) * halfHeight});
        }
        portal.specialShape = shape;
    }
}
