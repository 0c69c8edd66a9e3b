package com.miravio.jja.feature.jja.domain.de.curtain.network;

import com.miravio.jja.feature.jja.domain.de.curtain.CurtainPhase;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainShellVisibilityOverride;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainVisualState;
import com.miravio.jja.feature.jja.domain.de.curtain.client.CurtainClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * A full list of curtain visuals plus the viewer's shell visibility override, sent to the client.
 */
public final class JjaCurtainVisualStateMessage {
    private final List<CurtainVisualState> states;
    private final CurtainShellVisibilityOverride shellVisibilityOverride;

    public JjaCurtainVisualStateMessage(List<CurtainVisualState> states, CurtainShellVisibilityOverride shellVisibilityOverride) {
        this.states = List.copyOf(states);
        this.shellVisibilityOverride = shellVisibilityOverride;
    }

    public JjaCurtainVisualStateMessage(FriendlyByteBuf buffer) {
        // Enums travel by ordinal, so reordering CurtainShellVisibilityOverride or CurtainPhase
        // constants changes what the other side decodes.
        this.shellVisibilityOverride = buffer.m_130066_(CurtainShellVisibilityOverride.class);
        int size = buffer.m_130242_();
        List<CurtainVisualState> decoded = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Field order must mirror encode: owner, dimension, center x/y/z, radius, phase,
            // pass-through flag.
            decoded.add(new CurtainVisualState(
                    buffer.m_130259_(),
                    buffer.m_130281_(),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.m_130242_(),
                    buffer.m_130066_(CurtainPhase.class),
                    buffer.readBoolean()
            ));
        }
        this.states = List.copyOf(decoded);
    }

    public static void encode(JjaCurtainVisualStateMessage message, FriendlyByteBuf buffer) {
        // The override is written before the state count and read back first.
        buffer.m_130068_(message.shellVisibilityOverride);
        buffer.m_130130_(message.states.size());
        for (CurtainVisualState state : message.states) {
            buffer.m_130077_(state.ownerId());
            buffer.m_130085_(state.dimensionId());
            buffer.writeDouble(state.center().f_82479_);
            buffer.writeDouble(state.center().f_82480_);
            buffer.writeDouble(state.center().f_82481_);
            // The curtain radius is an integer varint here, unlike the double radii in the domain
            // messages.
            buffer.m_130130_(state.radius());
            buffer.m_130068_(state.phase());
            buffer.writeBoolean(state.localViewerPassThrough());
        }
    }

    public static void handle(JjaCurtainVisualStateMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(contextSupplier, () -> CurtainClientState.applySnapshot(message.states, message.shellVisibilityOverride));
    }
}
