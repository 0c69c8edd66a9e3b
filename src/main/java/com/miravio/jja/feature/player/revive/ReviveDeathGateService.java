/*
 * Decides whether a vanilla death should turn into Revive waiting. The same eligibility test holds
 * back the combat-kill packet and also triggers entry into waiting, so both calls agree for one
 * death.
 */
package com.miravio.jja.feature.player.revive;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

final class ReviveDeathGateService {
	private ReviveDeathGateService() {
	}

	/**
	 * Any packet other than a combat-kill packet always passes. A combat-kill packet is dropped
	 * only when the player qualifies for waiting.
	 */
	static boolean shouldSendCombatKillPacket(ServerPlayer player, DamageSource damageSource, Packet<?> packet) {
		return !(packet instanceof ClientboundPlayerCombatKillPacket)
				|| !shouldStartWaitingAfterVanillaDeathMessage(player, damageSource);
	}

	/**
	 * Returns false with no side effects when the player is not eligible; otherwise the result
	 * comes from the waiting service's entry call.
	 */
	static boolean tryEnterWaitingAfterVanillaDeathMessage(ServerPlayer player, DamageSource damageSource) {
		if (!shouldStartWaitingAfterVanillaDeathMessage(player, damageSource)) {
			return false;
		}

		return ReviveWaitingService.enterWaiting(player);
	}

	// 仅在服务端、非强制死亡伤害且玩家可进入等待时才开始 Revive 等待。
	private static boolean shouldStartWaitingAfterVanillaDeathMessage(@Nullable ServerPlayer player,
			@Nullable DamageSource damageSource) {
		// The null check comes first so no later call runs on null. Forced-death damage never
		// starts waiting, even when the player could otherwise enter it.
		return player != null
				&& !player.m_9236_().m_5776_()
				&& !isNonReviveDeathSource(damageSource)
				&& ReviveWaitingService.canEnterWaiting(player);
	}

	private static boolean isNonReviveDeathSource(@Nullable DamageSource damageSource) {
		return ReviveForcedDeathDamageService.isForcedDeath(damageSource);
	}
}
