/*
 * Carries one key id and a held flag from client to server, where the key's held state is applied
 * for the sending player.
 */
package com.miravio.jja.feature.player.input.network;

import com.miravio.jja.feature.player.input.JjaPlayerInputApi;
import com.miravio.jja.feature.player.input.JjaPlayerInputKey;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaPlayerInputHoldMessage {
	private final int keyId;
	private final boolean held;

	public JjaPlayerInputHoldMessage(JjaPlayerInputKey key, boolean held) {
		// A null key becomes -1, which the server side can only resolve through fromId.
		this.keyId = key == null ? -1 : key.id();
		this.held = held;
	}

	public JjaPlayerInputHoldMessage(FriendlyByteBuf buffer) {
		// Reads the same fields in the order encode writes them: key id, then flag.
		this.keyId = buffer.m_130242_();
		this.held = buffer.readBoolean();
	}

	public static void encode(JjaPlayerInputHoldMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.keyId);
		buffer.writeBoolean(message.held);
	}

	public static void handle(JjaPlayerInputHoldMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleServer(contextSupplier, player -> {
			JjaPlayerInputKey key = JjaPlayerInputKey.fromId(message.keyId);
			// Ids that fromId cannot map are dropped without changing any state.
			if (key != null)
				JjaPlayerInputApi.setHeld(player, key, message.held);
		});
	}
}
