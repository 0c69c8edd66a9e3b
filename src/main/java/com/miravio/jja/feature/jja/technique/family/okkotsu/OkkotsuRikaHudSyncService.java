/*
 * Pushes Rika HUD state to the owning player. tick sends when the player's f_19797_ counter is a
 * multiple of 10. sync bundles the manifestation kind, stored curse power and copied-Dismantle
 * flag into one message for that player only.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import com.miravio.jja.feature.jja.technique.family.okkotsu.network.JjaOkkotsuRikaHudStateMessage;
import com.miravio.jja.network.JjaPacketSenders;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class OkkotsuRikaHudSyncService {
	private static final int SYNC_INTERVAL_TICKS = 10;

	private OkkotsuRikaHudSyncService() {
	}

	public static void tick(Entity entity) {
		if (entity instanceof ServerPlayer player && player.f_19797_ % SYNC_INTERVAL_TICKS == 0)
			sync(player);
	}

	/**
	 * Null is ignored, so callers can invoke this directly as well as through tick.
	 */
	public static void sync(ServerPlayer player) {
		if (player == null)
			return;
		OkkotsuRikaManifestationKind kind = OkkotsuRikaReserveService.resolveManifestationKind(player);
		double storedCursePower = OkkotsuRikaReserveService.resolveStoredCursePower(player);
		boolean copiedDismantleVisible = OkkotsuDismantleVisibilityService.hasCopiedDismantle(player);
		JjaPacketSenders.sendToPlayer(player,
				new JjaOkkotsuRikaHudStateMessage(kind, storedCursePower, copiedDismantleVisible));
	}
}
