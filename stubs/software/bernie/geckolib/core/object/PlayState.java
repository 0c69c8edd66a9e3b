// Stand-in for GeckoLib's software.bernie.geckolib.core.object.PlayState: only the members this mod's targets use.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
