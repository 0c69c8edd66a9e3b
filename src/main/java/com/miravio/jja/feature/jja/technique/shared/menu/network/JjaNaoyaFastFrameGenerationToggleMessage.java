/*
 * Empty client request that toggles fast frame generation for Naoya projection sorcery. The
 * message carries no fields, so encode and the buffer constructor do nothing. The handler ignores
 * blocked players and always replies with a rebuilt view state.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.naoya.NaoyaProjectionSorceryService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaNaoyaFastFrameGenerationToggleMessage {
    public JjaNaoyaFastFrameGenerationToggleMessage() {
    }

    public JjaNaoyaFastFrameGenerationToggleMessage(FriendlyByteBuf buffer) {
    }

    public static void encode(JjaNaoyaFastFrameGenerationToggleMessage message, FriendlyByteBuf buffer) {
    }

    public static void handle(
            JjaNaoyaFastFrameGenerationToggleMessage message,
            Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            // Only players with curse technique 19 get the toggle. Others still receive the
            // rebuilt state below, which keeps their GUI in sync.
            if (JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(player, 19)) {
                NaoyaProjectionSorceryService.toggleFastFrameGeneration(player);
            }
            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(player, new JjaTechniqueManagementStateMessage(false, viewState));
        });
    }
}
