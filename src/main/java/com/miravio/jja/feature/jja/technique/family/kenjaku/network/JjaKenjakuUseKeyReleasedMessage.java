/*
 * Signals to the server that the client released the use key during a body takeover. The message
 * has no payload, so its arrival alone is the signal. The server handler calls
 * KenjakuBodyTakeoverService.markTakeoverUseReleased with the sending player.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku.network;

import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuBodyTakeoverService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaKenjakuUseKeyReleasedMessage {
    public JjaKenjakuUseKeyReleasedMessage() {
    }

    public JjaKenjakuUseKeyReleasedMessage(FriendlyByteBuf buf) {
    }

    public static void encode(JjaKenjakuUseKeyReleasedMessage msg, FriendlyByteBuf buf) {
    }

    public static void handle(JjaKenjakuUseKeyReleasedMessage msg, Supplier<NetworkEvent.Context> ctx) {
        JjaPacketHandlers.handleServer(ctx, KenjakuBodyTakeoverService::markTakeoverUseReleased);
    }
}
