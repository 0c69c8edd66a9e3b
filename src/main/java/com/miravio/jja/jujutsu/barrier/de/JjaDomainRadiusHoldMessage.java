/*
 * Message carrying a radius-adjust direction, stored as the enum ordinal, and whether that
 * direction is being held. The int is read before the boolean, the same order encode writes them.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.network.FriendlyByteBuf;

public record JjaDomainRadiusHoldMessage(int direction, boolean holding) {
	public JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction direction, boolean holding) {
		// Because the ordinal is sent, reordering the Direction constants changes what the
		// receiver decodes.
		this(direction.ordinal(), holding);
	}

	public JjaDomainRadiusHoldMessage(FriendlyByteBuf buffer) {
		this(buffer.readInt(), buffer.readBoolean());
	}

	public static void encode(JjaDomainRadiusHoldMessage message, FriendlyByteBuf buffer) {
		buffer.writeInt(message.direction);
		buffer.writeBoolean(message.holding);
	}
}
