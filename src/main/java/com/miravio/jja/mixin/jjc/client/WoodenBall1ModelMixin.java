/*
 * Runs on the client after the wooden ball model's own animation. It points the "head" bone's
 * pitch along the ball's shot direction, taken from HanamiWoodenBallVisualState, or from
 * HanamiWoodenBallState when that state is active.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.jujutsu.ct.hanami.HanamiWoodenBallState;
import com.miravio.jja.jujutsu.ct.hanami.client.HanamiWoodenBallVisualState;

import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;
import net.mcreator.jujutsucraft.entity.model.WoodenBall1Model;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mixin(value = WoodenBall1Model.class, remap = false)
public abstract class WoodenBall1ModelMixin {
    @Inject(
            method = "setCustomAnimations(Lnet/mcreator/jujutsucraft/entity/WoodenBall1Entity;JLsoftware/bernie/geckolib/core/animation/AnimationState;)V",
            at = @At("TAIL"),
            remap = false,
            require = 1
    )
    private void jja$fixHanamiWoodenBallShotDirection(
            WoodenBall1Entity animatable,
            long instanceId,
            AnimationState<?> animationState,
            CallbackInfo ci
    ) {
        // The visual state is tried first, and the shared state is used only when it is null and
        // the ball is active.
        Vec3 direction = HanamiWoodenBallVisualState.shotDirection(animatable);
        if (direction == null && HanamiWoodenBallState.isActive(animatable)) {
            direction = HanamiWoodenBallState.direction(animatable);
        }
        // A null or near-zero vector, with squared length at most 1e-6, would have no usable
        // direction to normalise, so the model's own rotation is kept.
        if (direction == null || direction.m_82556_() <= 1.0E-6) {
            return;
        }

        // The double cast lets the mixin class reach GeoModel methods on the target instance. A
        // model with no "head" bone is left alone.
        CoreGeoBone head = ((GeoModel<?>) (Object) this).getAnimationProcessor().getBone("head");
        if (head == null) {
            return;
        }

        Vec3 normalized = direction.m_82541_();
        // Pitch is -asin of the normalised y, clamped so rounding past ±1 cannot produce NaN. For
        // example, straight up (0,1,0) gives asin(1) = π/2, so rotX = -π/2. Yaw is zeroed, and
        // markRotationAsChanged flags the bone so the new values are applied.
        head.setRotX((float) -Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0, 1.0)));
        head.setRotY(0.0F);
        head.markRotationAsChanged();
    }
}
