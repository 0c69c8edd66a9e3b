/*
 * Requests that a behavior, named by ctId and behavior key, be assigned to one input slot. The
 * slot travels as its numeric id, and the server turns it back into a TechniqueInputSlot with
 * fromId. The handler ignores blocked players and runs the assignment inside the player-state
 * mutation wrapper. It then returns a rebuilt view state with openScreen false.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.network;

import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueInputSlot;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.player.state.JjaPlayerStateLifecycleService;
import com.miravio.jja.network.JjaPacketHandlers;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Assigns one behavior-based setting to a target input slot.
 */
public final class JjaTechniqueSettingAssignMessage {
    private final int ctId;
    private final String behaviorKey;
    private final int targetSlotId;

    /**
     * A null slot is sent as CROUCH's id and a null behavior key as an empty string, so encode
     * always has values to write.
     */
    public JjaTechniqueSettingAssignMessage(int ctId, String behaviorKey, TechniqueInputSlot targetSlot) {
        this.ctId = ctId;
        this.behaviorKey = behaviorKey == null ? "" : behaviorKey;
        this.targetSlotId = targetSlot == null ? TechniqueInputSlot.CROUCH.id() : targetSlot.id();
    }

    /**
     * Fields are read in encode's order: ctId, behavior key, slot id.
     */
    public JjaTechniqueSettingAssignMessage(FriendlyByteBuf buffer) {
        this.ctId = buffer.m_130242_();
        this.behaviorKey = buffer.m_130277_();
        this.targetSlotId = buffer.m_130242_();
    }

    public static void encode(JjaTechniqueSettingAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.ctId);
        buffer.m_130070_(message.behaviorKey);
        buffer.m_130130_(message.targetSlotId);
    }

    public static void handle(JjaTechniqueSettingAssignMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            if (TechniqueManagementService.shouldBlockAddonGui(player)) {
                return;
            }
            // Conversion happens on the server after decoding, so any id sent by the client
            // becomes whatever slot fromId maps it to.
            TechniqueInputSlot targetSlot = TechniqueInputSlot.fromId(message.targetSlotId);
            JjaPlayerStateLifecycleService.runTechniqueManagementMutation(
                    player,
                    () -> TechniqueManagementService.assignBehaviorSlot(player, message.ctId, message.behaviorKey, targetSlot)
            );

            TechniqueManagementViewState viewState = TechniqueManagementService.buildViewState(player);
            JjaPacketSenders.sendToPlayer(
                    player,
                    new JjaTechniqueManagementStateMessage(false, viewState)
            );
        });
    }
}
