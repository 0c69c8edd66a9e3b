/*
 * Carries an Okkotsu Rika HUD snapshot from sender to receiver and hands it to
 * OkkotsuRikaHudClientState on arrival. The snapshot holds the manifestation kind, the stored
 * curse power and whether copied dismantle is visible. The value constructor builds it and encode
 * writes it, while the buffer constructor reads it back and handle passes the three fields on.
 * encode and the buffer constructor must keep the same order: ordinal, then double, then boolean.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu.network;

import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaManifestationKind;
import com.miravio.jja.feature.jja.technique.family.okkotsu.client.OkkotsuRikaHudClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaOkkotsuRikaHudStateMessage {
    private final OkkotsuRikaManifestationKind manifestationKind;
    private final double storedCursePower;
    private final boolean copiedDismantleVisible;

    public JjaOkkotsuRikaHudStateMessage(OkkotsuRikaManifestationKind manifestationKind,
                                         double storedCursePower,
                                         boolean copiedDismantleVisible) {
        // A null kind is stored as NONE, so encode can always take an ordinal without a null
        // check.
        this.manifestationKind = manifestationKind == null
                ? OkkotsuRikaManifestationKind.NONE
                : manifestationKind;
        // Negative power is clamped to zero, so -3.5 becomes 0.0; encode and decode clamp again.
        this.storedCursePower = Math.max(storedCursePower, 0.0);
        this.copiedDismantleVisible = copiedDismantleVisible;
    }

    public JjaOkkotsuRikaHudStateMessage(FriendlyByteBuf buffer) {
        // The kind travels as its ordinal, so sender and receiver must share the same constant
        // order of OkkotsuRikaManifestationKind.
        this.manifestationKind = OkkotsuRikaManifestationKind.fromOrdinal(buffer.m_130242_());
        this.storedCursePower = Math.max(buffer.readDouble(), 0.0);
        this.copiedDismantleVisible = buffer.readBoolean();
    }

    public static void encode(JjaOkkotsuRikaHudStateMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.manifestationKind.ordinal());
        buffer.writeDouble(Math.max(message.storedCursePower, 0.0));
        buffer.writeBoolean(message.copiedDismantleVisible);
    }

    public static void handle(JjaOkkotsuRikaHudStateMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(contextSupplier, () -> OkkotsuRikaHudClientState.apply(
                message.manifestationKind,
                message.storedCursePower,
                message.copiedDismantleVisible));
    }
}
