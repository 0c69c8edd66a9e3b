/*
 * Cancels fall events for entities that FlyEffectGrantRules marks after addon flight, and also
 * zeroes their f_19789_.
 */
package com.miravio.jja.player.mobility.fly;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FlyEffectFallDamageEvents {
	private FlyEffectFallDamageEvents() {
	}

	@SubscribeEvent
	public static void onLivingFall(LivingFallEvent event) {
		LivingEntity entity = event.getEntity();
		if (!FlyEffectGrantRules.shouldSuppressFallDamageAfterAddonFly(entity))
			return;

		// Zeroes the field before cancelling, not only cancels.
		entity.f_19789_ = 0.0F;
		event.setCanceled(true);
	}
}
