/*
 * Adjusts a player model during animation setup for Body-Health and Twinned Body rendering.
 * enterSetupAnimation and exitSetupAnimation bracket an execution context; syncTwinnedBodyArmPoses
 * applies Body-Health visibility, tint and head-only alignment to non-carrier models and, for
 * active Twinned Body players, resets and offsets the four parts f_102811_, f_102812_, f_103375_
 * and f_103374_, while applyFinalBodyHealthHudPose handles carrier models only. The offsets are
 * added on top of whatever the parts hold, so they run after any reset.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHeadOnlyModelAlignmentService;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudCarrierPose;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelTint;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelVisibility;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.JjaTwinnedBodyPlayerAnimationExecutionContext;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyClientState;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyExtraHandUseAnimationState;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyTechniqueAnimationState;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PlayerModelAdapter {
    /**
     * BASE_ARM_X is written as -5 to f_102811_ and f_103375_ and as +5 to f_102812_ and f_103374_,
     * while Y and Z are shared by all four.
     */
    private static final float BASE_ARM_X = 5.0F;
    private static final float BASE_ARM_Y = 2.0F;
    private static final float BASE_ARM_Z = 0.0F;

    private PlayerModelAdapter() {}

    public static void enterSetupAnimation(LivingEntity livingEntity, PlayerModel<?> model) {
        JjaTwinnedBodyPlayerAnimationExecutionContext.jja$enterSetupAnimContext(livingEntity, model);
    }

    public static void exitSetupAnimation() {
        JjaTwinnedBodyPlayerAnimationExecutionContext.jja$exitSetupAnimContext();
    }

    /**
     * Prepares Body-Health visibility, tint and head-only alignment and adjusts the Twinned Body main arms.
     *
     * <p>The carrier model is skipped. Frozen HUD frames reset the whole pose first.
     */
    public static void syncTwinnedBodyArmPoses(LivingEntity livingEntity, @Nonnull PlayerModel<?> model) {
        // Carrier models get no changes here and are left to applyFinalBodyHealthHudPose.
        if (!HumanoidModelAdapter.isTwinnedBodyCarrier(model)) {
            if (BodyHealthHudRenderContext.shouldFreezePlayerPose(livingEntity)) {
                // resetHudPose runs before the Body-Health steps, so those steps build on the
                // state it leaves rather than on values from this frame's animation.
                resetHudPose(model);
                BodyHealthPlayerModelVisibility.preparePlayerModel(livingEntity, model);
                BodyHealthPlayerModelTint.prepare(livingEntity, model);
                BodyHealthHeadOnlyModelAlignmentService.applyHeadOnlyPlayerModel(livingEntity, model);
                // Unlike the normal path, frozen frames skip suppressExtraHandUseMainArmSwing, so
                // an extra-hand use swing resets no main arm here.
                applyBodyHealthHudMainArmPose(livingEntity, model);
            } else {
                BodyHealthPlayerModelVisibility.preparePlayerModel(livingEntity, model);
                BodyHealthPlayerModelTint.prepare(livingEntity, model);
                BodyHealthHeadOnlyModelAlignmentService.applyHeadOnlyPlayerModel(livingEntity, model);
                // Arm work is done only for AbstractClientPlayer entities whose Twinned Body state
                // is active; other entities stop after the three Body-Health steps.
                if (livingEntity instanceof AbstractClientPlayer clientPlayer && TwinnedBodyClientState.isActive(clientPlayer)) {
                    // With main arms suppressed, all four parts are reset to the base pose, so the
                    // result is the base pose plus the fixed offsets below.
                    if (TwinnedBodyTechniqueAnimationState.shouldSuppressMainArms(clientPlayer)) {
                        resetVisibleMainArmPose(model.f_102811_, -BASE_ARM_X);
                        resetVisibleMainArmPose(model.f_102812_, +BASE_ARM_X);
                        resetVisibleMainArmPose(model.f_103375_, -BASE_ARM_X);
                        resetVisibleMainArmPose(model.f_103374_, +BASE_ARM_X);
                    }

                    // Runs after the suppress reset and before the offsets, so a side reset here
                    // still receives the offsets.
                    suppressExtraHandUseMainArmSwing(clientPlayer, model);
                    applyTwinnedBodyMainArmOffsets(model);
                }
            }
        }
    }

    /**
     * Applies the final Body-Health HUD pose, for Twinned Body carrier models only.
     */
    public static void applyFinalBodyHealthHudPose(@Nullable LivingEntity livingEntity, @Nonnull PlayerModel<?> model) {
        if (!HumanoidModelAdapter.isTwinnedBodyCarrier(model)) {
            return;
        }

        BodyHealthHudCarrierPose.apply(livingEntity, model);
    }

    private static void applyBodyHealthHudMainArmPose(@Nullable LivingEntity livingEntity, @Nonnull PlayerModel<?> model) {
        // Non-client entities, and players whose Twinned Body state is inactive, keep the pose
        // left by resetHudPose and the Body-Health steps.
        if (!(livingEntity instanceof AbstractClientPlayer clientPlayer) || !TwinnedBodyClientState.isActive(clientPlayer)) {
            return;
        }

        if (TwinnedBodyTechniqueAnimationState.shouldSuppressMainArms(clientPlayer)) {
            resetVisibleMainArmPose(model.f_102811_, -BASE_ARM_X);
            resetVisibleMainArmPose(model.f_102812_, +BASE_ARM_X);
            resetVisibleMainArmPose(model.f_103375_, -BASE_ARM_X);
            resetVisibleMainArmPose(model.f_103374_, +BASE_ARM_X);
        }

        applyTwinnedBodyMainArmOffsets(model);
    }

    /**
     * Keeps extra-hand use swings attached to the extra hand instead of moving the visible main hand.
     */
    private static void suppressExtraHandUseMainArmSwing(AbstractClientPlayer player, PlayerModel<?> model) {
        final TwinnedBodyExtraHand extraHand = TwinnedBodyExtraHandUseAnimationState.activeHand(player);

        // Only RIGHT resets f_102811_ and f_103375_, only LEFT resets f_102812_ and f_103374_, and
        // any other value leaves all four parts as animated.
        if (extraHand == TwinnedBodyExtraHand.RIGHT) {
            resetVisibleMainArmPose(model.f_102811_, -BASE_ARM_X);
            resetVisibleMainArmPose(model.f_103375_, -BASE_ARM_X);
        } else if (extraHand == TwinnedBodyExtraHand.LEFT) {
            resetVisibleMainArmPose(model.f_102812_, +BASE_ARM_X);
            resetVisibleMainArmPose(model.f_103374_, +BASE_ARM_X);
        }
    }

    private static void applyTwinnedBodyMainArmOffsets(PlayerModel<?> model) {
        // Example after resetVisibleMainArmPose(f_102811_, -5): f_104203_ goes from 0 to
        // -0.349066, f_104205_ to 0.261799 and f_104202_ to -0.5, while f_102812_ gets f_104205_
        // of -0.261799, the mirrored sign.
        model.f_102811_.f_104203_ += -0.349066F;
        model.f_102812_.f_104203_ += -0.349066F;
        model.f_102811_.f_104205_ += +0.261799F;
        model.f_102812_.f_104205_ -= +0.261799F;
        model.f_102811_.f_104202_ += -0.5F;
        model.f_102812_.f_104202_ += -0.5F;

        model.f_103375_.f_104203_ += -0.349066F;
        model.f_103374_.f_104203_ += -0.349066F;
        model.f_103375_.f_104205_ += +0.261799F;
        model.f_103374_.f_104205_ -= +0.261799F;
        model.f_103375_.f_104202_ += -0.5F;
        model.f_103374_.f_104202_ += -0.5F;
    }

    /**
     * Overwrites all six fields rather than adding, discarding earlier values: f_104200_ takes the
     * given x, f_104201_ and f_104202_ take BASE_ARM_Y and BASE_ARM_Z, and the last three become
     * zero.
     */
    private static void resetVisibleMainArmPose(ModelPart part, float x) {
        part.f_104200_ = x;
        part.f_104201_ = BASE_ARM_Y;
        part.f_104202_ = BASE_ARM_Z;
        part.f_104203_ = 0.0F;
        part.f_104204_ = 0.0F;
        part.f_104205_ = 0.0F;
    }

    /**
     * Resets twelve model parts through resetPart, then clears three boolean flags, zeroes two
     * floats and sets both arm-pose fields to ArmPose.EMPTY.
     */
    private static void resetHudPose(PlayerModel<?> model) {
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
    }

    private static void resetPart(ModelPart part) {
        // Null parts are skipped, so a model lacking any of these parts does not fail the reset.
        if (part != null) {
            part.m_233569_();
        }
    }
}
