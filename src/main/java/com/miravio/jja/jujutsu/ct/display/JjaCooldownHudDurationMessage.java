/*
 * A network message carrying a HUD kind and a tick count. The buffer constructor must read the two
 * fields in the same order that encode writes them.
 */
package com.miravio.jja.jujutsu.ct.display;

import com.miravio.jja.jujutsu.ct.jjc.display.CooldownHudEffectKind;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;

public record JjaCooldownHudDurationMessage(@Nullable CooldownHudEffectKind kind, int durationTicks) {
    public JjaCooldownHudDurationMessage(FriendlyByteBuf buffer) {
        this(CooldownHudEffectKind.fromOrdinal(buffer.m_130242_()), buffer.m_130242_());
    }

    public static void encode(JjaCooldownHudDurationMessage message, FriendlyByteBuf buffer) {
        // A null kind is written as -1, and the duration is clamped to at least 0.
        buffer.m_130130_(message.kind == null ? -1 : message.kind.ordinal());
        buffer.m_130130_(Math.max(message.durationTicks, 0));
    }
}
