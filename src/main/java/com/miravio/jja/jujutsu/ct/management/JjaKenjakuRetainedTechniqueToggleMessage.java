/*
 * A client request to toggle whether one curse technique, given by its id, is retained for the
 * player; the id travels as a single int. handle returns null while the addon GUI is blocked.
 * Otherwise it runs KenjakuExtraTechniqueRetentionService.toggleRetained inside
 * TechniqueManagementMutation.run and returns the refreshed open-menu state.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuExtraTechniqueRetentionService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaKenjakuRetainedTechniqueToggleMessage(int curseTechniqueId) {
    public JjaKenjakuRetainedTechniqueToggleMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130242_());
    }

    public static void encode(JjaKenjakuRetainedTechniqueToggleMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.curseTechniqueId);
    }

    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player, JjaKenjakuRetainedTechniqueToggleMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }
        TechniqueManagementMutation.run(player,
                () -> KenjakuExtraTechniqueRetentionService.toggleRetained(player, message.curseTechniqueId));
        return TechniqueManagementViewQuery.refreshOpenMenu(player);
    }
}
