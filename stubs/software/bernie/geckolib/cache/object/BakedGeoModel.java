// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel: only the type the mod's mixin target names.
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
