/*
 * Requests that one summon-control mode be set for a given ctId and control key. The mode travels
 * as its numeric id, and the server turns it back into a SummonControlMode with fromId. The
 * assignment runs inside the player-state mutation wrapper and is followed by a rebuilt view state
 * sent with openScreen false.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlMode;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlService;
import com.miravio.jja.feature.player.state.JjaPlayerStateLifecycleService;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Assigns one summon-control mode for a concrete (ctId, controlKey) pair.
 */
public final class JjaSummonControlModeAssignMessage {
    private final int ctId;
    private final String controlKey;
    private final int targetModeId;

    /**
     * A null mode is sent as NORMAL's id and a null control key as an empty string, so encode
     * always has values to write.
     */
    public JjaSummonControlModeAssignMessage(int ctId, String controlKey, SummonControlMode targetMode) {
        this.ctId = ctId;
        this.controlKey = controlKey == null ? "" : controlKey;
        this.targetModeId = targetMode == null ? SummonControlMode.NORMAL.id() : targetMode.id();
    }

    /**
     * Reads the fields in the same order encode writes them: ctId, control key, mode id.
     */
    public JjaSummonControlModeAssignMessage(FriendlyByteBuf buffer) {
        this.ctId = buffer.m_130242_();
        this.controlKey = buffer.m_130277_();
        this.targetModeId = buffer.m_130242_();
    }

    public static void encode(JjaSummonControlModeAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.ctId);
        buffer.m_130070_(message.controlKey);
        buffer.m_130130_(message.targetModeId);
    }

    public static void handle(JjaSummonControlModeAssignMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            // The wire id is converted here rather than when decoding, so whatever fromId returns
            // for an unknown id is the mode that gets assigned.
            SummonControlMode targetMode = SummonControlMode.fromId(message.targetModeId);
            JjaPlayerStateLifecycleService.runTechniqueManagementMutation(
                    player,
                    () -> SummonControlService.assignMode(player, message.ctId, message.controlKey, targetMode)
            );

            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(
                    player,
                    new JjaTechniqueManagementStateMessage(false, viewState)
            );
        });
    }
}
