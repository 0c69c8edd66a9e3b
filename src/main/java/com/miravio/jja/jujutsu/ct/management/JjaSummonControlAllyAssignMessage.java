/*
 * A client request to make a player an ally of a summon, with both given as UUID strings. The
 * canonical constructor turns null strings into empty ones, and encode and the buffer constructor
 * handle the summon string first, then the player string. handle returns null while the addon GUI
 * is blocked. Otherwise it calls SummonControlSettingsService.assignAllyPlayer directly, without
 * TechniqueManagementMutation.run, and returns the refreshed menu state.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.summon.SummonControlSettingsService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaSummonControlAllyAssignMessage(
        String summonUuid,
        String playerUuid
) {
    public JjaSummonControlAllyAssignMessage(String summonUuid, String playerUuid) {
        this.summonUuid = summonUuid == null ? "" : summonUuid;
        this.playerUuid = playerUuid == null ? "" : playerUuid;
    }

    public JjaSummonControlAllyAssignMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130277_(), buffer.m_130277_());
    }

    public static void encode(JjaSummonControlAllyAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.summonUuid);
        buffer.m_130070_(message.playerUuid);
    }

    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player, JjaSummonControlAllyAssignMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }

        // The raw strings are passed through unparsed, so any UUID parsing or rejection happens in
        // assignAllyPlayer.
        SummonControlSettingsService.assignAllyPlayer(player, message.summonUuid(), message.playerUuid());
        return TechniqueManagementViewQuery.refreshOpenMenu(player);
    }
}
