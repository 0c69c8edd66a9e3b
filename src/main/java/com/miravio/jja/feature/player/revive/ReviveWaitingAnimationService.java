/*
 * Sends the Jujutsu "death" animation message for a Revive-waiting player to that player and to
 * the clients tracking them. Start and resync use override true. The 20-tick refresh and the
 * single-viewer send for new trackers use false. Nothing is sent on the client side.
 */
package com.miravio.jja.feature.player.revive;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

final class ReviveWaitingAnimationService {
	// Wait 复用 Jujutsu 的“死亡动画”资源。
	private static final String DOWNED_ANIMATION = "death";
	private static final int REFRESH_INTERVAL_TICKS = 20;

	private ReviveWaitingAnimationService() {
	}

	// 启动时直接覆盖动画，确保旧动画不会残留。
	static void start(ServerPlayer player) {
		sendToTrackingAndSelf(player, true);
	}

	// 每 20 tick 补刷一次动画。
	static void refresh(ServerPlayer player) {
		if (player == null || player.m_9236_().m_5776_()) {
			return;
		}
		// Only ticks that are multiples of 20 send. For example, ticks 20 and 40 send, while tick
		// 21 returns.
		if (player.f_19797_ % REFRESH_INTERVAL_TICKS != 0) {
			return;
		}

		sendToTrackingAndSelf(player, false);
	}

	// 给玩家自己和跟踪该玩家的客户端补发 wait 状态。
	static void syncTrackingState(@Nullable ServerPlayer player) {
		if (player == null || !ReviveFlowService.isWaiting(player)) {
			return;
		}

		sendToTrackingAndSelf(player, true);
	}

	// 向新开始跟踪目标的观察者补发 wait 状态。
	static void sendTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
		// The target must be a server player already in waiting. Only this one viewer is sent the
		// message, not the target's other trackers.
		if (viewer == null || !(target instanceof ServerPlayer player) || !ReviveFlowService.isWaiting(player)) {
			return;
		}

		sendToViewer(viewer, player, false);
	}

	private static void sendToTrackingAndSelf(@Nullable ServerPlayer player, boolean override) {
		if (player == null || player.m_9236_().m_5776_()) {
			return;
		}

		// Forge's TRACKING_ENTITY target leaves out the entity itself, so the player is sent its
		// own copy here.
		sendToViewer(player, player, override);
		JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), createMessage(player, override));
	}

	private static void sendToViewer(ServerPlayer viewer, ServerPlayer target, boolean override) {
		JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), createMessage(target, override));
	}

	private static SetupAnimationsProcedure.JujutsucraftModAnimationMessage createMessage(ServerPlayer target,
			boolean override) {
		// The message is built from the target player, not the viewer, so each recipient sees the
		// animation on the waiting player.
		return new SetupAnimationsProcedure.JujutsucraftModAnimationMessage(
				DOWNED_ANIMATION,
				target.m_19879_(),
				override);
	}
}
