/*
 * Forwards two server-player decisions to `ReviveFlowService` and adds no logic of its own. One
 * decides whether the combat-kill packet for a player and damage source is sent. The other decides
 * whether the player enters revive waiting. Both return the service's boolean unchanged.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.revival.ReviveFlowService;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public final class ServerPlayerAdapter {
	private ServerPlayerAdapter() {
	}

	public static boolean shouldSendCombatKillPacket(ServerPlayer player, DamageSource damageSource, Packet<?> packet) {
		return ReviveFlowService.shouldSendCombatKillPacket(player, damageSource, packet);
	}

	public static boolean tryEnterReviveWaitingAfterVanillaDeathMessage(ServerPlayer player,
			DamageSource damageSource) {
		return ReviveFlowService.tryEnterWaitingAfterVanillaDeathMessage(player, damageSource);
	}
}
