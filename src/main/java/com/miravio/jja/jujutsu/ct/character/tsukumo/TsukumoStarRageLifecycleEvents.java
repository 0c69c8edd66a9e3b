/*
 * Forwards Forge living events to the star rage lifecycle service. Each living tick runs the
 * suspend/restore step, and each effect removal is passed on so that a star rage removal can be
 * recorded as a suspension.
 */
package com.miravio.jja.jujutsu.ct.character.tsukumo;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TsukumoStarRageLifecycleEvents {
	private TsukumoStarRageLifecycleEvents() {
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		TsukumoStarRageLifecycleService.tick(event.getEntity());
	}

	/**
	 * Runs at highest priority, ahead of other listeners. recordSuspended reads the star rage
	 * instance from the entity, so the instance has to still be present when this fires.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onMobEffectRemove(MobEffectEvent.Remove event) {
		TsukumoStarRageLifecycleService.recordSuspendedRemoval(event.getEntity(), event.getEffect());
	}
}
