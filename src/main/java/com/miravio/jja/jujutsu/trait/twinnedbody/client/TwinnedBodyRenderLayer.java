package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the second pair of arms of a twinned body player: the model's own arms again, lower on the
 * torso, in the player's skin.
 */
final class TwinnedBodyRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final float PIXEL = 1.0F / 16.0F;

	TwinnedBodyRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
		if (player.m_20145_() || !TwinnedBodyClientState.isActive(player)) {
			return;
		}
		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(player.m_108560_()));
		poseStack.m_85836_();
		poseStack.m_85837_(0.0D, TwinnedBodyModelParams.EXTRA_ARM_Y_OFFSET * PIXEL, TwinnedBodyModelParams.EXTRA_ARM_Z_OFFSET * PIXEL);
		model.f_102811_.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
		model.f_102812_.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
		poseStack.m_85849_();
	}
}
