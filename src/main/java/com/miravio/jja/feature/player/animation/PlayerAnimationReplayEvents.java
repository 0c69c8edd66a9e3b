/*
 * Static handlers on the Forge event bus that connect player events to
 * PlayerAnimationReplayService. When a player starts tracking another entity, the tracker may be
 * sent that entity's recorded animation. When a player logs out, that player's record is dropped.
 */
package com.miravio.jja.feature.player.animation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class PlayerAnimationReplayEvents {
	private PlayerAnimationReplayEvents() {
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		// Only a ServerPlayer can be sent a packet, so events whose entity is not a ServerPlayer
		// do nothing.
		if (event.getEntity() instanceof ServerPlayer viewer) {
			PlayerAnimationReplayService.sendTrackingState(viewer, event.getTarget());
		}
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		PlayerAnimationReplayService.clear(event.getEntity());
	}
}
