/*
 * While BodyHealthHudRenderContext reports a frozen player pose, it resets the twelve listed model
 * parts through m_233569_. It also clears the model's boolean flags, floats and both arm poses, so
 * live animation state does not reach the HUD preview. Head-only alignment is applied last.
 */
package com.miravio.jja.jujutsu.body.client;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthHudCarrierPose {

    private BodyHealthHudCarrierPose() {
    }

    /**
     * The model is dereferenced without a null check; only its individual parts are null-checked.
     */
    public static void apply(@Nullable LivingEntity entity, PlayerModel<?> model) {
        if (!BodyHealthHudRenderContext.shouldFreezePlayerPose(entity)) {
            return;
        }

        resetPart(model.f_102808_);
        resetPart(model.f_102809_);
        resetPart(model.f_102810_);
        resetPart(model.f_103378_);
        resetPart(model.f_102811_);
        resetPart(model.f_102812_);
        resetPart(model.f_103375_);
        resetPart(model.f_103374_);
        resetPart(model.f_102813_);
        resetPart(model.f_102814_);
        resetPart(model.f_103377_);
        resetPart(model.f_103376_);

        model.f_102817_ = false;
        model.f_102609_ = false;
        model.f_102610_ = false;
        model.f_102608_ = 0.0F;
        model.f_102818_ = 0.0F;
        model.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        model.f_102815_ = HumanoidModel.ArmPose.EMPTY;
        // Placed after the resets so the head-only height it writes is the final value.
        BodyHealthHeadOnlyModelAlignmentService.applyHeadOnlyPlayerModel(entity, model);
    }

    private static void resetPart(ModelPart part) {
        if (part != null) {
            part.m_233569_();
        }
    }
}
