/*
 * Drops tracked input state on logout and on clone, for both the original and the new entity, so
 * no held key is carried over.
 */
package com.miravio.jja.feature.player.input;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class PlayerInputEvents {
	private PlayerInputEvents() {
	}

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		JjaPlayerInputApi.clear(event.getEntity());
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		JjaPlayerInputApi.clear(event.getOriginal());
		JjaPlayerInputApi.clear(event.getEntity());
	}
}
