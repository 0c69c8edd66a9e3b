/*
 * Sends a summon UUID and a player UUID, both as strings, from client to server so that player can
 * be assigned as an ally of that summon. The handler ignores blocked players and passes the raw
 * strings straight to the summon-control service. It then replies with a rebuilt view state that
 * refreshes an open screen without opening one.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlService;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Assigns a player ally to a summon.
 */
public final class JjaSummonControlAllyAssignMessage {
    private final String summonUuid;
    private final String playerUuid;

    /**
     * Null arguments become empty strings so encode can always write both fields. The service
     * receives the strings without any parsing here.
     */
    public JjaSummonControlAllyAssignMessage(String summonUuid, String playerUuid) {
        this.summonUuid = summonUuid == null ? "" : summonUuid;
        this.playerUuid = playerUuid == null ? "" : playerUuid;
    }

    /**
     * Field order must match encode: summon UUID first, then player UUID.
     */
    public JjaSummonControlAllyAssignMessage(FriendlyByteBuf buffer) {
        this.summonUuid = buffer.m_130277_();
        this.playerUuid = buffer.m_130277_();
    }

    public static void encode(JjaSummonControlAllyAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.summonUuid);
        buffer.m_130070_(message.playerUuid);
    }

    public static void handle(JjaSummonControlAllyAssignMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            SummonControlService.assignAllyPlayer(player, message.summonUuid, message.playerUuid);

            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(
                    player,
                    new JjaTechniqueManagementStateMessage(false, viewState)
            );
        });
    }
}
