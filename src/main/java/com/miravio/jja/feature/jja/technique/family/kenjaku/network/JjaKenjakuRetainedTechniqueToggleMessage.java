/*
 * Handles a client request to toggle whether one curse technique is retained. It carries only that
 * technique's int id. On the server, unless the add-on GUI is blocked, the toggle runs inside the
 * player-state mutation wrapper. The server then rebuilds the technique-management view and sends
 * it back to the same player.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku.network;

import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuExtraTechniqueRetentionService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueManagementStateMessage;
import com.miravio.jja.feature.player.state.JjaPlayerStateLifecycleService;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaKenjakuRetainedTechniqueToggleMessage {
    private final int curseTechniqueId;

    public JjaKenjakuRetainedTechniqueToggleMessage(int curseTechniqueId) {
        this.curseTechniqueId = curseTechniqueId;
    }

    public JjaKenjakuRetainedTechniqueToggleMessage(FriendlyByteBuf buf) {
        // The read call must stay paired with the write call in encode, or the id will be misread.
        this.curseTechniqueId = buf.m_130242_();
    }

    public static void encode(JjaKenjakuRetainedTechniqueToggleMessage msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.curseTechniqueId);
    }

    public static void handle(JjaKenjakuRetainedTechniqueToggleMessage msg, Supplier<NetworkEvent.Context> ctx) {
        JjaPacketHandlers.handleServer(ctx, server -> {
            // When blocked, nothing changes and no refreshed view is sent back.
            if (TechniqueManagementService.shouldBlockAddonGui(server)) {
                return;
            }
            // The toggle is wrapped in runTechniqueManagementMutation rather than called directly,
            // so that service's handling around state changes applies to it.
            JjaPlayerStateLifecycleService.runTechniqueManagementMutation(
                    server,
                    () -> KenjakuExtraTechniqueRetentionService.toggleRetained(server, msg.curseTechniqueId)
            );
            // The view is built after the mutation so that the reply reflects the toggled state.
            // It is sent whether or not the toggle changed anything.
            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(server);
            JjaPacketSenders.sendToPlayer(server, new JjaTechniqueManagementStateMessage(false, viewState));
        });
    }
}
