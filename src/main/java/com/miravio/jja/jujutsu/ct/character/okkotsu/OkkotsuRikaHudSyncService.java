/*
 * Pushes the Okkotsu HUD state to a player's client. tick sends only when player.f_19797_ is a
 * multiple of SYNC_INTERVAL_TICKS. sync gathers the manifestation kind, the stored CE and the
 * copied-Dismantle flag on the server and sends them together in one message.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.network.ServerPlayTransport;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Server-side scheduler for the low-frequency Okkotsu HUD packet.
 */
public final class OkkotsuRikaHudSyncService {
	private static final int SYNC_INTERVAL_TICKS = 10;

	private OkkotsuRikaHudSyncService() {
	}

	public static void tick(Entity source) {
		// With an interval of 10, this sends at counter values 0, 10, 20 and so on. Entities that
		// are not server players are ignored.
		if (source instanceof ServerPlayer player && player.f_19797_ % SYNC_INTERVAL_TICKS == 0) {
			sync(player);
		}
	}

	public static void sync(ServerPlayer player) {
		if (player == null) {
			return;
		}

		OkkotsuRikaManifestationKind manifestationKind = OkkotsuRikaReserveService
				.resolveManifestationKind(player);
		double storedCE = OkkotsuRikaReserveService.resolveStoredCE(player);
		boolean copiedDismantleVisible = OkkotsuDismantleVisibilityService.hasCopiedDismantle(player);
		ServerPlayTransport.sendToPlayer(player, new JjaOkkotsuRikaHudStateMessage(
				manifestationKind,
				storedCE,
				copiedDismantleVisible
		));
	}
}
