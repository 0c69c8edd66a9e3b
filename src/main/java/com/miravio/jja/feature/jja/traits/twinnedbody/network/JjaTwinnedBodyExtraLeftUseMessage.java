/*
 * Carries only a TwinnedBodyExtraHand value and names no entity. handle goes through
 * JjaPacketHandlers.handleServer, which supplies the player that
 * TwinnedBodyExtraLeftUseService.useExtraHand acts on.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.network;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraLeftUseService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaTwinnedBodyExtraLeftUseMessage {
    private final TwinnedBodyExtraHand hand;

    /**
     * The no-argument form and a null hand both resolve to LEFT, so the stored hand is never null.
     */
    public JjaTwinnedBodyExtraLeftUseMessage() {
        this(TwinnedBodyExtraHand.LEFT);
    }

    public JjaTwinnedBodyExtraLeftUseMessage(TwinnedBodyExtraHand hand) {
        this.hand = hand == null ? TwinnedBodyExtraHand.LEFT : hand;
    }

    public JjaTwinnedBodyExtraLeftUseMessage(FriendlyByteBuf buf) {
        this(buf.m_130066_(TwinnedBodyExtraHand.class));
    }

    public static void encode(JjaTwinnedBodyExtraLeftUseMessage message, FriendlyByteBuf buf) {
        buf.m_130068_(message.hand);
    }

    /**
     * The acting player comes from the handleServer callback, not from the message, which is why
     * the payload holds no id.
     */
    public static void handle(JjaTwinnedBodyExtraLeftUseMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier,
                player -> TwinnedBodyExtraLeftUseService.useExtraHand(player, message.hand)
        );
    }
}
