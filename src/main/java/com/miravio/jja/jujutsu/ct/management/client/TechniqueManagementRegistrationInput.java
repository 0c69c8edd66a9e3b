/*
 * Mouse handling for the registration view, driving a small press-and-drag state machine stored in
 * the shared context state. A press on a slot row or a candidate row records the button, the row
 * bounds and the grab offset. Drag events mark the press as dragged once the pointer leaves that
 * row, and keep a highlighted drop target up to date. On release the press becomes either a
 * controller change (register, move, swap or clear) or a click that feeds
 * TechniqueRegistrationSelection, which pairs a selected slot with a selected candidate.
 * clearPointer must run after each completed press, so the next gesture starts with button -1 and
 * no pressed row.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;

final class TechniqueManagementRegistrationInput {
  private final TechniqueManagementScreenContext context;

  TechniqueManagementRegistrationInput(TechniqueManagementScreenContext context) {
    this.context = context;
  }

  /**
   * Only forwards to the screen's base handling; row presses arrive through beginSlotPress and
   * beginCandidatePress instead.
   */
  boolean mouseClicked(double mouseX, double mouseY, int button) {
    if (this.context.screen.baseMouseClicked(mouseX, mouseY, button)) {
      return true;
    }
    return false;
  }

  /**
   * Events from any button other than the pressed one are ignored, and after clearPointer the
   * stored button is -1, so stray drags return false.
   */
  boolean mouseDragged(double mouseX, double mouseY, int button) {
    if (button != this.context.state.registrationPressedButton) {
      return false;
    }
    if (this.context.state.registrationPressedCandidate != null) {
      if (!this.context.state.registrationPressedCandidateDragged && isOutsidePressedRow(mouseX, mouseY)) {
        this.context.state.registrationPressedCandidateDragged = true;
      }
      updateDropTarget(mouseX, mouseY);
      return true;
    }
    if (this.context.state.registrationPressedSlot != 0) {
      if (!this.context.state.registrationPressedSlotDragged && isOutsidePressedRow(mouseX, mouseY)) {
        this.context.state.registrationPressedSlotDragged = true;
      }
      updateDropTarget(mouseX, mouseY);
      return true;
    }
    return false;
  }

  /**
   * The dragged check is repeated here because a release can arrive without any drag event in
   * between.
   */
  boolean mouseReleased(double mouseX, double mouseY, int button) {
    if (button != this.context.state.registrationPressedButton) {
      return false;
    }
    if (this.context.state.registrationPressedCandidate != null) {
      TechniqueSlotCandidate candidate = this.context.state.registrationPressedCandidate;
      if (!this.context.state.registrationPressedCandidateDragged && isOutsidePressedRow(mouseX, mouseY)) {
        this.context.state.registrationPressedCandidateDragged = true;
      }
      int targetSlot = slotAt(mouseX, mouseY);
      // A dragged candidate dropped where it would change nothing, including outside the slot
      // list, is discarded without selecting it.
      if (this.context.state.registrationPressedCandidateDragged
              && this.context.registrationController.wouldChangeDrop(targetSlot)) {
        this.context.registrationController.registerCandidate(targetSlot, candidate);
      } else if (!this.context.state.registrationPressedCandidateDragged) {
        apply(TechniqueRegistrationSelection.selectCandidate(selection(), candidate));
      }
      clearPointer();
      return true;
    }
    if (this.context.state.registrationPressedSlot != 0) {
      int sourceSlot = this.context.state.registrationPressedSlot;
      if (!this.context.state.registrationPressedSlotDragged && isOutsidePressedRow(mouseX, mouseY)) {
        this.context.state.registrationPressedSlotDragged = true;
      }
      // A dragged slot goes to moveOrSwap even when the pointer is outside the list, because
      // slotAt then returns 0 and the controller clears the source slot.
      if (this.context.state.registrationPressedSlotDragged) {
        this.context.registrationController.moveOrSwap(sourceSlot, slotAt(mouseX, mouseY));
      } else {
        apply(TechniqueRegistrationSelection.selectSlot(selection(), sourceSlot));
      }
      clearPointer();
      return true;
    }
    return false;
  }

  /**
   * A double click on an occupied slot clears it at once. Otherwise the click is recorded for the
   * next double-click test.
   */
  boolean beginSlotPress(int slot, int button, double mouseX, double mouseY, int rowX, int rowY, int rowWidth) {
    long tick = this.context.registrationController.gameTime();
    if (this.context.registrationController.isDoubleClick(slot, button, tick)
            && this.context.registrationController.isOccupied(slot)) {
      this.context.registrationController.clear(slot);
      clearPointer();
      return true;
    }
    this.context.state.registrationLastSlotClickSlot = slot;
    this.context.state.registrationLastSlotClickButton = button;
    this.context.state.registrationLastSlotClickTick = tick;

    // With a candidate already selected, the click completes the pairing through the selection
    // rules instead of starting a drag.
    if (this.context.state.selectedRegistrationCandidate != null) {
      apply(TechniqueRegistrationSelection.selectSlot(selection(), slot));
      clearPointer();
      return true;
    }
    this.context.state.registrationPressedSlot = slot;
    beginPointer(button, mouseX, mouseY, rowX, rowY, rowWidth);
    return true;
  }

  boolean beginCandidatePress(
      TechniqueSlotCandidate candidate,
      int button,
      double mouseX,
      double mouseY,
      int rowX,
      int rowY,
      int rowWidth
  ) {
    // Mirrors beginSlotPress: when a slot is already selected, clicking a candidate completes the
    // pair without starting a drag.
    if (this.context.state.selectedRegistrationSlot != 0) {
      apply(TechniqueRegistrationSelection.selectCandidate(selection(), candidate));
      clearPointer();
      return true;
    }
    this.context.state.registrationPressedCandidate = candidate;
    beginPointer(button, mouseX, mouseY, rowX, rowY, rowWidth);
    return true;
  }

  boolean selectSlot(int slot) {
    apply(TechniqueRegistrationSelection.selectSlot(selection(), slot));
    return true;
  }

  boolean selectCandidate(TechniqueSlotCandidate candidate) {
    apply(TechniqueRegistrationSelection.selectCandidate(selection(), candidate));
    return true;
  }

  /**
   * Also clears the highlighted row in each list widget that exists, so the screen does not show a
   * stale selection.
   */
  void clearSelection() {
    this.context.state.selectedRegistrationSlot = 0;
    this.context.state.selectedRegistrationCandidate = null;
    if (this.context.state.registrationSlotList != null) {
      this.context.state.registrationSlotList.m_6987_(null);
    }
    if (this.context.state.registrationCandidateList != null) {
      this.context.state.registrationCandidateList.m_6987_(null);
    }
  }

  void clearPointer() {
    this.context.state.registrationPressedCandidate = null;
    this.context.state.registrationPressedSlot = 0;
    this.context.state.registrationPressedButton = -1;
    this.context.state.registrationPressedGrabOffsetX = 0;
    this.context.state.registrationPressedGrabOffsetY = 0;
    this.context.state.registrationPressedRowX = 0;
    this.context.state.registrationPressedRowY = 0;
    this.context.state.registrationPressedRowWidth = 0;
    this.context.state.registrationPressedCandidateDragged = false;
    this.context.state.registrationPressedSlotDragged = false;
    this.context.state.registrationCurrentDropTargetSlot = 0;
  }

  /**
   * -1 tick and button values make isDoubleClick fail until a new click is recorded.
   */
  void clearRegistrationSlotClickState() {
    this.context.state.registrationLastSlotClickSlot = 0;
    this.context.state.registrationLastSlotClickButton = -1;
    this.context.state.registrationLastSlotClickTick = -1;
  }

  private void beginPointer(int button, double mouseX, double mouseY, int rowX, int rowY, int rowWidth) {
    this.context.state.registrationPressedButton = button;
    this.context.state.registrationPressedGrabOffsetX = mouseX - rowX;
    this.context.state.registrationPressedGrabOffsetY = mouseY - rowY;
    this.context.state.registrationPressedRowX = rowX;
    this.context.state.registrationPressedRowY = rowY;
    this.context.state.registrationPressedRowWidth = rowWidth;
  }

  private void updateDropTarget(double mouseX, double mouseY) {
    int target = slotAt(mouseX, mouseY);
    this.context.state.registrationCurrentDropTargetSlot = this.context.registrationController.wouldChangeDrop(target)
                                                               ? target
                                                               : 0;
  }

  /**
   * Returns 0 when the slot list is missing or no row is under the pointer; callers treat 0 as "no
   * slot".
   */
  private int slotAt(double mouseX, double mouseY) {
    TechniqueRegistrationList list = this.context.state.registrationSlotList;
    TechniqueRegistrationList.Row row = list == null ? null : list.rowAt(mouseX, mouseY);
    return row == null ? 0 : row.slot();
  }

  /**
   * 18 is the height of the pressed row, matching ITEM_HEIGHT.
   */
  private boolean isOutsidePressedRow(double mouseX, double mouseY) {
    return !this.context.commonLayout.isMouseOverArea(
        mouseX,
        mouseY,
        this.context.state.registrationPressedRowX,
        this.context.state.registrationPressedRowY,
        this.context.state.registrationPressedRowWidth,
        18
    );
  }

  private TechniqueRegistrationSelection.Selection selection() {
    return new TechniqueRegistrationSelection.Selection(
        this.context.state.selectedRegistrationSlot,
        this.context.state.selectedRegistrationCandidate
    );
  }

  /**
   * An outcome with an assignment registers it, and registerCandidate then clears the selection
   * itself. Otherwise the new selection is stored, and an EMPTY result also resets the list
   * widgets.
   */
  private void apply(TechniqueRegistrationSelection.Outcome outcome) {
    if (outcome.assignment() != null) {
      this.context.registrationController.registerCandidate(
          outcome.assignment().slot(),
          outcome.assignment().candidate()
      );
      return;
    }
    this.context.state.selectedRegistrationSlot = outcome.selection().slot();
    this.context.state.selectedRegistrationCandidate = outcome.selection().candidate();
    if (outcome.selection().equals(TechniqueRegistrationSelection.EMPTY)) {
      clearSelection();
    }
  }
}
