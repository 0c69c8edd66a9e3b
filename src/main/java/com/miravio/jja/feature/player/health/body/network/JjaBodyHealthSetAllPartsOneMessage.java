/*
 * Carries no payload: both the buffer constructor and encode are empty. Its server-side handler
 * sets every body part of the player given by JjaPacketHandlers.handleServer to health 1.0F.
 */
package com.miravio.jja.feature.player.health.body.network;

import com.miravio.jja.feature.player.health.body.BodyHealthMutationService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaBodyHealthSetAllPartsOneMessage {
	public JjaBodyHealthSetAllPartsOneMessage() {
	}

	public JjaBodyHealthSetAllPartsOneMessage(FriendlyByteBuf buffer) {
	}

	public static void encode(JjaBodyHealthSetAllPartsOneMessage message, FriendlyByteBuf buffer) {
	}

	public static void handle(JjaBodyHealthSetAllPartsOneMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleServer(contextSupplier, player -> BodyHealthMutationService.setAllPartsHealth(player, 1.0F));
	}
}
