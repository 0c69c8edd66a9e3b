/*
 * Batches per-player CE refreshes. markDirty sets a flag, and the next refresh with a non-null
 * server calls refreshPlayerCEFormer once for each ServerPlayer the server lists, then clears the
 * flag. The flag starts set, so the first refresh always runs.
 */
package com.miravio.jja.jujutsu.ce;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CEPoolScalingSync {
	private static boolean dirty = true;

	private CEPoolScalingSync() {
	}

	public static void markDirty() {
		dirty = true;
	}

	public static void refresh(@Nullable MinecraftServer server) {
		// A null server leaves the flag set, so the work waits for a later call.
		if (!dirty || server == null) {
			return;
		}

		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			JjaCEAccountingService.refreshPlayerCEFormer(player);
		}

		// If a player refresh throws, this line is skipped and the flag stays set.
		dirty = false;
	}

	static boolean isDirty() {
		return dirty;
	}

	static void clearDirty() {
		dirty = false;
	}
}
