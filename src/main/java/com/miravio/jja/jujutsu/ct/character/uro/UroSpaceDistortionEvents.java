/*
 * On every living tick, runs the betrayal cleanup for each living entity, so that a temporary
 * betrayal flag set during a counter is reverted once its end time passes.
 */
package com.miravio.jja.jujutsu.ct.character.uro;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class UroSpaceDistortionEvents {
	private UroSpaceDistortionEvents() {
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		UroSpaceDistortionService.cleanupExpiredBetrayal(event.getEntity());
	}
}
