/*
 * Empty client request, sent by the technique-management hotkey, asking the server to open the
 * GUI. The handler ignores blocked players and makes sure the player's technique-management state
 * exists and is synced. It then builds the view state and replies with openScreen true. Among
 * these messages, this is the only reply that can open a new screen on the client.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.player.state.JjaPlayerStateLifecycleService;
import com.miravio.jja.network.JjaPacketCodecs;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to open the technique-management GUI.
 */
public final class JjaTechniqueManagementOpenMessage {
    public JjaTechniqueManagementOpenMessage() {
    }

    public JjaTechniqueManagementOpenMessage(FriendlyByteBuf buffer) {
        JjaPacketCodecs.decodeEmpty(buffer);
    }

    public static void encode(JjaTechniqueManagementOpenMessage message, FriendlyByteBuf buffer) {
        JjaPacketCodecs.encodeEmpty(buffer);
    }

    public static void handle(JjaTechniqueManagementOpenMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            // Runs before buildViewState so the snapshot reflects the ensured state.
            JjaPlayerStateLifecycleService.ensureTechniqueManagementAndSync(player);
            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(
                    player,
                    new JjaTechniqueManagementStateMessage(true, viewState)
            );
        });
    }
}
