/*
 * Carries one setting-page edit from client to server and answers with a refreshed snapshot. The
 * buffer constructor reads the nine fields in exactly the order encode writes them, so the two
 * must change together. handle checks that f_36096_ is a TechniqueManagementMenu on the SETTING
 * page whose f_38840_ equals containerId, and that shouldBlockAddonGui is false. It then runs
 * apply inside TechniqueManagementMutation.run, rebuilds setting and common state, pushes both
 * into the menu, and returns a state message that echoes containerId and sequence.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuExtraTechniqueRetentionService;
import com.miravio.jja.jujutsu.ct.character.naoya.NaoyaFrameGenerationSettings;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaTechniqueSettingTransactionMessage(int containerId, int sequence,
        Operation operation, int categoryId, int slotId, int curseTechniqueId,
        String primaryKey, String secondaryKey, boolean reverse) {
    public enum Operation {
        CYCLE_OPTION,
        MOVE_BRANCH,
        CYCLE_DOMAIN,
        TOGGLE_FAST_FRAME,
        TOGGLE_RETAINED
    }

    /**
     * Null keys become empty strings, so encode always has a string to write. A null operation
     * fails at once because both encode and apply dispatch on it.
     */
    public JjaTechniqueSettingTransactionMessage {
        Objects.requireNonNull(operation, "operation");
        primaryKey = primaryKey == null ? "" : primaryKey;
        secondaryKey = secondaryKey == null ? "" : secondaryKey;
    }

    public JjaTechniqueSettingTransactionMessage(FriendlyByteBuf buffer) {
        this(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130066_(Operation.class),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.readBoolean());
    }

    public static void encode(JjaTechniqueSettingTransactionMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.containerId);
        buffer.m_130130_(message.sequence);
        buffer.m_130068_(message.operation);
        buffer.m_130130_(message.categoryId);
        buffer.m_130130_(message.slotId);
        buffer.m_130130_(message.curseTechniqueId);
        buffer.m_130070_(message.primaryKey);
        buffer.m_130070_(message.secondaryKey);
        buffer.writeBoolean(message.reverse);
    }

    /**
     * Returns null when the guard fails, and then no reply is built. Otherwise the state is
     * rebuilt and returned whether or not apply changed anything.
     */
    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player,
            JjaTechniqueSettingTransactionMessage message) {
        if (!(player.f_36096_ instanceof TechniqueManagementMenu menu)
                || menu.f_38840_ != message.containerId
                || menu.currentPage() != TechniqueManagementPage.SETTING
                || TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }
        TechniqueManagementMutation.run(player, () -> apply(player, message));
        // Setting state is built first because buildCommonState takes it as input.
        var setting = TechniqueManagementViewQuery.buildSettingState(player);
        var common = TechniqueManagementViewQuery.buildCommonState(player, setting);
        menu.applyCommonState(common);
        menu.applySettingState(setting);
        return JjaTechniqueManagementStateMessage.setting(message.containerId, message.sequence, common, setting);
    }

    /**
     * Maps each operation to one service call and returns that call's success flag. Each case
     * reads different fields: CYCLE_OPTION uses categoryId and slotId, MOVE_BRANCH uses primaryKey
     * and slotId against the active technique, CYCLE_DOMAIN uses both keys and reverse, and
     * TOGGLE_RETAINED uses only curseTechniqueId.
     */
    private static boolean apply(ServerPlayer player, JjaTechniqueSettingTransactionMessage message) {
        return switch (message.operation) {
            case CYCLE_OPTION -> TechniqueSettingCommandService.cycle(
                    player,
                    TechniqueSettingCategory.fromId(message.categoryId),
                    TechniqueBranchSlot.fromId(message.slotId));
            case MOVE_BRANCH -> TechniqueBranchAssignmentService.assignBehaviorSlot(
                    player,
                    JjcPlayerStates.activeTechniqueId(player),
                    message.primaryKey,
                    TechniqueBranchSlot.fromId(message.slotId));
            // While isDomainImbueLocked holds, the && short-circuits to false and the cycle
            // service is never called.
            case CYCLE_DOMAIN -> !BarrierPreferencePort.isDomainImbueLocked(player)
                    && TechniqueSettingCommandService.cycleDomainImbue(
                            player,
                            message.primaryKey,
                            message.secondaryKey,
                            message.reverse);
            // 19 is Naoya's technique id
            case TOGGLE_FAST_FRAME -> JjcPlayerStates.hasTechnique(player, 19)
                    && NaoyaFrameGenerationSettings.toggle(player);
            case TOGGLE_RETAINED -> KenjakuExtraTechniqueRetentionService.toggleRetained(
                    player,
                    message.curseTechniqueId);
        };
    }
}
