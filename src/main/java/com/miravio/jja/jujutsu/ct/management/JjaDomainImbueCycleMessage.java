/*
 * A client request to cycle the domain imbue for a topology key and an assignment key, forward or
 * in reverse. The shorter constructors leave the topology key empty. The canonical constructor
 * turns null keys into empty strings, so encode always has strings to write. handle returns null,
 * changing nothing, while the addon GUI is blocked. Otherwise it skips the cycle if the player's
 * domain imbue is locked, runs it inside TechniqueManagementMutation.run if not, and in both cases
 * returns the refreshed open-menu state.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaDomainImbueCycleMessage(
        String topologyKey,
        String assignmentKey,
        boolean reverse
) {
    public JjaDomainImbueCycleMessage(String assignmentKey) {
        this("", assignmentKey, false);
    }

    public JjaDomainImbueCycleMessage(String assignmentKey, boolean reverse) {
        this("", assignmentKey, reverse);
    }

    public JjaDomainImbueCycleMessage(String topologyKey, String assignmentKey, boolean reverse) {
        this.topologyKey = topologyKey == null ? "" : topologyKey;
        this.assignmentKey = assignmentKey == null ? "" : assignmentKey;
        this.reverse = reverse;
    }

    public JjaDomainImbueCycleMessage(FriendlyByteBuf buffer) {
        // The fields are read in the order encode writes them: topology key, assignment key,
        // reverse flag.
        this(buffer.m_130277_(), buffer.m_130277_(), buffer.readBoolean());
    }

    public static void encode(JjaDomainImbueCycleMessage message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.topologyKey);
        buffer.m_130070_(message.assignmentKey);
        buffer.writeBoolean(message.reverse);
    }

    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player, JjaDomainImbueCycleMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }
        if (!BarrierPreferencePort.isDomainImbueLocked(player)) {
            TechniqueManagementMutation.run(player,
                    () -> TechniqueSettingCommandService.cycleDomainImbue(player, message.topologyKey(), message.assignmentKey(), message.reverse()));
        }
        // This is reached whether or not the cycle ran, so a locked imbue still answers with the
        // current menu state.
        return TechniqueManagementViewQuery.refreshOpenMenu(player);
    }
}
