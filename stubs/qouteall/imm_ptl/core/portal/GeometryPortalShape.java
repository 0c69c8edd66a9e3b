// Stand-in for Immersive Portals' qouteall.imm_ptl.core.portal.GeometryPortalShape: only the members this mod calls.
// The shape is a list of triangles in the portal's (axisW, axisH) plane, six numbers each.
package qouteall.imm_ptl.core.portal;

import java.util.ArrayList;
import java.util.List;

public class GeometryPortalShape {
    public final List<double[]> triangles = new ArrayList<>();

    public void addTriangleForRectangle(double x1, double y1, double x2, double y2) {
        triangles.add(new double[] {x1, y1, x2, y1, x2, y2});
        triangles.add(new double[] {x2, y2, x1, y2, x1, y1});
    }

    public boolean isValid() {
        if (triangles.isEmpty()) {
            return false;
        }
        for (double[] triangle : triangles) {
            double area = (triangle[2] - triangle[0]) * (triangle[5] - triangle[1])
                    - (triangle[4] - triangle[0]) * (triangle[3] - triangle[1]);
            if (Math.abs(area) < 1.0E-9) {
                return false;
            }
        }
        return true;
    }
}
