/*
 * Carries a body-visual update for one entity from the server to clients. It writes the entity
 * UUID, the active flag, a texture string and a model kind to the buffer, and reads them back in
 * the same order. On arrival it hands the values to KenjakuBodyClientState.apply.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku.network;

import com.miravio.jja.feature.jja.technique.family.kenjaku.client.KenjakuBodyClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaKenjakuBodyVisualStateMessage {
    private final UUID entityId;
    private final boolean active;
    private final String textureResource;
    private final String modelKind;

    public JjaKenjakuBodyVisualStateMessage(UUID entityId, boolean active, String textureResource, String modelKind) {
        // The UUID is mandatory because encode writes it unconditionally.
        this.entityId = Objects.requireNonNull(entityId);
        this.active = active;
        // Null strings become empty so that encode never writes a null. An empty texture makes the
        // client drop the entity's visual.
        this.textureResource = textureResource == null ? "" : textureResource;
        this.modelKind = modelKind == null ? "" : modelKind;
    }

    /**
     * The read order must mirror encode exactly: UUID, boolean, texture, then model kind.
     */
    public JjaKenjakuBodyVisualStateMessage(FriendlyByteBuf buf) {
        this.entityId = buf.m_130259_();
        this.active = buf.readBoolean();
        this.textureResource = buf.m_130277_();
        this.modelKind = buf.m_130277_();
    }

    public static void encode(JjaKenjakuBodyVisualStateMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(Objects.requireNonNull(msg.entityId));
        buf.writeBoolean(msg.active);
        buf.m_130070_(msg.textureResource);
        buf.m_130070_(msg.modelKind);
    }

    public static void handle(JjaKenjakuBodyVisualStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The map update runs through handleClient, so it happens only on the client path.
        JjaPacketHandlers.handleClient(ctx, () -> KenjakuBodyClientState.apply(msg.entityId, msg.active, msg.textureResource, msg.modelKind));
    }
}
