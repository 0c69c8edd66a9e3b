/*
 * Carries no payload: the buffer constructor and encode read and write nothing, so both sides
 * agree on an empty body. Handling it on the client opens the body-health debug screen through
 * JjaPacketHandlers.handleClient.
 */
package com.miravio.jja.feature.player.health.body.network;

import com.miravio.jja.feature.player.health.body.client.BodyHealthDebugClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaBodyHealthDebugOpenMessage {
	public JjaBodyHealthDebugOpenMessage() {
	}

	public JjaBodyHealthDebugOpenMessage(FriendlyByteBuf buffer) {
	}

	public static void encode(JjaBodyHealthDebugOpenMessage message, FriendlyByteBuf buffer) {
	}

	public static void handle(JjaBodyHealthDebugOpenMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleClient(contextSupplier, BodyHealthDebugClientState::openScreen);
	}
}
