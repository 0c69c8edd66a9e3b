/*
 * Message handled on the server that changes summon control settings from the technique management
 * control page and answers with a refreshed control-state message. The buffer constructor reads
 * the fields in the same order encode writes them, with the entity list prefixed by its count.
 * handle acts only when the sender's open menu matches the message. It then runs the requested
 * operation and rebuilds the control state for both the menu and the reply.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;
import com.miravio.jja.jujutsu.ct.summon.SummonControlSettingsService;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaSummonControlTransactionMessage(int containerId, int sequence, Operation operation,
		String controlKey, int targetModeId, String playerUuid, List<String> entityUuids) {
	/**
	 * Operation and entityUuids must be non-null. Null strings become empty, and the list is
	 * stored as an unmodifiable copy.
	 */
	public JjaSummonControlTransactionMessage {
		Objects.requireNonNull(operation, "operation");
		controlKey = controlKey == null ? "" : controlKey;
		playerUuid = playerUuid == null ? "" : playerUuid;
		entityUuids = List.copyOf(Objects.requireNonNull(entityUuids, "entityUuids"));
	}

	public JjaSummonControlTransactionMessage(FriendlyByteBuf buffer) {
		this(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130066_(Operation.class), buffer.m_130277_(),
				buffer.m_130242_(), buffer.m_130277_(), readEntityUuids(buffer));
	}

	public static void encode(JjaSummonControlTransactionMessage message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.containerId);
		buffer.m_130130_(message.sequence);
		buffer.m_130068_(message.operation);
		buffer.m_130070_(message.controlKey);
		buffer.m_130130_(message.targetModeId);
		buffer.m_130070_(message.playerUuid);
		buffer.m_130130_(message.entityUuids.size());
		for (String entityUuid : message.entityUuids) {
			buffer.m_130070_(entityUuid);
		}
	}

	public static JjaTechniqueManagementStateMessage handle(ServerPlayer player,
			JjaSummonControlTransactionMessage message) {
		// Returns null with nothing changed in any of these cases: the open container is not a
		// TechniqueManagementMenu, its id differs from the message's, it is not on the CONTROL
		// page, or shouldBlockAddonGui is true.
		if (!(player.f_36096_ instanceof TechniqueManagementMenu menu)
				|| menu.f_38840_ != message.containerId
				|| menu.currentPage() != TechniqueManagementPage.CONTROL
				|| TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
			return null;
		}

		switch (message.operation) {
			case MOVE_MODE -> TechniqueManagementMutation.run(player, () -> SummonControlSettingsService
					.assignMode(player, JjcPlayerStates.activeTechniqueId(player), message.controlKey,
							SummonControlMode.fromId(message.targetModeId)));
			case ASSIGN, CLEAR -> {
				// Only a single-entity list is acted on, and CLEAR passes an empty player uuid
				// instead of the message's. Any other list size changes nothing, yet the state
				// below is still rebuilt and returned.
				if (message.entityUuids.size() == 1) {
					SummonControlSettingsService.assignAllyPlayer(player, message.entityUuids.get(0),
							message.operation == Operation.CLEAR ? "" : message.playerUuid);
				}
			}
			case ASSIGN_RANGE -> SummonControlSettingsService.assignAllyPlayersAtomically(
					player, message.entityUuids, message.playerUuid);
		}

		TechniqueManagementCommonState common = menu.commonState();
		TechniqueManagementControlState control = TechniqueManagementViewQuery.buildControlState(player);
		menu.applyControlState(control);
		// The reply echoes the request's containerId and sequence.
		return JjaTechniqueManagementStateMessage.control(message.containerId, message.sequence, common, control);
	}

	private static List<String> readEntityUuids(FriendlyByteBuf buffer) {
		int count = buffer.m_130242_();
		// Each entry takes at least one byte, so the count the client sends sizes the list no larger
		// than what is left to read.
		List<String> values = new ArrayList<>(Math.min(count, buffer.readableBytes()));
		for (int index = 0; index < count; index++) {
			values.add(buffer.m_130277_());
		}
		return values;
	}

	public enum Operation {
		MOVE_MODE,
		ASSIGN,
		CLEAR,
		ASSIGN_RANGE
	}
}
