/*
 * Draws the local player as a fixed front-facing figure inside a GUI. renderFixedFront works
 * inside BodyHealthHudRenderContext.renderSkinOnly: it captures the player's rotation, swing and
 * pose fields, forces a standing front view, renders, and restores the captured values in a
 * finally block, so the live player is left as it was even if drawing throws. renderEntity sets up
 * the pose stack, lighting and dispatcher, and divides the requested scale by any Pehkui base
 * scale so resized players appear at the same size.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.compat.pehkui.JjaPehkuiCompat;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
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
public final class BodyHealthHudEntityRenderer {
	private static final float SCALE_EPSILON = 0.0001F;

	private BodyHealthHudEntityRenderer() {}

	public static void renderFixedFront(@Nonnull GuiGraphics guiGraphics, int centerX, int bottomY, int scale, @Nonnull AbstractClientPlayer player) {
		BodyHealthHudRenderContext.renderSkinOnly(player, () -> {
			final BodyHealthHudEntityPoseSnapshot snapshot = BodyHealthHudEntityPoseSnapshot.capture(player);
			try {
				snapshot.applyFixedFrontPose(player);
				renderEntity(guiGraphics, centerX, bottomY, scale, player);
			} finally {
				snapshot.restore(player);
			}
		});
	}

	private static void renderEntity(GuiGraphics guiGraphics, int centerX, int bottomY, int scale, AbstractClientPlayer player) {
		// The π turn about Z together with the scaling below turns the model the right way up in
		// GUI space, where y grows downward.
		final Quaternionf entityRotation = new Quaternionf().rotateZ((float) Math.PI);
		final Quaternionf cameraRotation = new Quaternionf();
		final PoseStack poseStack = guiGraphics.m_280168_();
		poseStack.m_85836_();
		try {
			// A z of 50 lifts the figure above the panel drawn beneath it.
			poseStack.m_85837_(centerX, bottomY, 50.0);
			final float renderScale = resolvePehkuiNeutralizedScale(scale, player);
			// Scaling after moving to the anchor makes the model grow around its feet point.
			poseStack.m_252931_(new Matrix4f().scaling(renderScale, renderScale, -renderScale));
			poseStack.m_252781_(entityRotation);
			Lighting.m_166384_();
			final EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
			// Conjugating a fresh identity quaternion leaves identity, so the dispatcher sees an
			// unrotated camera.
			cameraRotation.conjugate();
			dispatcher.m_252923_(cameraRotation);
			// This dispatcher flag is off only for the draw; the finally block turns it back on
			// even if rendering fails.
			dispatcher.m_114468_(false);
			try {
				// The entity is drawn at the origin with zero yaw and zero partial tick, so the
				// frozen pose fields decide its orientation.
				RenderSystem.runAsFancy(() -> dispatcher.m_114384_(player, 0.0, 0.0, 0.0, 0.0F, 0.0F, poseStack, guiGraphics.m_280091_(), 15728880));
				// Flushes buffered geometry before the pose stack and lighting are reset.
				guiGraphics.m_280262_();
			} finally {
				dispatcher.m_114468_(true);
			}
		} finally {
			// The pose pop and lighting reset run even if rendering throws.
			poseStack.m_85849_();
			Lighting.m_84931_();
		}
	}

	/**
	 * E.g. scale 45 with a Pehkui base scale of 2 gives 22.5. Without Pehkui, or with a non-finite
	 * or near-zero base scale, the raw scale is returned, so there is never a division by zero.
	 */
	static float resolvePehkuiNeutralizedScale(float scale, AbstractClientPlayer player) {
		if (!JjaPehkuiCompat.isPehkuiLoaded()) {
			return scale;
		}
		final float pehkuiScale = JjaPehkuiCompat.getBaseScale(player);
		if (!Float.isFinite(pehkuiScale) || pehkuiScale <= SCALE_EPSILON) {
			return scale;
		}
		return scale / pehkuiScale;
	}

	/**
	 * Holds every player field that the fixed pose changes, plus the swinging arm, so restore can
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
			boolean shiftKeyDown) {

		private static BodyHealthHudEntityPoseSnapshot capture(AbstractClientPlayer player) {
			return new BodyHealthHudEntityPoseSnapshot(
					player.f_20883_,
					player.f_20884_,
					player.f_20885_,
					player.f_20886_,
					player.m_146908_(),
					player.f_19859_,
					player.m_146909_(),
					player.f_19860_,
					player.f_20921_,
					player.f_20920_,
					player.f_20911_,
					player.f_20913_,
					player.f_20912_,
					player.m_20089_(),
					player.getForcedPose(),
					player.m_6144_()
			);
		}

		private void applyFixedFrontPose(AbstractClientPlayer player) {
			// Clears the forced pose and sets a standing, non-crouching pose before the angles are
			// fixed.
			player.setForcedPose(null);
			player.m_20124_(Pose.STANDING);
			player.m_20260_(false);
			// Current and previous values are set alike, so any interpolation between them yields
			// exactly 180; pitch, attack animation and swing are zeroed the same way.
			player.f_20883_ = 180.0F;
			player.f_20884_ = 180.0F;
			player.m_146922_(180.0F);
			player.f_19859_ = 180.0F;
			player.m_146926_(0.0F);
			player.f_19860_ = 0.0F;
			player.f_20885_ = 180.0F;
			player.f_20886_ = 180.0F;
			player.f_20921_ = 0.0F;
			player.f_20920_ = 0.0F;
			player.f_20911_ = false;
			player.f_20913_ = 0;
		}

		private void restore(AbstractClientPlayer player) {
			// Restores the forced pose before the pose, then every captured angle and swing field.
			player.setForcedPose(forcedPose);
			player.m_20124_(pose);
			player.m_20260_(shiftKeyDown);
			player.f_20883_ = yBodyRot;
			player.f_20884_ = yBodyRotO;
			player.f_20885_ = yHeadRot;
			player.f_20886_ = yHeadRotO;
			player.m_146922_(yRot);
			player.f_19859_ = yRotO;
			player.m_146926_(xRot);
			player.f_19860_ = xRotO;
			player.f_20921_ = attackAnim;
			player.f_20920_ = oAttackAnim;
			player.f_20911_ = swinging;
			player.f_20913_ = swingTime;
			player.f_20912_ = swingingArm;
		}
	}
}
