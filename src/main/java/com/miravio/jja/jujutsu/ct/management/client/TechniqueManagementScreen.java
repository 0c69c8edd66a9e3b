/*
 * Runs the client side of a container screen whose shared state, layouts, controllers, renderers,
 * input handlers and widgets all sit in one TechniqueManagementScreenContext, built from the
 * menu's four initial states. The screen itself mostly delegates: drawing and widget setup go to
 * context components, and every mouse override forwards to context.input, which can call back into
 * the base-class handlers through the baseMouse* methods. Server updates arrive through
 * applyPageState. It drops messages for another container or with an older sequence, copies the
 * new state into both context.state and f_97732_, and moves off tabs that are no longer available.
 * It then clamps scroll offsets and refreshes the active tab's widgets.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.JjaTechniqueManagementStateMessage;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementInitialState;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementMenu;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * JJA-owned shell for the three-tab technique management menu.
 */
final class TechniqueManagementScreen extends AbstractContainerScreen<TechniqueManagementMenu> {
    /**
     * Built once in the constructor and never replaced, so every component sees the same state and
     * the same screen for the screen's whole life.
     */
    private final TechniqueManagementScreenContext context;

    public TechniqueManagementScreen(
            TechniqueManagementMenu menu,
            Inventory inventory,
            Component title
    ) {
        super(menu, inventory, title);
        // The initial state is a snapshot of the four states f_97732_ holds at construction; later
        // changes reach context.state only through applyPageState.
        this.context = new TechniqueManagementScreenContext(
                this,
                new TechniqueManagementInitialState(
                        menu.commonState(),
                        menu.registrationState(),
                        menu.settingState(),
                        menu.controlState()
                )
        );
    }

    public void applyPageState(JjaTechniqueManagementStateMessage message) {
        // A message is dropped if its container id differs from f_97732_'s or if isStale rejects
        // it; in either case no state, tab or widget is touched.
        if (message.containerId() != this.f_97732_.f_38840_ || this.isStale(message)) {
            return;
        }

        // Common state is applied for every page, before the per-page branch, so tab availability
        // checks further down read the value this message just set.
        this.context.state.commonState = message.commonState();
        this.f_97732_.applyCommonState(message.commonState());
        switch (message.page()) {
            case REGISTRATION:
                this.context.state.registrationState = message.registrationState();
                this.f_97732_.applyRegistrationState(message.registrationState());
                // A negative sequence applies the page but never moves the last-applied counter,
                // so a later positive sequence is still compared against the last positive one
                // seen.
                if (message.sequence() >= 0) {
                    this.context.state.lastAppliedRegistrationSequence = message.sequence();
                }
                break;
            case SETTING:
                this.context.state.settingState = message.settingState();
                this.f_97732_.applySettingState(message.settingState());
                if (message.sequence() >= 0) {
                    this.context.state.lastAppliedSettingSequence = message.sequence();
                }
                break;
            case CONTROL:
                this.context.state.controlState = message.controlState();
                this.f_97732_.applyControlState(message.controlState());
                // A sequenced control update resets the ally selection and the pressed pointer
                // outright. An unsequenced one keeps them and only drops those whose entries
                // vanished.
                if (message.sequence() >= 0) {
                    this.context.state.lastAppliedControlSequence = message.sequence();
                    this.context.controlController.clearSelection();
                    this.context.controlInput.clearPointer();
                } else {
                    this.reconcileControlInteraction();
                }
                break;
        }
        // The registration tab has no availability check here, so it is the fallback whenever
        // setup or shikigami control stops being offered.
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP && !this.context.controller.hasSetupTab()) {
            this.context.state.activeTab = TechniqueManagementMenuTab.REGISTRATION;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL && !this.context.controller.hasControlTab()) {
            this.context.state.activeTab = TechniqueManagementMenuTab.REGISTRATION;
        }
        // Clamping after the new state is in place keeps scroll offsets within lists that may have
        // shrunk with this update.
        this.context.setupInput.clampSetupContentScrollOffset();
        this.context.controlInput.clampControlAllyScrollOffset();

