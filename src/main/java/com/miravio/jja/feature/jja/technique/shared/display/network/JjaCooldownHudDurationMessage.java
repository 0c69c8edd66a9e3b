/*
 * Carries one effect kind and a tick count from server to client as two ints, with the kind sent
 * as its ordinal. On the client the handler stores the pair in CooldownHudClientState through
 * JjaPacketHandlers.handleClient.
 */
package com.miravio.jja.feature.jja.technique.shared.display.network;

import com.miravio.jja.feature.jja.technique.shared.display.CooldownHudEffectKind;
import com.miravio.jja.feature.jja.technique.shared.display.client.CooldownHudClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaCooldownHudDurationMessage {
    @Nullable
    private final CooldownHudEffectKind kind;
    private final int durationTicks;

    public JjaCooldownHudDurationMessage(CooldownHudEffectKind kind, int durationTicks) {
        this.kind = kind;
        this.durationTicks = durationTicks;
    }

    public JjaCooldownHudDurationMessage(FriendlyByteBuf buffer) {
        // Fields are read in the order encode writes them: kind first, then duration.
        this.kind = CooldownHudEffectKind.fromOrdinal(buffer.m_130242_());
        this.durationTicks = buffer.m_130242_();
    }

    public static void encode(JjaCooldownHudDurationMessage message, FriendlyByteBuf buffer) {
        // A null kind is written as -1, which fromOrdinal turns back into null. A negative
        // duration is written as 0.
        buffer.m_130130_(message.kind == null ? -1 : message.kind.ordinal());
        buffer.m_130130_(Math.max(message.durationTicks, 0));
    }

    public static void handle(JjaCooldownHudDurationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(contextSupplier, () -> {
            // A message whose kind could not be decoded is dropped and clears nothing.
            if (message.kind != null) {
                CooldownHudClientState.apply(message.kind, message.durationTicks);
            }
        });
    }
}
