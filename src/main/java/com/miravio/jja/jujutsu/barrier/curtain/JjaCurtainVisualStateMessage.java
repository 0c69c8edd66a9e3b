/*
 * Network record carrying the visual state of each curtain plus the shell visibility override.
 * Encoding writes the override first, then a count, then each state's owner, dimension, center,
 * radius, phase and pass-through flag. Decoding reads them back in that order.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public record JjaCurtainVisualStateMessage(List<CurtainVisualState> states,
        CurtainShellVisibilityOverride shellVisibilityOverride) {

    public JjaCurtainVisualStateMessage {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // alter the message.
        states = List.copyOf(states);
    }

    public JjaCurtainVisualStateMessage(FriendlyByteBuf buffer) {
        // The override is read before the states because encode writes it first; readStates takes
        // it so that both come back through Decoded in one this() call.
        this(readStates(buffer, buffer.m_130066_(CurtainShellVisibilityOverride.class)));
    }

    private JjaCurtainVisualStateMessage(Decoded decoded) {
        this(decoded.states(), decoded.shellVisibilityOverride());
    }

    private static Decoded readStates(FriendlyByteBuf buffer, CurtainShellVisibilityOverride override) {
        // The count is a variable-length int written by the sender, and the list is presized with
        // it.
        int size = buffer.m_130242_();
        List<CurtainVisualState> decoded = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            decoded.add(new CurtainVisualState(
                    buffer.m_130259_(),
                    buffer.m_130281_(),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.m_130242_(),
                    buffer.m_130066_(CurtainPhase.class),
                    buffer.readBoolean()
            ));
        }
        return new Decoded(decoded, override);
    }

    public static void encode(JjaCurtainVisualStateMessage message, FriendlyByteBuf buffer) {
        buffer.m_130068_(message.shellVisibilityOverride);
        buffer.m_130130_(message.states.size());
        for (CurtainVisualState state : message.states) {
            buffer.m_130077_(state.ownerId());
            buffer.m_130085_(state.dimensionId());
            buffer.writeDouble(state.center().f_82479_);
            buffer.writeDouble(state.center().f_82480_);
            buffer.writeDouble(state.center().f_82481_);
            buffer.m_130130_(state.radius());
            buffer.m_130068_(state.phase());
            buffer.writeBoolean(state.localViewerPassThrough());
        }
    }

    /**
     * Holds both decoded values so the buffer constructor can delegate in a single expression.
     */
    private record Decoded(List<CurtainVisualState> states, CurtainShellVisibilityOverride shellVisibilityOverride) {
    }
}
