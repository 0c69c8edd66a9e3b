/*
 * A client request to set the summon control mode for one control key under ctId. The mode travels
 * as its integer id. The enum constructor sends SummonControlMode.DEFAULT's id when given null,
 * and the compact constructor turns a null key into an empty string. handle returns null while the
 * addon GUI is blocked. Otherwise it turns the id back into a mode, applies it inside
 * TechniqueManagementMutation.run and returns the refreshed menu state.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;
import com.miravio.jja.jujutsu.ct.summon.SummonControlSettingsService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaSummonControlModeAssignMessage(
        int ctId,
        String controlKey,
        int targetModeId
) {
    public JjaSummonControlModeAssignMessage {
        controlKey = controlKey == null ? "" : controlKey;
    }

    public JjaSummonControlModeAssignMessage(int ctId, String controlKey, SummonControlMode targetMode) {
        this(ctId, controlKey == null ? "" : controlKey, targetMode == null ? SummonControlMode.DEFAULT.id() : targetMode.id());
    }

    public JjaSummonControlModeAssignMessage(FriendlyByteBuf buffer) {
        // Read order matches encode: ctId, control key, mode id.
        this(buffer.m_130242_(), buffer.m_130277_(), buffer.m_130242_());
    }

    public static void encode(JjaSummonControlModeAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.ctId());
        buffer.m_130070_(message.controlKey());
        buffer.m_130130_(message.targetModeId());
    }

    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player, JjaSummonControlModeAssignMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }

        // The received id is not checked here; what an unknown id becomes is decided by
        // SummonControlMode.fromId.
        SummonControlMode targetMode = SummonControlMode.fromId(message.targetModeId());
        TechniqueManagementMutation.run(player,
                () -> SummonControlSettingsService.assignMode(player, message.ctId(), message.controlKey(), targetMode));
        return TechniqueManagementViewQuery.refreshOpenMenu(player);
    }
}
