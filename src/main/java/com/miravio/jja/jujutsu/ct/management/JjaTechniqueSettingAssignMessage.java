/*
 * A client request to move one behaviour key under ctId to a technique branch slot. The slot
 * travels as its integer id. The enum constructor sends TechniqueBranchSlot.BRANCH's id when given
 * null, and the compact constructor turns a null key into an empty string. handle returns null
 * while the addon GUI is blocked. Otherwise it resolves the slot, runs
 * TechniqueBranchAssignmentService.assignBehaviorSlot inside TechniqueManagementMutation.run and
 * returns the refreshed menu state.
 */
package com.miravio.jja.jujutsu.ct.management;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaTechniqueSettingAssignMessage(
        int ctId,
        String behaviorKey,
        int targetSlotId
) {
    public JjaTechniqueSettingAssignMessage {
        behaviorKey = behaviorKey == null ? "" : behaviorKey;
    }

    public JjaTechniqueSettingAssignMessage(int ctId, String behaviorKey, TechniqueBranchSlot targetSlot) {
        this(ctId, behaviorKey == null ? "" : behaviorKey, targetSlot == null ? TechniqueBranchSlot.BRANCH.id() : targetSlot.id());
    }

    public JjaTechniqueSettingAssignMessage(FriendlyByteBuf buffer) {
        // Read order matches encode: ctId, behaviour key, slot id.
        this(buffer.m_130242_(), buffer.m_130277_(), buffer.m_130242_());
    }

    public static void encode(JjaTechniqueSettingAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.ctId());
        buffer.m_130070_(message.behaviorKey());
        buffer.m_130130_(message.targetSlotId());
    }

    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player, JjaTechniqueSettingAssignMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }

        // The slot id is resolved before the mutation, and TechniqueBranchSlot.fromId decides what
        // an unknown id maps to.
        TechniqueBranchSlot targetSlot = TechniqueBranchSlot.fromId(message.targetSlotId());
        TechniqueManagementMutation.run(player,
                () -> TechniqueBranchAssignmentService.assignBehaviorSlot(player, message.ctId(), message.behaviorKey(), targetSlot));
        return TechniqueManagementViewQuery.refreshOpenMenu(player);
    }
}
