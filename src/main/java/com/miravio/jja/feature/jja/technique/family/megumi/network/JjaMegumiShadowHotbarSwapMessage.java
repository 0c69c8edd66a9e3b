/*
 * Carries one hotbar slot index from client to server and, on receipt, swaps that slot with Megumi
 * shadow storage for the sending player. encode and the buffer constructor must write and read the
 * same single int in the same form, or the slot arrives corrupted.
 */
package com.miravio.jja.feature.jja.technique.family.megumi.network;

import com.miravio.jja.feature.jja.technique.family.megumi.MegumiShadowService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaMegumiShadowHotbarSwapMessage {
	private final int hotbarSlot;

	public JjaMegumiShadowHotbarSwapMessage(int hotbarSlot) {
		this.hotbarSlot = hotbarSlot;
	}

	public JjaMegumiShadowHotbarSwapMessage(FriendlyByteBuf buffer) {
		this.hotbarSlot = buffer.m_130242_();
	}

	public static void encode(JjaMegumiShadowHotbarSwapMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.hotbarSlot);
	}

	public static void handle(JjaMegumiShadowHotbarSwapMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		// The slot is passed on exactly as sent, and no range check happens here.
		JjaPacketHandlers.handleServer(contextSupplier, player -> MegumiShadowService.swapHotbarWithShadowStorage(player, message.hotbarSlot));
	}
}
