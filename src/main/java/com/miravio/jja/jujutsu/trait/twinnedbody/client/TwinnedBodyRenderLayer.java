package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySettings;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the second pair of arms of a twinned body player: the model's own arms again, lower on the
 * torso, in the player's skin, with their sleeves when the client config asks for them and the
 * items the extra hands hold.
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
		// The received extra-hand swing moves each extra arm and its sleeve while they are drawn.
		ModelPart[] arms = {model.f_102811_, model.f_103375_, model.f_102812_, model.f_103374_};
		float[] rotations = new float[arms.length * 2];
		for (int i = 0; i < arms.length; i++) {
			rotations[i * 2] = arms[i].f_104203_;
			rotations[i * 2 + 1] = arms[i].f_104205_;
			TwinnedBodyExtraHandUseAnimationState.applyToExtraArm(player,
					i < 2 ? TwinnedBodyExtraHand.RIGHT : TwinnedBodyExtraHand.LEFT, arms[i], partialTicks);
		}
		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(player.m_108560_()));
		poseStack.m_85836_();
		poseStack.m_85837_(0.0D, TwinnedBodyModelParams.EXTRA_ARM_Y_OFFSET * PIXEL, TwinnedBodyModelParams.EXTRA_ARM_Z_OFFSET * PIXEL);
		model.f_102811_.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
		model.f_102812_.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
		if (TwinnedBodySettings.renderArmSleeves()) {
			model.f_103375_.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
			model.f_103374_.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
		}
		for (TwinnedBodyExtraHand hand : TwinnedBodyExtraHand.values()) {
			ItemStack stack = TwinnedBodyRenderItemView.resolveExtraHandItem(player, hand);
			if (!stack.m_41619_()) {
				// Placed as the vanilla held-item layer places an item in a hand.
				boolean left = hand == TwinnedBodyExtraHand.LEFT;
				poseStack.m_85836_();
				model.m_6002_(left ? HumanoidArm.LEFT : HumanoidArm.RIGHT, poseStack);
				poseStack.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(-90.0D), (float) Math.PI, 0.0F));
				poseStack.m_252880_((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
				Minecraft.m_91087_().m_91290_().m_234586_().m_269530_(player, stack, left
						? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
						left, poseStack, buffer, packedLight);
				poseStack.m_85849_();
			}
		}
		poseStack.m_85849_();
		// They are the main model's arms too: the layers drawn after see them unmoved.
		for (int i = 0; i < arms.length; i++) {
			arms[i].f_104203_ = rotations[i * 2];
			arms[i].f_104205_ = rotations[i * 2 + 1];
		}
	}
}
