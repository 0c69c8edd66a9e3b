// Stand-in for PlayerAnimator's dev.kosmx.playerAnim.impl.animation.AnimationApplier: only the members this mod calls.
// Posing model parts does nothing here.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationApplier {
    private final KeyframeAnimationPlayer animation;
    private float tickDelta;

    public AnimationApplier(KeyframeAnimationPlayer animation) {
        this.animation = animation;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    public void updatePart(String partName, ModelPart part) {
    }

    /** The animation's transform of a part (the mod's mixin wraps the calls in updatePart): the default here. */
    public dev.kosmx.playerAnim.core.util.Vec3f get3DTransform(String modelName, dev.kosmx.playerAnim.api.TransformType type,
            dev.kosmx.playerAnim.core.util.Vec3f value0) {
        return value0;
    }

    /** The animation's bend of a part (axis, amount): none here. */
    public dev.kosmx.playerAnim.core.util.Pair<Float, Float> getBend(String modelName) {
        return new dev.kosmx.playerAnim.core.util.Pair<>(0.0F, 0.0F);
    }
}
