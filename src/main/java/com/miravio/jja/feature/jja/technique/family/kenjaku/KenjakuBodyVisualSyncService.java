/*
 * Sends clients the texture and model kind a Kenjaku player shows for the current body.
 * syncTrackingState broadcasts a player's state to trackers and the player, sendTrackingState
 * sends one target's state to one viewer, and clearTrackingState tells a viewer to drop any
 * target's override. The first two build their message in createMessage.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.feature.jja.technique.family.kenjaku.network.JjaKenjakuBodyVisualStateMessage;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi.KenjakuBodyEntry;
import com.miravio.jja.network.JjaPacketSenders;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class KenjakuBodyVisualSyncService {
	private KenjakuBodyVisualSyncService() {
	}

	public static void syncTrackingState(@Nullable Entity entity) {
		if (entity instanceof ServerPlayer player) {
			JjaPacketSenders.sendToTrackingEntityAndSelf(player, createMessage(player));
		}
	}

	public static void sendTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
		if (viewer == null || !(target instanceof ServerPlayer player)) {
			return;
		}
		JjaPacketSenders.sendToPlayer(viewer, createMessage(player));
	}

	public static void clearTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
		if (viewer == null || target == null) {
			return;
		}
		JjaPacketSenders.sendToPlayer(viewer, new JjaKenjakuBodyVisualStateMessage(target.m_20148_(), false, "", ""));
	}

	private static JjaKenjakuBodyVisualStateMessage createMessage(ServerPlayer player) {
		KenjakuBodyEntry body = JjaPlayerStateApi.getKenjakuCurrentBody(player);
		// Active only when Kenjaku is active and the body has a non-blank texture; otherwise both
		// strings go out empty, the same shape clearTrackingState sends.
		boolean active = KenjakuVirtualDeckService.isKenjakuActive(player) && body != null && !body.textureResource().isBlank();
		return new JjaKenjakuBodyVisualStateMessage(player.m_20148_(), active, active ? body.textureResource() : "", active ? body.modelKind() : "");
	}
}
