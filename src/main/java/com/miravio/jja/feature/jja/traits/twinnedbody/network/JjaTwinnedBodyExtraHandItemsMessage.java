/*
 * Carries an entity id and the item stacks for its right and left extra hands. The constructors
 * store the two stacks through copyOrEmpty. encode writes the id, then the right stack, then the
 * left. The buffer constructor reads them back in that same order. handle hands the values to
 * TwinnedBodyClientState.applyExtraHandItems through JjaPacketHandlers.handleClient.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody.network;

import com.miravio.jja.feature.jja.traits.twinnedbody.client.TwinnedBodyClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class JjaTwinnedBodyExtraHandItemsMessage {
    private final UUID entityId;
    private final ItemStack rightHand;
    private final ItemStack leftHand;

    /**
     * A null id throws NullPointerException at once. Null stacks are normalised, so the two stack
     * fields are never null.
     */
    public JjaTwinnedBodyExtraHandItemsMessage(UUID entityId, ItemStack rightHand, ItemStack leftHand) {
        this.entityId = Objects.requireNonNull(entityId);
        this.rightHand = copyOrEmpty(rightHand);
        this.leftHand = copyOrEmpty(leftHand);
    }

    public JjaTwinnedBodyExtraHandItemsMessage(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so this read order (id, right, left) must stay
        // in step with the write order in encode.
        this(buf.m_130259_(), buf.m_130267_(), buf.m_130267_());
    }

    public static void encode(JjaTwinnedBodyExtraHandItemsMessage message, FriendlyByteBuf buf) {
        buf.m_130077_(Objects.requireNonNull(message.entityId));
        buf.m_130055_(message.rightHand);
        buf.m_130055_(message.leftHand);
    }

    public static void handle(JjaTwinnedBodyExtraHandItemsMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(
                contextSupplier,
                () -> TwinnedBodyClientState.applyExtraHandItems(message.entityId, message.rightHand, message.leftHand)
        );
    }

    /**
     * A null stack, or one that m_41619_ flags, becomes the shared ItemStack.f_41583_ constant.
     * Any other stack is replaced by what m_41777_ returns.
     */
    private static ItemStack copyOrEmpty(ItemStack stack) {
        return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
    }
}
