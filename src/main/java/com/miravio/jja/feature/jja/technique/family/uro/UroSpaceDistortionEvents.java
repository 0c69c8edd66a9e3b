/*
 * Calls UroSpaceDistortionService.cleanupExpiredBetrayal for each living entity on each tick, so
 * temporary betrayal flags get cleared even on attackers nothing else touches.
 */
package com.miravio.jja.feature.jja.technique.family.uro;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class UroSpaceDistortionEvents {
	private UroSpaceDistortionEvents() {
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		UroSpaceDistortionService.cleanupExpiredBetrayal(event.getEntity());
	}
}
