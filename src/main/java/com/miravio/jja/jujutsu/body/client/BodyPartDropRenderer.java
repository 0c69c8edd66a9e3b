/*
 * Draws a detached body-part entity on the client by first trying to render a rebuilt instance of
 * the owner's entity type, and only when that fails drawing a player model with an appearance
 * resolved from the entity. The fallback and the texture query share one appearance resolver per
 * renderer instance.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPartDropEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class BodyPartDropRenderer extends EntityRenderer<BodyPartDropEntity> {
	private final BodyPartDropOwnerAppearanceResolver appearanceResolver = new BodyPartDropOwnerAppearanceResolver();
	private final BodyPartDropPlayerModelRenderer playerModelRenderer = new BodyPartDropPlayerModelRenderer();

	BodyPartDropRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.15F;
	}

	@Override
	public void m_7392_(BodyPartDropEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The snapshot path returns false when it cannot build a living owner, so at most one of
		// the two paths draws the part.
		if (!BodyPartDropSnapshotRenderer.tryRender(entity, partialTicks, poseStack, buffer, packedLight)) {
			BodyPartDropOwnerAppearance appearance = this.appearanceResolver.resolve(entity);
			// With no resolvable appearance the part is simply skipped, and the superclass call
			// below still runs.
			if (appearance != null) {
				this.playerModelRenderer.render(entity, appearance, poseStack, buffer, packedLight, partialTicks);
			}
		}
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(BodyPartDropEntity entity) {
		return this.appearanceResolver.textureLocation(entity);
	}
}
