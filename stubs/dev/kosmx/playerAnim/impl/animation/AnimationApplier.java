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
}
