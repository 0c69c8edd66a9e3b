/*
 * Carries one registration-page slot edit and answers with a refreshed registration snapshot.
 * Decoding reads the seven fields in the order encode writes them. handle uses the same menu guard
 * as the setting transaction but requires the REGISTRATION page. It validates ASSIGN requests
 * against the player's registration candidates, dispatches to RegisteredCursedTechniqueSlots, and
 * replies with rebuilt registration state plus the menu's existing common state.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.registration.JjaSkillManagementProbe;
import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaTechniqueSlotAssignMessage(int containerId, int sequence,
        Operation operation, int sourceSlot, int targetSlot, int selectTechniqueId,
        String canonicalName) {
    public enum Operation {
        ASSIGN,
        CLEAR,
        MOVE_OR_SWAP
    }

    /**
     * Unlike the setting transaction, a null canonicalName is rejected here rather than replaced
     * with an empty string.
     */
    public JjaTechniqueSlotAssignMessage {
        operation = Objects.requireNonNull(operation, "operation");
        canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
    }

    public JjaTechniqueSlotAssignMessage(FriendlyByteBuf buffer) {
        this(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130066_(Operation.class),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130277_());
    }

    public static void encode(JjaTechniqueSlotAssignMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.containerId);
        buffer.m_130130_(message.sequence);
        buffer.m_130068_(message.operation);
        buffer.m_130130_(message.sourceSlot);
        buffer.m_130130_(message.targetSlot);
        buffer.m_130130_(message.selectTechniqueId);
        buffer.m_130070_(Objects.requireNonNull(message.canonicalName, "canonicalName"));
    }

    public static JjaTechniqueManagementStateMessage handle(
            ServerPlayer player, JjaTechniqueSlotAssignMessage message) {
        if (!(player.f_36096_ instanceof TechniqueManagementMenu menu)
                || player.f_36096_.f_38840_ != message.containerId
                || menu.currentPage() != TechniqueManagementPage.REGISTRATION
                || TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }
        // Only assignments need to match a candidate the player can actually register
        boolean validCandidate = message.operation != Operation.ASSIGN
                || JjaSkillManagementProbe.collectRegistrationCandidates(player).stream().anyMatch(candidate ->
                        candidate.selectTechniqueId() == message.selectTechniqueId
                                && candidate.canonicalName().equals(message.canonicalName));
        // A rejected ASSIGN skips the mutation but still falls through to rebuild and return the
        // current state.
        if (validCandidate) {
            switch (message.operation) {
                // ASSIGN writes into targetSlot and ignores sourceSlot, CLEAR uses only
                // targetSlot, and MOVE_OR_SWAP uses both slots and ignores the technique fields.
                case ASSIGN -> RegisteredCursedTechniqueSlots.assign(
                        player, message.targetSlot, message.selectTechniqueId, message.canonicalName);
                case CLEAR -> RegisteredCursedTechniqueSlots.clear(player, message.targetSlot);
                case MOVE_OR_SWAP -> RegisteredCursedTechniqueSlots.moveOrSwap(
                        player, message.sourceSlot, message.targetSlot);
            }
        }
        // Common state is taken from the menu as it stands. Only registration state is recomputed
        // and pushed into the menu before replying.
        var common = menu.commonState();
        var registration = TechniqueManagementViewQuery.buildRegistrationState(player);
        menu.applyRegistrationState(registration);
        return JjaTechniqueManagementStateMessage.registration(
                message.containerId, message.sequence, common, registration);
    }
}
