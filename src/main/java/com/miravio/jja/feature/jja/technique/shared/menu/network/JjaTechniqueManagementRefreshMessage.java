/*
 * Empty client request for a fresh technique-management snapshot, with no change made. The server
 * ignores blocked players and otherwise replies with the current view state and openScreen false.
 * The client caches it and updates an already open screen, but does not open one.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.network.JjaPacketCodecs;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to refresh the technique-management state.
 */
public final class JjaTechniqueManagementRefreshMessage {
    public JjaTechniqueManagementRefreshMessage() {
    }

    public JjaTechniqueManagementRefreshMessage(FriendlyByteBuf buffer) {
        JjaPacketCodecs.decodeEmpty(buffer);
    }

    public static void encode(JjaTechniqueManagementRefreshMessage message, FriendlyByteBuf buffer) {
        JjaPacketCodecs.encodeEmpty(buffer);
    }

    public static void handle(JjaTechniqueManagementRefreshMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            // Unlike the open request, no ensure-and-sync step runs first. The snapshot is built
            // from whatever state the player already has.
            JjaPacketSenders.sendToPlayer(
                    player,
                    new JjaTechniqueManagementStateMessage(false, TechniqueManagementService.buildViewState(player))
            );
        });
    }
}