        // Widget refresh is skipped while f_96541_ is null. The registration branch also waits
        // until both registration lists exist, since refreshRegistrationLists reads them.
        if (this.f_96541_ != null) {
            if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION
                    && this.context.state.registrationSlotList != null
                    && this.context.state.registrationCandidateList != null) {
                this.context.widgets.refreshRegistrationLists();
                this.context.widgets.refreshButtonLabels();
            } else if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP) {
                this.context.widgets.reconcileSetupWidgets();
                this.context.widgets.refreshButtonLabels();
                this.context.widgets.updateSetupWidgetPositions();
            } else if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL) {
                this.context.widgets.refreshButtonLabels();
                this.context.widgets.updateControlWidgetPositions();
            }
        }
    }

    /**
     * Each page keeps its own counter, and equal sequences pass. Example: with
     * lastAppliedSettingSequence at 5, a SETTING message with sequence 4 is stale, 5 and 6 are
     * applied, and -1 is applied without changing 5.
     */
    private boolean isStale(JjaTechniqueManagementStateMessage message) {
        if (message.sequence() < 0) {
            return false;
        }
        return switch (message.page()) {
            case REGISTRATION -> message.sequence() < this.context.state.lastAppliedRegistrationSequence;
            case SETTING -> message.sequence() < this.context.state.lastAppliedSettingSequence;
            case CONTROL -> message.sequence() < this.context.state.lastAppliedControlSequence;
        };
    }

    /**
     * An empty UUID counts as "nothing selected" and always passes. If any one of the player,
     * entity or range-end selections no longer matches an entry in the new control state, the
     * whole selection is cleared, not just that part. The range end is checked against entity
     * entries, not player entries. The pressed entity is checked separately, and only the pointer
     * is cleared when it disappears.
     */
    private void reconcileControlInteraction() {
        boolean playerSelected = this.context.state.selectedControlAllyPlayerUuid.isEmpty()
                || this.context.state.controlState.playerEntries().stream()
                .anyMatch(entry -> entry.playerUuid().equals(this.context.state.selectedControlAllyPlayerUuid));
        boolean entitySelected = this.context.state.selectedControlAllyEntityUuid.isEmpty()
                || this.context.state.controlState.entityEntries().stream()
                .anyMatch(entry -> entry.entityUuid().equals(this.context.state.selectedControlAllyEntityUuid));
        boolean rangeSelected = this.context.state.selectedControlRangeEndUuid.isEmpty()
                || this.context.state.controlState.entityEntries().stream()
                .anyMatch(entry -> entry.entityUuid().equals(this.context.state.selectedControlRangeEndUuid));
        if (!playerSelected || !entitySelected || !rangeSelected) {
            this.context.controlController.clearSelection();
        }
        if (!this.context.state.controlPressedEntityUuid.isEmpty()
                && this.context.state.controlState.entityEntries().stream()
                .noneMatch(entry -> entry.entityUuid().equals(this.context.state.controlPressedEntityUuid))) {
            this.context.controlInput.clearPointer();
        }
    }

    @Override
    protected void m_7856_() {
        // Every widget is rebuilt through context.widgets, so widget creation and positioning stay
        // in that one component.
        this.context.widgets.rebuildTechniqueManagementWidgets();
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.context.widgets.reconcileBodyHealthButton();
        this.context.commonRenderer.drawDimmedBackground(guiGraphics);
        this.context.commonRenderer.drawPanel(guiGraphics);
        if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
            this.context.registrationRenderer.drawRegistrationContent(guiGraphics, mouseX, mouseY);
        } else if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP) {
            this.context.setupRenderer.drawSetupContent(guiGraphics, mouseX, mouseY);
        } else {
            this.context.controlRenderer.drawControlContent(guiGraphics, mouseX, mouseY);
        }

        this.context.widgets.refreshButtonLabels();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.context.commonRenderer.drawBodyHealthButtonIcon(guiGraphics);
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP) {
            this.context.setupRenderer.drawNaoyaFastFrameButtonAccent(guiGraphics);
            this.context.setupRenderer.drawKenjakuRetainedTechniqueButtonAccents(guiGraphics);
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
            this.context.commonRenderer.drawDraggedRegistrationRow(guiGraphics, mouseX, mouseY);
        } else if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL) {
            this.context.controlRenderer.drawDraggedControlEntity(guiGraphics, mouseX, mouseY);
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
            this.context.registrationRenderer.drawTooltip(guiGraphics, mouseX, mouseY);
        } else if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL) {
            this.context.controlRenderer.drawTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Left empty; all background and panel drawing happens in m_88315_.
     */
    @Override
    protected void m_7286_(@Nonnull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    /**
     * Left empty; all text and labels are drawn by the context renderers in m_88315_.
     */
    @Override
    protected void m_280003_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Each mouse override hands the event to context.input, which decides whether the
        // base-class handling runs at all.
        return this.context.input.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.context.input.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return this.context.input.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        return this.context.input.mouseScrolled(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_7043_() {
        // The pause decision is delegated to context.input, which currently returns false.
        return this.context.input.isPauseScreen();
    }

    /**
     * Thin wrappers that let package classes add and remove widgets through the protected
     * base-class methods.
     */
    Button addManagementWidget(Button button) {
        return this.m_142416_(button);
    }

    void removeManagementWidget(Button button) {
        this.m_169411_(button);
    }

    TechniqueRegistrationList addManagementWidget(TechniqueRegistrationList list) {
        return this.m_142416_(list);
    }

    void clearManagementWidgets() {
        this.m_169413_();
    }

    /**
     * Exposes the protected base background draw so the common renderer can use it from outside
     * the class.
     */
    void renderManagementBackground(GuiGraphics guiGraphics) {
        this.m_280273_(guiGraphics);
    }

    Font managementFont() {
        return this.f_96547_;
    }

    Minecraft managementMinecraft() {
        return this.f_96541_;
    }

    int managementWidth() {
        return this.f_96543_;
    }

    int managementHeight() {
        return this.f_96544_;
    }

    int managementContainerId() {
        return this.f_97732_.f_38840_;
    }

    /**
     * Does nothing unless both f_96541_ and its f_91072_ are non-null. The tab's ordinal is the
     * value passed to both calls, so reordering TechniqueManagementMenuTab constants changes what
     * is sent.
     */
    void notifyServerTab(TechniqueManagementMenuTab tab) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_97732_.m_6366_(this.f_96541_.f_91074_, tab.ordinal());
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, tab.ordinal());
        }
    }

    /**
     * These call the superclass handlers directly. Routing a fallback through the overridden
     * methods instead would send it back into context.input and recurse.
     */
    boolean baseMouseClicked(double mouseX, double mouseY, int button) {
        return super.m_6375_(mouseX, mouseY, button);
    }

    boolean baseMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    boolean baseMouseReleased(double mouseX, double mouseY, int button) {
        return super.m_6348_(mouseX, mouseY, button);
    }

    boolean baseMouseScrolled(double mouseX, double mouseY, double scrollY) {
        return super.m_6050_(mouseX, mouseY, scrollY);
    }
}
