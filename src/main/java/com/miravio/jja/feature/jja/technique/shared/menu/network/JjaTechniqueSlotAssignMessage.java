/*
 * Carries a request to place a technique into a numbered slot from client to server. The buffer
 * constructor reads the slot, technique id and name back in the order encode writes them. On the
 * server, handle saves the slot and, only when the save succeeds, sends the player a refreshed
 * management view state.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.slot.RegisteredCurseTechniqueSlots;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaTechniqueSlotAssignMessage {
	private final int slot;
	private final int selectTechniqueId;
	private final String canonicalName;

	public JjaTechniqueSlotAssignMessage(int slot, int selectTechniqueId, String canonicalName) {
		this.slot = slot;
		this.selectTechniqueId = selectTechniqueId;
		this.canonicalName = canonicalName;
	}

	/**
	 * Reads fields in exactly the order encode writes them; changing one side alone misaligns
	 * every later field.
	 */
	public JjaTechniqueSlotAssignMessage(FriendlyByteBuf buffer) {
		this.slot = buffer.m_130242_();
		this.selectTechniqueId = buffer.m_130242_();
		this.canonicalName = buffer.m_130277_();
	}

	public static void encode(JjaTechniqueSlotAssignMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.slot);
		buffer.m_130130_(message.selectTechniqueId);
		// A null name throws a NullPointerException here before the string is written.
		buffer.m_130070_(Objects.requireNonNull(message.canonicalName, "canonicalName"));
	}

	public static void handle(JjaTechniqueSlotAssignMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		JjaPacketHandlers.handleServer(contextSupplier, player -> {
			// When the addon GUI is blocked for this player, the request is dropped without any
			// reply.
			if (TechniqueManagementService.shouldBlockAddonGui(player)) {
				return;
			}
			if (RegisteredCurseTechniqueSlots.save(player, message.slot, message.selectTechniqueId, message.canonicalName)) {
				TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
				JjaPacketSenders.sendToPlayer(player,
						new JjaTechniqueManagementStateMessage(false, viewState));
			}
		});
	}
}
