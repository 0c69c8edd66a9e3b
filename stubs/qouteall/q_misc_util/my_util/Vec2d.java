// Stand-in for Immersive Portals' qouteall.q_misc_util.my_util.Vec2d: only the members this mod calls.
package qouteall.q_misc_util.my_util;

public record Vec2d(double x, double y) {
}
