/*
 * Requests that the setting of one category be cycled for one input slot. Category and slot travel
 * as numeric ids and are converted back with fromId while the packet is decoded. The handler
 * ignores blocked players and runs the cycle inside the player-state mutation wrapper. It then
 * replies with a rebuilt view state that refreshes an open screen.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueInputSlot;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingCategory;
import com.miravio.jja.feature.player.state.JjaPlayerStateLifecycleService;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Cycles the setting of one category for one input slot.
 */
public final class JjaTechniqueSettingCycleMessage {
    private final TechniqueSettingCategory category;
    private final TechniqueInputSlot slot;

    /**
     * Unlike the other messages here, nulls are not replaced with defaults. Because encode calls
     * id() on both fields, callers must pass non-null values.
     */
    public JjaTechniqueSettingCycleMessage(TechniqueSettingCategory category, TechniqueInputSlot slot) {
        this.category = category;
        this.slot = slot;
    }

    /**
     * Decoding converts the ids straight away, so handle receives enum values. The read order,
     * category then slot, must match encode.
     */
    public JjaTechniqueSettingCycleMessage(FriendlyByteBuf buffer) {
        this.category = TechniqueSettingCategory.fromId(buffer.m_130242_());
        this.slot = TechniqueInputSlot.fromId(buffer.m_130242_());
    }

    public static void encode(JjaTechniqueSettingCycleMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.category.id());
        buffer.m_130130_(message.slot.id());
    }

    public static void handle(JjaTechniqueSettingCycleMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            JjaPlayerStateLifecycleService.runTechniqueManagementMutation(
                    player,
                    () -> TechniqueManagementService.cycle(player, message.category, message.slot)
            );

            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(
                    player,
                    new JjaTechniqueManagementStateMessage(false, viewState)
            );
        });
    }
}
