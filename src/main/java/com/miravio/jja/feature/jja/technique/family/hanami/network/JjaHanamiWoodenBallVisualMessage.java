/*
 * Network message that carries an entity UUID, an active flag and a direction vector. handle runs
 * it through the client handler path and passes the values into HanamiWoodenBallClientState.
 * encode writes the UUID, the flag and x, y, z in the same order that the buffer constructor reads
 * them, so both sides must change together.
 */
package com.miravio.jja.feature.jja.technique.family.hanami.network;

import com.miravio.jja.feature.jja.technique.family.hanami.client.HanamiWoodenBallClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaHanamiWoodenBallVisualMessage {
    private final UUID entityId;
    private final boolean active;
    private final double x;
    private final double y;
    private final double z;

    public JjaHanamiWoodenBallVisualMessage(UUID entityId, boolean active, double x, double y, double z) {
        // A null entity id is rejected when the message is built, not later during encoding.
        this.entityId = Objects.requireNonNull(entityId);
        this.active = active;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The read order must mirror encode exactly, or every later field shifts.
     */
    public JjaHanamiWoodenBallVisualMessage(FriendlyByteBuf buffer) {
        this.entityId = buffer.m_130259_();
        this.active = buffer.readBoolean();
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.z = buffer.readDouble();
    }

    public static void encode(JjaHanamiWoodenBallVisualMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(Objects.requireNonNull(message.entityId));
        buffer.writeBoolean(message.active);
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
    }

    /**
     * An inactive message, or one with a near-zero vector, clears the entity's cached direction
     * rather than storing one.
     */
    public static void handle(JjaHanamiWoodenBallVisualMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(contextSupplier, () ->
                HanamiWoodenBallClientState.apply(
                        message.entityId,
                        message.active,
                        message.x,
                        message.y,
                        message.z
                )
        );
    }
}
