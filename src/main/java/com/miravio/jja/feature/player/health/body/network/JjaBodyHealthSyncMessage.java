/*
 * Sends one entity's body-health snapshot to the client as its UUID, an enabled flag and a
 * CompoundTag. The client handler passes the three values to BodyHealthClientSync.apply.
 */
package com.miravio.jja.feature.player.health.body.network;

import com.miravio.jja.feature.player.health.body.client.BodyHealthClientSync;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaBodyHealthSyncMessage {
	private final UUID entityId;
	private final boolean enabled;
	private final CompoundTag bodyHealth;

	public JjaBodyHealthSyncMessage(UUID entityId, boolean enabled, CompoundTag bodyHealth) {
		this.entityId = Objects.requireNonNull(entityId);
		this.enabled = enabled;
		// A null tag is replaced by an empty one, so encode never has to write a null tag.
		this.bodyHealth = bodyHealth == null ? new CompoundTag() : bodyHealth.m_6426_();
	}

	/**
	 * Fields must be read in the same order encode writes them: UUID, boolean, then tag.
	 */
	public JjaBodyHealthSyncMessage(FriendlyByteBuf buffer) {
		this.entityId = buffer.m_130259_();
		this.enabled = buffer.readBoolean();
		CompoundTag read = buffer.m_130260_();
		// A null tag from the buffer also becomes an empty tag, so apply always receives a
		// non-null tag.
		this.bodyHealth = read == null ? new CompoundTag() : read;
	}

	public static void encode(JjaBodyHealthSyncMessage message, FriendlyByteBuf buffer) {
		buffer.m_130077_(Objects.requireNonNull(message.entityId));
		buffer.writeBoolean(message.enabled);
		buffer.m_130079_(message.bodyHealth);
	}

	public static void handle(JjaBodyHealthSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleClient(contextSupplier, () ->
			BodyHealthClientSync.apply(message.entityId, message.enabled, message.bodyHealth));
	}
}
