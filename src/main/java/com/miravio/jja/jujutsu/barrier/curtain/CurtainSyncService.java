package com.miravio.jja.jujutsu.barrier.curtain;

import com.miravio.jja.network.ServerPlayTransport;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends every player the full curtain picture as that player sees it.
 */
public final class CurtainSyncService {
	private CurtainSyncService() {}

	public static void syncToPlayer(ServerPlayer player) {
		ServerPlayTransport.sendToPlayer(player, new JjaCurtainVisualStateMessage(
				CurtainRuntimeService.visualStatesFor(player),
				CurtainRuntimeService.shellOverride(player)));
	}

	/**
	 * A null server (not running) syncs nobody.
	 */
	public static void syncAllPlayers(@Nullable MinecraftServer server) {
		if (server == null) {
			return;
		}
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			syncToPlayer(player);
		}
	}
}
