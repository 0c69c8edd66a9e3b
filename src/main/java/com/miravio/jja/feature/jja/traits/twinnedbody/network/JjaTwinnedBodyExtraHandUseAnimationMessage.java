/*
 * Carries an entity id and one TwinnedBodyExtraHand value, written and read in that order. handle
 * forwards them to TwinnedBodyExtraHandUseAnimationState.play through
 * JjaPacketHandlers.handleClient.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.network;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.feature.jja.traits.twinnedbody.client.TwinnedBodyExtraHandUseAnimationState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaTwinnedBodyExtraHandUseAnimationMessage {
    private final UUID entityId;
    private final TwinnedBodyExtraHand hand;

    /**
     * The id must be non-null. A null hand falls back to RIGHT, and because the buffer constructor
     * also goes through here, a decoded null gets the same default.
     */
    public JjaTwinnedBodyExtraHandUseAnimationMessage(UUID entityId, TwinnedBodyExtraHand hand) {
        this.entityId = Objects.requireNonNull(entityId);
        this.hand = hand == null ? TwinnedBodyExtraHand.RIGHT : hand;
    }

    public JjaTwinnedBodyExtraHandUseAnimationMessage(FriendlyByteBuf buf) {
        // The read order (id, then enum) must match encode.
        this(buf.m_130259_(), buf.m_130066_(TwinnedBodyExtraHand.class));
    }

    public static void encode(JjaTwinnedBodyExtraHandUseAnimationMessage message, FriendlyByteBuf buf) {
        buf.m_130077_(Objects.requireNonNull(message.entityId));
        buf.m_130068_(message.hand);
    }

    /**
     * No entity lookup happens here; the UUID is passed through unchanged to the animation state.
     */
    public static void handle(JjaTwinnedBodyExtraHandUseAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(
                contextSupplier,
                () -> TwinnedBodyExtraHandUseAnimationState.play(message.entityId, message.hand)
        );
    }
}
