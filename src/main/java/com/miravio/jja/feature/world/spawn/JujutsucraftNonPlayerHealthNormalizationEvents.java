/*
 * Forwards each living tick event to the health normalization service. The service does its own
 * filtering: it skips players, types outside the jujutsucraft namespace, and entities already
 * normalized at the current version.
 */
package com.miravio.jja.feature.world.spawn;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class JujutsucraftNonPlayerHealthNormalizationEvents {
	private JujutsucraftNonPlayerHealthNormalizationEvents() {
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		JujutsucraftNonPlayerHealthNormalizationService.normalizeIfReady(entity);
	}
}
