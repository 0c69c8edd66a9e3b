package com.miravio.jja.jujutsu.barrier.curtain;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class CurtainEvents {
	private CurtainEvents() {}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Once per tick, at the END phase only.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		CurtainRuntimeService.tick(ServerLifecycleHooks.getCurrentServer());
	}

	/**
	 * A joining player gets the curtains already up, and a player changing dimension gets the
	 * pass-through flags for the new level.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CurtainSyncService.syncToPlayer(player);
		}
	}

	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CurtainSyncService.syncToPlayer(player);
		}
	}

	/**
	 * A curtain does not outlive its owner's connection.
	 */
	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CurtainRuntimeService.releaseOwned(player.m_9236_().m_7654_(), player.m_20148_());
		}
	}

	/**
	 * Curtains live in static state and would otherwise carry over into a later server start.
	 */
	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		CurtainRuntimeService.clearAll(event.getServer());
	}
}
