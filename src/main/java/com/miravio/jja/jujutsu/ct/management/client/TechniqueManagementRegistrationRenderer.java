/*
 * Draws the registration view's overlays that are not part of its list widgets: a centred message
 * when there are no candidates, and the hover tooltip. Each method reads the shared context state
 * on every frame, so nothing is cached between draws.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class TechniqueManagementRegistrationRenderer {
  private static final int EMPTY_COLOR = 0xFF909090;
  private final TechniqueManagementScreenContext context;

  TechniqueManagementRegistrationRenderer(TechniqueManagementScreenContext context) {
    this.context = context;
  }

  /**
   * Returns early whenever candidates exist; the message appears only when there are none.
   */
  void drawRegistrationContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    if (!this.context.state.registrationState.candidates().isEmpty()) {
      return;
    }
    Font font = this.context.screen.managementFont();
    MutableComponent component = Component.m_237115_("screen.jja.technique_management.slots.empty");
    // The horizontal centre of the candidate column, which is where the message is centred.
    int x = this.context.registrationLayout.candidateListX() + this.context.registrationLayout.columnWidth() / 2;
    int centerSum = this.context.registrationLayout.viewportTop() + this.context.registrationLayout.viewportBottom();
    // 9 is the font line height
    int y = (centerSum - 9) / 2;
    guiGraphics.m_280653_(font, component, x, y, EMPTY_COLOR);
  }

  /**
   * The slot list's tooltip wins, and the candidate list is asked only when the slot list returns
   * none, so at most one tooltip is drawn.
   */
  void drawTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    List<Component> tooltip = List.of();
    if (this.context.state.registrationSlotList != null) {
      tooltip = this.context.state.registrationSlotList.tooltipAt(mouseX, mouseY);
    }
    if (tooltip.isEmpty() && this.context.state.registrationCandidateList != null) {
      tooltip = this.context.state.registrationCandidateList.tooltipAt(mouseX, mouseY);
    }
    if (!tooltip.isEmpty()) {
      guiGraphics.m_280666_(this.context.screen.managementFont(), tooltip, mouseX, mouseY);
    }
  }
}
