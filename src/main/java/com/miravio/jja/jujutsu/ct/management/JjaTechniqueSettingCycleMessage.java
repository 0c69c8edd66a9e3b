/*
 * A client request to cycle a technique setting for one category and branch slot. Both fields must
 * be non-null, and each travels as its integer id. handle returns null while the addon GUI is
 * blocked. Otherwise it runs TechniqueSettingCommandService.cycle inside
 * TechniqueManagementMutation.run and returns the refreshed open-menu state.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record JjaTechniqueSettingCycleMessage(
        TechniqueSettingCategory category,
        TechniqueBranchSlot slot
) {
    public JjaTechniqueSettingCycleMessage(TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        this.category = Objects.requireNonNull(category, "category");
        this.slot = Objects.requireNonNull(slot, "slot");
    }

    /**
     * Each received id goes back through fromId; if fromId ever returns null, the canonical
     * constructor throws during decoding.
     */
    public JjaTechniqueSettingCycleMessage(FriendlyByteBuf buffer) {
        this(
                TechniqueSettingCategory.fromId(buffer.m_130242_()),
                TechniqueBranchSlot.fromId(buffer.m_130242_())
        );
    }

    public static void encode(JjaTechniqueSettingCycleMessage message, FriendlyByteBuf buffer) {
        // The category id is written before the slot id, the same order the buffer constructor
        // reads them.
        buffer.m_130130_(message.category().id());
        buffer.m_130130_(message.slot().id());
    }

    public static JjaTechniqueManagementStateMessage handle(ServerPlayer player, JjaTechniqueSettingCycleMessage message) {
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return null;
        }
        TechniqueManagementMutation.run(player,
                () -> TechniqueSettingCommandService.cycle(player, message.category(), message.slot()));
        return TechniqueManagementViewQuery.refreshOpenMenu(player);
    }
}
