package com.miravio.jja.feature.jja.traits.twinnedbody.client;

import java.util.Objects;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a TwinnedBodyRenderLayer to every player skin renderer when the mod bus fires AddLayers on
 * the client. Skins with no renderer are skipped.
 */
@Mod.EventBusSubscriber(modid = "jja", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TwinnedBodyRendererRegistration {
	private TwinnedBodyRendererRegistration() {
	}

	@SubscribeEvent
	public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
		for (String skin : event.getSkins()) {
			PlayerRenderer renderer = event.getSkin(Objects.requireNonNull(skin));
			if (renderer != null) {
				renderer.m_115326_(new TwinnedBodyRenderLayer(renderer));
			}
		}
	}
}
