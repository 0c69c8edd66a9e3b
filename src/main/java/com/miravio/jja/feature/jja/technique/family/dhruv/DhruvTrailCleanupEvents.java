/*
 * Removes a leaving entity's tracked trail blocks on server levels when DhruvTrailBlockService
 * says the entity qualifies; leave events from client levels are ignored.
 */
package com.miravio.jja.feature.jja.technique.family.dhruv;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * With no bus given, this registers the static handlers on the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "jja")
public final class DhruvTrailCleanupEvents {

	private DhruvTrailCleanupEvents() {
	}

	@SubscribeEvent
	public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		if (!DhruvTrailBlockService.shouldHandleCleanupOnLeave(event.getEntity())) {
			return;
		}
		DhruvTrailBlockService.cleanupTrackedTrailBlocks(level, event.getEntity());
	}
}
