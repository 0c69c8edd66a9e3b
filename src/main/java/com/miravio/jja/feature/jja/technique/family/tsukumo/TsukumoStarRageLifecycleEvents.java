/*
 * Forwards Forge events to `TsukumoStarRageLifecycleService`. Every living tick runs its `tick`,
 * and every mob-effect removal goes to `recordSuspendedRemoval`, which reacts only to Star Rage.
 */
package com.miravio.jja.feature.jja.technique.family.tsukumo;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge adapters for Star Rage lifecycle state. */
@Mod.EventBusSubscriber(modid = "jja")
public final class TsukumoStarRageLifecycleEvents {
	private TsukumoStarRageLifecycleEvents() {
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		TsukumoStarRageLifecycleService.tick(event.getEntity());
	}

	/**
	 * Highest priority runs this before lower-priority removal listeners.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onMobEffectRemove(MobEffectEvent.Remove event) {
		TsukumoStarRageLifecycleService.recordSuspendedRemoval(event.getEntity(), event.getEffect());
	}
}
