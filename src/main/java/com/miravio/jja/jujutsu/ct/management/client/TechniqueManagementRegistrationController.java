/*
 * Turns registration gestures into slot-assignment packets and keeps the client's view of
 * assignments in step with them. Each change (assign, clear, move or swap) sends a
 * JjaTechniqueSlotAssignMessage carrying a fresh registrationSequence value. It then applies the
 * same change locally through withAssignments and refreshes the lists without waiting for a reply,
 * and finally drops any pending selection and double-click state. All state is read from and
 * written to the shared screen context, which the input handler also uses. The static prediction
 * helpers work on plain lists, so they can be used without a screen.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.input.client.JjaTechniqueKeyMappings;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueSlotAssignMessage;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementStateRepository;
import com.miravio.jja.jujutsu.ct.management.TechniqueSlotAssignment;
import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;
import com.miravio.jja.network.ClientPacketTransport;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

final class TechniqueManagementRegistrationController {
  private final TechniqueManagementScreenContext context;

  TechniqueManagementRegistrationController(TechniqueManagementScreenContext context) {
    this.context = context;
  }

  /**
   * Builds the slot number, zero-padded to two digits (slot 3 becomes "03"), and the slot's key
   * label, then pairs them with the slot's technique label.
   */
  Component registrationSlotLabel(int slot) {
    return Component.m_237110_(
        "options.generic_value",
        Component.m_237110_(
            "screen.jja.technique_management.slot.label",
            String.format(Locale.ROOT, "%02d", slot),
            JjaTechniqueKeyMappings.getTechniqueSlotKeyLabel(slot)
        ),
        registrationSlotTechniqueLabel(slot)
    );
  }

  /**
   * Assigning a candidate that already occupies this exact slot sends nothing and only resets
   * selection and click state. This avoids a packet and a sequence bump for a drop that changes
   * nothing.
   */
  void registerCandidate(int slot, TechniqueSlotCandidate candidate) {
    if (matchesAssignment(slot, candidate)) {
      this.context.registrationInput.clearSelection();
      this.context.registrationInput.clearRegistrationSlotClickState();
      return;
    }
    // The sequence is pre-incremented, so each packet carries a value one higher than the last one
    // sent from this screen.
    ClientPacketTransport.send(
        new JjaTechniqueSlotAssignMessage(
            this.context.screen.managementContainerId(),
            ++this.context.state.registrationSequence,
            JjaTechniqueSlotAssignMessage.Operation.ASSIGN,
            0,
            slot,
            candidate.selectTechniqueId(),
            candidate.canonicalName()
        )
    );
    // The local prediction runs after the send so the list shows the new assignment at once.
    predictAssignment(slot, candidate.selectTechniqueId(), candidate.canonicalName());
    this.context.registrationInput.clearSelection();
    this.context.registrationInput.clearRegistrationSlotClickState();
  }

  /**
   * A CLEAR packet carries only the slot; the technique id 0 and the empty name are unused fields
   * for this operation.
   */
  void clear(int slot) {
    ClientPacketTransport.send(
        new JjaTechniqueSlotAssignMessage(
            this.context.screen.managementContainerId(),
            ++this.context.state.registrationSequence,
            JjaTechniqueSlotAssignMessage.Operation.CLEAR,
            0,
            slot,
            0,
            ""
        )
    );
    predictClear(slot);
    this.context.registrationInput.clearSelection();
    this.context.registrationInput.clearRegistrationSlotClickState();
  }

  boolean isOccupied(int slot) {
    return this.context.state.registrationState.assignment(slot) != null;
  }

  /**
   * Guard order matters. An empty source does nothing, a target of 0 (a drop outside any slot row)
   * clears the source, and dropping onto the same slot is a no-op. Only then is MOVE_OR_SWAP sent.
   */
  void moveOrSwap(int sourceSlot, int targetSlot) {
    TechniqueSlotCandidate source = registeredCandidate(sourceSlot);
    if (source == null) {
      return;
    }
    if (targetSlot == 0) {
      clear(sourceSlot);
      return;
    }
    if (sourceSlot == targetSlot) {
      return;
    }
    ClientPacketTransport.send(
        new JjaTechniqueSlotAssignMessage(
            this.context.screen.managementContainerId(),
            ++this.context.state.registrationSequence,
            JjaTechniqueSlotAssignMessage.Operation.MOVE_OR_SWAP,
            sourceSlot,
            targetSlot,
            0,
            ""
        )
    );
    predictMove(sourceSlot, targetSlot);
    this.context.registrationInput.clearSelection();
    this.context.registrationInput.clearRegistrationSlotClickState();
  }

  /**
   * A second press counts as a double click only when both ticks are non-negative, they are less
   * than 250 gameTime units apart, and the slot and button match. A value of -1, as set by
   * clearRegistrationSlotClickState, therefore never matches.
   */
  boolean isDoubleClick(int slot, int button, long currentTick) {
    return currentTick >= 0
               && this.context.state.registrationLastSlotClickTick >= 0
               && currentTick - this.context.state.registrationLastSlotClickTick < 250L
               && this.context.state.registrationLastSlotClickSlot == slot
               && this.context.state.registrationLastSlotClickButton == button;
  }

  long gameTime() {
    return Util.m_137550_();
  }

  /**
   * True only when the slot holds a technique whose id and canonical name both still appear among
   * the current candidates.
   */
  boolean isAvailableAssignment(int slot) {
    TechniqueSlotCandidate assigned = registeredCandidate(slot);
    if (assigned == null) {
      return false;
    }
    return this.context.state.registrationState.candidates().stream()
               .anyMatch(candidate -> candidate.selectTechniqueId() == assigned.selectTechniqueId()
                                          && candidate.canonicalName().equals(assigned.canonicalName()));
  }

  /**
   * Slot 0 means no target. When a slot is being dragged, any other slot is a change. When a
   * candidate is being dragged, the drop is a change unless that candidate already sits in the
   * target slot.
   */
  boolean wouldChangeDrop(int targetSlot) {
    if (targetSlot == 0) {
      return false;
    }
    if (this.context.state.registrationPressedSlot != 0) {
      return this.context.state.registrationPressedSlot != targetSlot;
    }
    TechniqueSlotCandidate pressed = this.context.state.registrationPressedCandidate;
    return pressed != null && !matchesAssignment(targetSlot, pressed);
  }

  /**
   * Falls back to the "key.keyboard.unknown" label when there is no player, management state is
   * unavailable, the slot is empty, the name is missing, or the resolved display text is empty.
   */
  Component registrationSlotTechniqueLabel(int slot) {
    Player player = this.context.commonLayout.player();
    if (player == null || !TechniqueManagementStateRepository.isAvailable(player)) {
      return Component.m_237115_("key.keyboard.unknown");
    }
    int ctId = JjcPlayerStates.activeTechniqueId(player);
    TechniqueSlotAssignment assignment = this.context.state.registrationState.assignment(slot);
    if (assignment == null) {
      return Component.m_237115_("key.keyboard.unknown");
    }
    int selectTechniqueId = assignment.selectTechniqueId();
    String canonicalName = assignment.canonicalName();
    if (canonicalName == null || canonicalName.isEmpty()) {
      return Component.m_237115_("key.keyboard.unknown");
    }
    String displayName = JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(
                             player,
                             ctId,
                             selectTechniqueId,
                             canonicalName
                         )
                             .getString();
    return displayName == null || displayName.isEmpty()
               ? Component.m_237115_("key.keyboard.unknown")
               : Component.m_237113_(displayName);
  }

  /**
   * Rebuilds a candidate from the stored name and id, with 0L as the third value, so assignments
   * can be compared and reused like candidates.
   */
  private TechniqueSlotCandidate registeredCandidate(int slot) {
    TechniqueSlotAssignment assignment = this.context.state.registrationState.assignment(slot);
    if (assignment == null) {
      return null;
    }
    return new TechniqueSlotCandidate(assignment.canonicalName(), assignment.selectTechniqueId(), 0L);
  }

  private boolean matchesAssignment(int slot, TechniqueSlotCandidate candidate) {
    return matchesAssignment(this.context.state.registrationState.assignments(), slot, candidate);
  }

  private void predictAssignment(int slot, int selectTechniqueId, String canonicalName) {
    applyPredictedAssignments(
        predictedAssignment(
            this.context.state.registrationState.assignments(),
            slot,
            selectTechniqueId,
            canonicalName
        )
    );
  }

  private void predictClear(int slot) {
    applyPredictedAssignments(predictedClear(this.context.state.registrationState.assignments(), slot));
  }

  /**
   * A match needs the same slot, id and canonical name; a matching id under another name does not
   * count.
   */
  static boolean matchesAssignment(List<TechniqueSlotAssignment> current, int slot, TechniqueSlotCandidate candidate) {
    return current.stream()
               .anyMatch(assignment -> assignment.slot() == slot
                                           && assignment.selectTechniqueId() == candidate.selectTechniqueId()
                                           && assignment.canonicalName().equals(candidate.canonicalName()));
  }

  /**
   * Returns a new immutable list. A negative id or empty name leaves the assignments unchanged;
   * otherwise any entry for the slot is replaced, so each slot keeps at most one entry.
   */
  static List<TechniqueSlotAssignment> predictedAssignment(
      List<TechniqueSlotAssignment> current,
      int slot,
      int selectTechniqueId,
      String canonicalName
  ) {
    if (selectTechniqueId < 0 || canonicalName.isEmpty()) {
      return List.copyOf(current);
    }
    List<TechniqueSlotAssignment> assignments = new ArrayList<>(current);
    assignments.removeIf(assignment -> assignment.slot() == slot);
    assignments.add(new TechniqueSlotAssignment(slot, selectTechniqueId, canonicalName));
    return List.copyOf(assignments);
  }

  static List<TechniqueSlotAssignment> predictedClear(List<TechniqueSlotAssignment> current, int slot) {
    List<TechniqueSlotAssignment> assignments = new ArrayList<>(current);
    assignments.removeIf(assignment -> assignment.slot() == slot);
    return List.copyOf(assignments);
  }

  /**
   * Replaces the whole registration state with a copy carrying the new list, then refreshes the
   * list widgets so the change is shown.
   */
  private void applyPredictedAssignments(List<TechniqueSlotAssignment> assignments) {
    this.context.state.registrationState = this.context.state.registrationState.withAssignments(assignments);
    this.context.widgets.refreshRegistrationLists();
  }

  /**
   * Both slots' old entries are removed first. The target's technique then moves into the source
   * slot when the target was occupied, and the source's technique moves into the target. For
   * example, A in 1 and B in 4 become B in 1 and A in 4, while A in 1 with 4 empty becomes A in 4
   * only.
   */
  private void predictMove(int sourceSlot, int targetSlot) {
    TechniqueSlotAssignment source = this.context.state.registrationState.assignment(sourceSlot);
    TechniqueSlotAssignment target = this.context.state.registrationState.assignment(targetSlot);
    if (source == null) {
      return;
    }

    List<TechniqueSlotAssignment> assignments = new ArrayList<>(this.context.state.registrationState.assignments());
    assignments.removeIf(assignment -> assignment.slot() == sourceSlot || assignment.slot() == targetSlot);
    if (target != null) {
      assignments.add(new TechniqueSlotAssignment(
          sourceSlot,
          target.selectTechniqueId(),
          target.canonicalName()
      ));
    }
    if (targetSlot != 0) {
      assignments.add(new TechniqueSlotAssignment(
          targetSlot,
          source.selectTechniqueId(),
          source.canonicalName()
      ));
    }
    this.context.state.registrationState = this.context.state.registrationState.withAssignments(assignments);
    this.context.widgets.refreshRegistrationLists();
  }
}
