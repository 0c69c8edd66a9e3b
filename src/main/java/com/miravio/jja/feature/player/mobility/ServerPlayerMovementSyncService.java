/*
 * Sets two movement flags on server-side players; any other entity, including client players, is
 * left unchanged.
 */
package com.miravio.jja.feature.player.mobility;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ServerPlayerMovementSyncService {
	private ServerPlayerMovementSyncService() {
	}

	public static void markVelocityChanged(Entity entity) {
		if (entity instanceof ServerPlayer player) {
			player.f_19812_ = true;
			player.f_19864_ = true;
		}
	}
}
