/*
 * Carries the Rika HUD state from server to client. The compact constructor maps a null kind to
 * NONE and clamps negative stored CE to zero, and the buffer constructor reads the fields in the
 * order encode writes them: kind ordinal, stored CE, then the Dismantle flag.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Synchronizes Rika HUD state from server to client.
 */
public record JjaOkkotsuRikaHudStateMessage(
		OkkotsuRikaManifestationKind manifestationKind,
		double storedCE,
		boolean copiedDismantleVisible
) {
	public JjaOkkotsuRikaHudStateMessage {
		manifestationKind = manifestationKind == null ? OkkotsuRikaManifestationKind.NONE : manifestationKind;
		storedCE = Math.max(storedCE, 0.0);
	}

	public JjaOkkotsuRikaHudStateMessage(FriendlyByteBuf buf) {
		this(
				OkkotsuRikaManifestationKind.fromOrdinal(buf.m_130242_()),
				Math.max(buf.readDouble(), 0.0),
				buf.readBoolean()
		);
	}

	public static void encode(JjaOkkotsuRikaHudStateMessage message, FriendlyByteBuf buf) {
		// The kind is sent by ordinal, so reordering the enum's constants changes which kind the
		// client decodes.
		buf.m_130130_(message.manifestationKind.ordinal());
		buf.writeDouble(Math.max(message.storedCE, 0.0));
		buf.writeBoolean(message.copiedDismantleVisible);
	}
}
