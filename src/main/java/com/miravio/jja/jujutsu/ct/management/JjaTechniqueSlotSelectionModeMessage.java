/*
 * A client request to turn technique slot registration on or off. handle reports through
 * HandlingResult whether player state changed and which menu state, if any, to send back. Nothing
 * changes while the addon GUI is blocked or while TechniqueManagementStateRepository reports the
 * player's state unavailable. Otherwise the toggle is stored directly, without
 * TechniqueManagementMutation.run.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaTechniqueSlotSelectionModeMessage(boolean enabled) {
    public JjaTechniqueSlotSelectionModeMessage(FriendlyByteBuf buffer) {
        this(buffer.readBoolean());
    }

    public static void encode(JjaTechniqueSlotSelectionModeMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.enabled);
    }

    public static HandlingResult handle(ServerPlayer player, JjaTechniqueSlotSelectionModeMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return new HandlingResult(false, null);
        }
        // A refused request returns the same result as a blocked GUI: no change and no response.
        if (!TechniqueManagementStateRepository.isAvailable(player)) {
            return new HandlingResult(false, null);
        }

        RegisteredTechniqueStateRepository.setRegistrationToggle(player, message.enabled());
        // Only enabling returns a refreshed menu; disabling returns a null response even though
        // playerStateChanged is true.
        JjaTechniqueManagementStateMessage response = message.enabled()
                ? TechniqueManagementViewQuery.refreshOpenMenu(player)
                : null;
        return new HandlingResult(true, response);
    }

    /**
     * playerStateChanged tells the caller whether the toggle was stored, and response is the menu
     * state to send, or null if none is sent.
     */
    public record HandlingResult(boolean playerStateChanged, JjaTechniqueManagementStateMessage response) {
    }
}
