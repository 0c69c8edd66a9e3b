package com.miravio.jja.player.mobility;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Custom velocity helper keeps movement synchronization close to player state.
 */
final class PlayerVelocitySync {
	private PlayerVelocitySync() {
	}

	/**
	 * Marks server players whose velocity was changed by custom movement logic.
	 *
	 * @param entity entity whose velocity was changed
	 */
	public static void markVelocityChanged(Entity entity) {
		// Only server players are flagged; other entities and null fall through untouched.
		if (entity instanceof ServerPlayer serverPlayer) {
			// Both fields are set together on every call, and neither is cleared here.
			serverPlayer.f_19812_ = true;
			serverPlayer.f_19864_ = true;
		}
	}
}
