// Stand-in for GeckoLib's software.bernie.geckolib.core.state.BoneSnapshot: only the members this mod calls.
package software.bernie.geckolib.core.state;

/**
 * Holds fixed values only, whereas GeckoLib's snapshot is built from a bone and is updated as
 * animations run.
 */
public class BoneSnapshot {
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    private final float scaleX;
    private final float scaleY;
    private final float scaleZ;

    public BoneSnapshot(float offsetX, float offsetY, float offsetZ, float rotX, float rotY, float rotZ,
            float scaleX, float scaleY, float scaleZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }
}
