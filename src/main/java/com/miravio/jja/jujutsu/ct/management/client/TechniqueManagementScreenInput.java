/*
 * Routes each mouse event by the active tab. Tab-specific handlers get first claim, and the
 * base-class handler runs only when they decline. Scroll-bar drags are tracked by two flags in the
 * shared state. Those flags are consumed here during drags and cleared on left-button release.
 */
package com.miravio.jja.jujutsu.ct.management.client;

/**
 * Screen-level input ownership. Tab bodies own only the surface-specific gestures.
 */
final class TechniqueManagementScreenInput {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementScreenInput(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    /**
     * Registration handles its clicks completely and never reaches the base handler here. Setup
     * tries the base handler first, so widgets win over the setup surface. Shikigami control tries
     * its own handler first. The final line excludes setup so that the base handler is not called
     * a second time for setup clicks.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
            return this.context.registrationInput.mouseClicked(mouseX, mouseY, button);
        }

        if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP
                && this.context.screen.baseMouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP
                && this.context.setupInput.handleSetupMouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL
                && this.context.controlInput.handleControlMouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return this.context.state.activeTab != TechniqueManagementMenuTab.SETUP
                && this.context.screen.baseMouseClicked(mouseX, mouseY, button);
    }

    /**
     * A setup scroll drag also repositions setup widgets, since their positions depend on the
     * scroll offset. A control content scroll drag only updates the offset. Both apply only to
     * button 0 while the matching drag flag is set.
     */
    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION
                && this.context.registrationInput.mouseDragged(mouseX, mouseY, button)) {
            return true;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP && this.context.state.setupContentScrollDragging && button == 0) {
            this.context.setupInput.updateSetupContentScrollOffsetFromMouseY(mouseY);
            this.context.widgets.updateSetupWidgetPositions();
            return true;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL && this.context.state.summonControlContentScrollDragging && button == 0) {
            this.context.controlInput.updateControlContentScrollOffsetFromMouseY(mouseY);
            return true;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL
                && this.context.controlInput.handleControlMouseDragged(mouseX, mouseY, button)) {
            return true;
        }
        return this.context.screen.baseMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * On the registration tab both handlers always run, registration first, and their results are
     * OR-ed. This way the base release is never skipped even when the registration handler
     * consumed the event.
     */
    boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
            boolean handled = this.context.registrationInput.mouseReleased(mouseX, mouseY, button);
            return this.context.screen.baseMouseReleased(mouseX, mouseY, button) || handled;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL
                && this.context.controlInput.handleControlMouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        // Any left-button release ends both scroll drags; the release counts as handled only if a
        // drag was actually in progress.
        if (button == 0 && this.clearActiveScrollDragState()) {
            return true;
        }
        return this.context.screen.baseMouseReleased(mouseX, mouseY, button);
    }

    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP
                && this.context.setupInput.handleSetupMouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL
                && this.context.controlInput.handleControlMouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return this.context.screen.baseMouseScrolled(mouseX, mouseY, scrollY);
    }

    boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns whether either drag was active before both flags were reset, so a caller can tell a
     * drag-ending release from an ordinary one.
     */
    boolean clearActiveScrollDragState() {
        boolean hadActiveDrag = this.context.state.setupContentScrollDragging
                || this.context.state.summonControlContentScrollDragging;
        this.context.state.setupContentScrollDragging = false;
        this.context.state.summonControlContentScrollDragging = false;
        return hadActiveDrag;
    }
}
