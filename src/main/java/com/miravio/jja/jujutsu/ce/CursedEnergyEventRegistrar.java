package com.miravio.jja.jujutsu.ce;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class CursedEnergyEventRegistrar {
	private CursedEnergyEventRegistrar() {
	}

	/**
	 * Pool refreshes run at the end of a server tick while marked dirty; a player's pool is also
	 * refreshed when they log in or respawn.
	 */
	public static void register(IEventBus forgeBus) {
		forgeBus.addListener(CursedEnergyEventRegistrar::onServerTick);
		forgeBus.addListener(CursedEnergyEventRegistrar::onPlayerLoggedIn);
		forgeBus.addListener(CursedEnergyEventRegistrar::onPlayerRespawn);
	}

	private static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			CEPoolScalingSync.refresh(event.getServer());
		}
	}

	private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		refresh(event.getEntity());
	}

	private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		refresh(event.getEntity());
	}

	private static void refresh(Player player) {
		if (!player.m_9236_().m_5776_()) {
			JjaCEAccountingService.refreshPlayerCEFormer(player);
		}
	}
}
