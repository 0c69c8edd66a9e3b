// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationState: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    public boolean isMoving() {
        return false;
    }

    public float getLimbSwingAmount() {
        return 0.0F;
    }
}
