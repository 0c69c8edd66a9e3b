// Stand-in for Immersive Portals' qouteall.q_misc_util.my_util.DQuaternion: only the members this mod calls.
package qouteall.q_misc_util.my_util;

public record DQuaternion(double x, double y, double z, double w) {
    public static final DQuaternion identity = new DQuaternion(0.0, 0.0, 0.0, 1.0);
}
