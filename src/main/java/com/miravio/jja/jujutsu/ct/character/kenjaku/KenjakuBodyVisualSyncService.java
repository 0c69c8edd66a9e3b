/*
 * Sends clients the render state of a player's Kenjaku body. syncTrackingState sends it to the
 * player and everyone tracking them, and sendTrackingState sends one target's state to one viewer.
 * clearTrackingState sends one viewer a reset for any entity. The other two methods ignore targets
 * that are not players.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuStateRepository;
import com.miravio.jja.network.ServerPlayTransport;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class KenjakuBodyVisualSyncService {
	private KenjakuBodyVisualSyncService() {
	}

	public static void syncTrackingState(@Nullable Entity entity) {
		if (entity instanceof ServerPlayer player) {
			ServerPlayTransport.sendToTrackingEntityAndSelf(player, createMessage(player));
		}
	}

	public static void sendTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
		if (viewer != null && target instanceof ServerPlayer player) {
			ServerPlayTransport.sendToPlayer(viewer, createMessage(player));
		}
	}

	public static void clearTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
		if (viewer == null || target == null) {
			return;
		}
		ServerPlayTransport.sendToPlayer(viewer,
				new JjaKenjakuBodyVisualStateMessage(target.m_20148_(), false, "", ""));
	}

	/**
	 * The state is active only when Kenjaku is active, a current body exists and its texture
	 * resource is not blank. Otherwise the texture and model kind are sent as empty strings.
	 */
	private static JjaKenjakuBodyVisualStateMessage createMessage(ServerPlayer player) {
		KenjakuPlayerState.BodyEntry body = KenjakuStateRepository.currentBody(player);
		boolean active = KenjakuVirtualDeckService.isKenjakuActive(player)
				&& body != null
				&& !body.textureResource().isBlank();
		return new JjaKenjakuBodyVisualStateMessage(
				player.m_20148_(),
				active,
				active ? body.textureResource() : "",
				active ? body.modelKind() : "");
	}
}
