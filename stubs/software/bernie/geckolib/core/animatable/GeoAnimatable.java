// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.GeoAnimatable: only the members this mod calls.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
