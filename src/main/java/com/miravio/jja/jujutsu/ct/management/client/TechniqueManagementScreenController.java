/*
 * Supplies tab labels and tab availability, and opens the part-health screen from this screen.
 * Labels use per-tab translation keys and are styled from the current active tab. Availability of
 * the setup and control tabs comes straight from the common state flags, so it changes whenever
 * applyPageState installs a new common state.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.body.client.PartHealthScreens;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Common screen actions for tab labels and tab availability.
 */
final class TechniqueManagementScreenController {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementScreenController(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    void openPartHealthScreen() {
        PartHealthScreens.open(this.context.screen);
    }

    Component tabLabel(TechniqueManagementMenuTab tab) {
        // The switch covers all three tabs, so every tab gets a distinct translation key.
        MutableComponent label = Component.m_237115_(switch (tab) {
            case REGISTRATION -> "screen.jja.technique_management.tab.slots";
            case SETUP -> "screen.jja.technique_management.tab.setting";
            case SHIKIGAMI_CONTROL -> "screen.jja.technique_management.tab.shikigami_control";
        }).m_6881_();
        // The active tab is drawn white and bold, the others gray. Labels must be rebuilt when
        // activeTab changes, which the per-frame refreshButtonLabels call does.
        return tab == this.context.state.activeTab
                ? label.m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD)
                : label.m_130940_(ChatFormatting.GRAY);
    }

    boolean hasControlTab() {
        return this.context.state.commonState.controlAvailable();
    }

    boolean hasSetupTab() {
        return this.context.state.commonState.settingAvailable();
    }
}
