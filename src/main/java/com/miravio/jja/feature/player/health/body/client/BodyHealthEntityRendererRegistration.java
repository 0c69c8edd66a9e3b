/*
 * Registers BodyPartDropRenderer as the renderer for the BodyHealthEntities.BODY_PART_DROP entity
 * type, handled on the mod event bus and only on the client.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BodyHealthEntityRendererRegistration {
	private BodyHealthEntityRendererRegistration() {}

	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(BodyHealthEntities.BODY_PART_DROP.get(), BodyPartDropRenderer::new);
	}
}
