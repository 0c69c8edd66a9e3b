/*
 * Draws a player into a GUI facing straight forward, regardless of how the live entity is posed.
 * renderFixedFront enters the skin-only HUD context, snapshots the entity's rotations, pose and
 * swing state, and writes a fixed front pose. After rendering, it restores the snapshot in a
 * finally block, so the live entity is left unchanged even if rendering throws. renderEntity sets
 * up the pose stack, lighting and dispatcher, and draws with the FANCY graphics option temporarily
 * forced. The HUD scale is divided by the entity's EntityScales base scale, so scaled players
 * appear at the same size.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.player.mobility.scale.EntityScales;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@OnlyIn(Dist.CLIENT)
final class BodyHealthHudEntityRenderer {

    /**
     * Base scales at or below this are treated as unusable, which avoids division by zero or
     * near-zero.
     */
    private static final float SCALE_EPSILON = 0.0001F;

    private BodyHealthHudEntityRenderer() {
    }

    public static void renderFixedFront(
            @Nonnull GuiGraphics guiGraphics,
            int centerX,
            int bottomY,
            int scale,
            @Nonnull AbstractClientPlayer entity
    ) {
        BodyHealthHudRenderContext.renderSkinOnly(entity, () -> {
            BodyHealthHudEntityPoseSnapshot snapshot = BodyHealthHudEntityPoseSnapshot.capture(entity);
            try {
                snapshot.applyFixedFrontPose(entity);
                renderEntity(guiGraphics, centerX, bottomY, scale, entity);
            } finally {
                snapshot.restore(entity);
            }
        });
    }

    private static void renderEntity(
            GuiGraphics guiGraphics,
            int centerX,
            int bottomY,
            int scale,
            AbstractClientPlayer entity
    ) {
        // A rotation of π about Z, combined with the negative z scale below, turns the model's
        // coordinate axes to match GUI space.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        // Left as the identity; conjugating it below still gives the identity.
        Quaternionf camera = new Quaternionf();
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();

        try {
            // Translates to the anchor point, with depth 50 placing the model in front of GUI
            // elements drawn at depth 0.
            poseStack.m_85837_(centerX, bottomY, 50.0D);
            float renderScale = resolvePehkuiNeutralizedScale(scale, entity);
            // Example: a HUD scale of 30 for a player with base scale 2 gives a render scale of
            // 15.
            poseStack.m_252931_(new Matrix4f().scaling(renderScale, renderScale, -renderScale));
            poseStack.m_252781_(pose);

            Lighting.m_166384_();
            EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
            camera.conjugate();
            dispatcher.m_252923_(camera);
            // Cleared for the draw and set back to true in the finally, not to its earlier value.
            dispatcher.m_114468_(false);

            try {
                renderWithFancyGraphics(() ->
                        dispatcher.m_114384_(
                                entity,
                                0.0D,
                                0.0D,
                                0.0D,
                                0.0F,
                                0.0F,
                                poseStack,
                                guiGraphics.m_280091_(),
                                15728880
                        ));
                // Flushes the buffered draw while the dispatcher flag and pose stack are still in
                // their render-time state.
                guiGraphics.m_280262_();
            } finally {
                dispatcher.m_114468_(true);
            }
        } finally {
            // Pops the matrix pushed at m_85836_ and resets lighting, even if rendering threw.
            poseStack.m_85849_();
            Lighting.m_84931_();
        }
    }

    private static void renderWithFancyGraphics(Runnable action) {
        // When this check fails, the draw uses whatever graphics option is currently set.
        if (!Minecraft.m_91085_()) {
            action.run();
            return;
        }

        OptionInstance<GraphicsStatus> graphicsStatus = Minecraft.m_91087_().f_91066_.m_232060_();
        GraphicsStatus previousStatus = graphicsStatus.m_231551_();
        graphicsStatus.m_231514_(GraphicsStatus.FANCY);
        try {
            action.run();
        } finally {
            // Restores the player's previous graphics option even if the draw throws.
            graphicsStatus.m_231514_(previousStatus);
        }
    }

    static float resolvePehkuiNeutralizedScale(float hudScale, AbstractClientPlayer entity) {
        if (!EntityScales.isAvailable()) {
            return hudScale;
        }

        float entityScale = EntityScales.base(entity);
        // A NaN, infinite, zero or negative base scale falls back to the unmodified HUD scale.
        if (!Float.isFinite(entityScale) || entityScale <= SCALE_EPSILON) {
            return hudScale;
        }
        return hudScale / entityScale;
    }

    /**
     * Holds every entity field that applyFixedFrontPose or rendering may change, so restore can
     * put each one back.
     */
    private record BodyHealthHudEntityPoseSnapshot(
            float yBodyRot,
            float yBodyRotO,
            float yHeadRot,
            float yHeadRotO,
            float yRot,
            float yRotO,
            float xRot,
            float xRotO,
            float attackAnim,
            float oAttackAnim,
            boolean swinging,
            int swingTime,
            @Nullable InteractionHand swingingArm,
            Pose pose,
            @Nullable Pose forcedPose,
            boolean shiftKeyDown
    ) {

        private static BodyHealthHudEntityPoseSnapshot capture(AbstractClientPlayer entity) {
            return new BodyHealthHudEntityPoseSnapshot(
                    entity.f_20883_,
                    entity.f_20884_,
                    entity.f_20885_,
                    entity.f_20886_,
                    entity.m_146908_(),
                    entity.f_19859_,
                    entity.m_146909_(),
                    entity.f_19860_,
                    entity.f_20921_,
                    entity.f_20920_,
                    entity.f_20911_,
                    entity.f_20913_,
                    entity.f_20912_,
                    entity.m_20089_(),
                    entity.getForcedPose(),
                    entity.m_6144_()
            );
        }

        /**
         * Current and previous ("O") values are set to the same number, so interpolation between
         * ticks cannot blend in the live rotation. The swing arm is left unchanged but is still
         * restored afterwards.
         */
        private void applyFixedFrontPose(AbstractClientPlayer entity) {
            entity.setForcedPose(null);
            entity.m_20124_(Pose.STANDING);
            entity.m_20260_(false);
            entity.f_20883_ = 180.0F;
            entity.f_20884_ = 180.0F;
            entity.m_146922_(180.0F);
            entity.f_19859_ = 180.0F;
            entity.m_146926_(0.0F);
            entity.f_19860_ = 0.0F;
            entity.f_20885_ = 180.0F;
            entity.f_20886_ = 180.0F;
            entity.f_20921_ = 0.0F;
            entity.f_20920_ = 0.0F;
            entity.f_20911_ = false;
            entity.f_20913_ = 0;
        }

        /**
         * Writes back each captured value, including f_20912_, which the fixed pose does not
         * touch.
         */
        private void restore(AbstractClientPlayer entity) {
            entity.setForcedPose(forcedPose);
            entity.m_20124_(pose);
            entity.m_20260_(shiftKeyDown);
            entity.f_20883_ = yBodyRot;
            entity.f_20884_ = yBodyRotO;
            entity.f_20885_ = yHeadRot;
            entity.f_20886_ = yHeadRotO;
            entity.m_146922_(yRot);
            entity.f_19859_ = yRotO;
            entity.m_146926_(xRot);
            entity.f_19860_ = xRotO;
            entity.f_20921_ = attackAnim;
            entity.f_20920_ = oAttackAnim;
            entity.f_20911_ = swinging;
            entity.f_20913_ = swingTime;
            entity.f_20912_ = swingingArm;
        }
    }
}
