package com.miravio.jja.mixin.playeranimator.client;

import com.miravio.jja.integration.playeranimator.adapter.client.AnimationApplierAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** updatePart, for the Twinned Body's extra arms: which part is written, and each transform and bend read for it. */
@Mixin(value = AnimationApplier.class, remap = false)
public abstract class AnimationApplierMixin {
    /** At HEAD the part updatePart writes becomes a detached one when the update for that name is isolated. */
    @ModifyVariable(method = "updatePart", at = @At("HEAD"), argsOnly = true, remap = false, require = 1)
    private ModelPart jja$resolveUpdateTarget(ModelPart part, @Local(argsOnly = true) String partName) {
        return AnimationApplierAdapter.jja$resolvePlayerAnimatorUpdateTarget(partName, part);
    }

    /** Each transform updatePart reads (position and rotation) goes through the Twinned Body request. */
    @WrapOperation(
            method = "updatePart",
            at = @At(value = "INVOKE", target = "Ldev/kosmx/playerAnim/impl/animation/AnimationApplier;get3DTransform(Ljava/lang/String;Ldev/kosmx/playerAnim/api/TransformType;Ldev/kosmx/playerAnim/core/util/Vec3f;)Ldev/kosmx/playerAnim/core/util/Vec3f;"),
            remap = false,
            require = 1
    )
    private Vec3f jja$transform(AnimationApplier applier, String partName, TransformType type, Vec3f defaultValue,
                                Operation<Vec3f> original) {
        AnimationApplierAdapter.TransformRequest request =
                AnimationApplierAdapter.jja$preparePlayerAnimatorTransform(partName, type, defaultValue);
        Vec3f value = original.call(applier, request.partName(), request.transformType(), request.defaultValue());
        return AnimationApplierAdapter.jja$finishPlayerAnimatorTransform(request, value);
    }

    /** Each bend updatePart reads goes through the Twinned Body request (place inferred: every getBend there). */
    @WrapOperation(
            method = "updatePart",
            at = @At(value = "INVOKE", target = "Ldev/kosmx/playerAnim/impl/animation/AnimationApplier;getBend(Ljava/lang/String;)Ldev/kosmx/playerAnim/core/util/Pair;"),
            remap = false,
            require = 1
    )
    private Pair<Float, Float> jja$bend(AnimationApplier applier, String partName, Operation<Pair<Float, Float>> original) {
        AnimationApplierAdapter.BendRequest request = AnimationApplierAdapter.jja$preparePlayerAnimatorBend(partName);
        return AnimationApplierAdapter.jja$finishPlayerAnimatorBend(request, original.call(applier, request.partName()));
    }
}
