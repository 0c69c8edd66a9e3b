// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.model.CoreGeoBone: only the members this mod calls.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();

    void setRotX(float rotX);

    void setRotY(float rotY);

    void markRotationAsChanged();
}
