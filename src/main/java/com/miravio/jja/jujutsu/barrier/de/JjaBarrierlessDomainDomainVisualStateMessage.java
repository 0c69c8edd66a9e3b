/*
 * Network message carrying one owner's barrierless domain visual state: whether it is active, its
 * centre, its effective radius, its colour code and its power. The buffer constructor reads the
 * fields in exactly the order encode writes them, so the two must always be changed together.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaBarrierlessDomainDomainVisualStateMessage(UUID ownerId, boolean active, double centerX,
		double centerY, double centerZ, double effectiveRadius, int ceColor, double domainPower) {

	public JjaBarrierlessDomainDomainVisualStateMessage {
		// A null owner id fails with NullPointerException at construction, and this applies to
		// decoding as well.
		ownerId = Objects.requireNonNull(ownerId, "ownerId");
	}

	public JjaBarrierlessDomainDomainVisualStateMessage(FriendlyByteBuf buffer) {
		this(buffer.m_130259_(), buffer.readBoolean(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
				buffer.readDouble(), buffer.m_130242_(), buffer.readDouble());
	}

	public static void encode(JjaBarrierlessDomainDomainVisualStateMessage message, FriendlyByteBuf buffer) {
		buffer.m_130077_(message.ownerId);
		buffer.writeBoolean(message.active);
		buffer.writeDouble(message.centerX);
		buffer.writeDouble(message.centerY);
		buffer.writeDouble(message.centerZ);
		buffer.writeDouble(message.effectiveRadius);
		// The colour code uses the paired buffer helper instead of writeInt, so it must be read
		// back with the matching helper in the decoding constructor.
		buffer.m_130130_(message.ceColor);
		buffer.writeDouble(message.domainPower);
	}
}
