/*
 * Network message that carries an entity id, an animation name and two mirror flags to the client
 * state above. encode writes the fields in exactly the order the buffer constructor reads them
 * back, and the name is capped at 128 on both sides. handle passes the fields to
 * PhysicalAttackAnimationMirrorClientState.update through JjaPacketHandlers.handleClient.
 */
package com.miravio.jja.feature.jja.technique.shared.activation.network;

import com.miravio.jja.feature.jja.technique.shared.activation.client.PhysicalAttackAnimationMirrorClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaPhysicalAttackAnimationMirrorMessage {
	private final int entityId;
	private final String animationName;
	private final boolean mirrored;
	private final boolean mirrorToLeft;

	public JjaPhysicalAttackAnimationMirrorMessage(int entityId, String animationName, boolean mirrored, boolean mirrorToLeft) {
		this.entityId = entityId;
		// A null name is stored as "", which the client treats as blank and answers with the
		// fallback duration.
		this.animationName = Objects.requireNonNullElse(animationName, "");
		this.mirrored = mirrored;
		this.mirrorToLeft = mirrorToLeft;
	}

	public JjaPhysicalAttackAnimationMirrorMessage(FriendlyByteBuf buffer) {
		// The read order must mirror encode: the id, the name of at most 128, then mirrored, then
		// mirrorToLeft.
		this(buffer.m_130242_(), buffer.m_130136_(128), buffer.readBoolean(), buffer.readBoolean());
	}

	public static void encode(JjaPhysicalAttackAnimationMirrorMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.entityId);
		buffer.m_130072_(message.animationName, 128);
		buffer.writeBoolean(message.mirrored);
		buffer.writeBoolean(message.mirrorToLeft);
	}

	public static void handle(JjaPhysicalAttackAnimationMirrorMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleClient(contextSupplier, () ->
				PhysicalAttackAnimationMirrorClientState.update(
						message.entityId,
						message.animationName,
						message.mirrored,
						message.mirrorToLeft));
	}
}
