package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import java.util.Objects;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Adds a TwinnedBodyRenderLayer to every player skin renderer when the mod bus fires AddLayers on
 * the client. Skins with no renderer are skipped. Registered on the mod bus by
 * SorceryClientEventRegistrar.
 */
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
