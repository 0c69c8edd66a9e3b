/*
 * Client-to-server request that toggles auto prayer song for the Miguel technique, with no
 * payload. On the server it returns early if the addon GUI is blocked. Otherwise it toggles only
 * under the stated technique check, then sends back a freshly built technique management view
 * state.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftCompat;
import com.miravio.jja.feature.jja.technique.family.miguel.MiguelPrayerSongService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaMiguelAutoPrayerSongToggleMessage {
    public JjaMiguelAutoPrayerSongToggleMessage() {
    }

    /**
     * Nothing is read from the buffer, which matches encode writing nothing.
     */
    public JjaMiguelAutoPrayerSongToggleMessage(FriendlyByteBuf buffer) {
    }

    public static void encode(JjaMiguelAutoPrayerSongToggleMessage message, FriendlyByteBuf buffer) {
    }

    public static void handle(JjaMiguelAutoPrayerSongToggleMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }

            // Only toggles while Miguel's curse technique (id 30) is active
            if (JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(player) == 30) {
                MiguelPrayerSongService.toggleAutoPrayerSong(player);
            }
            // The state is sent even when no toggle happened, so the client menu is resynced
            // either way; a blocked GUI returns before this and sends nothing.
            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(player, new JjaTechniqueManagementStateMessage(false, viewState));
        });
    }
}
