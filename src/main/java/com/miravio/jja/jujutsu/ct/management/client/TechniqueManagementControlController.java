/*
 * Applies selection and reassignment actions for the summon control page and keeps the shared
 * screen state and the server in step. Clicks from the input handler arrive as select calls. These
 * update the player, anchor and range-end selections held in the context state, then call
 * completePendingAssignment. Once a player and a summon (or both ends of a range) are chosen, a
 * transaction message is sent and the selection is cleared. Each send updates the local
 * controlState optimistically and stamps the message with a freshly incremented controlSequence.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.management.JjaSummonControlTransactionMessage;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyPlayerEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;
import com.miravio.jja.network.ClientPacketTransport;

import java.util.List;

final class TechniqueManagementControlController {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementControlController(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    /**
     * Returns the resolved display name for the entry under the active curse technique, or the
     * entry's canonical name when the resolver gives a null or empty string.
     */
    String resolveSummonControlEntryDisplayName(SummonControlEntry entry) {
        String displayName = JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(
                this.context.commonLayout.player(),
                this.context.state.commonState.activeCurseTechniqueId(),
                entry.selectTechniqueId(),
                entry.canonicalName())
                .getString();
        return displayName == null || displayName.isEmpty() ? entry.canonicalName() : displayName;
    }

    /**
     * Keeps the order of modeEntries and takes only entries whose assigned mode is exactly the
     * given one.
     */
    List<SummonControlEntry> summonControlEntriesFor(SummonControlMode mode) {
        return this.context.state.controlState.modeEntries().stream()
                .filter(entry -> entry.assignedMode() == mode)
                .toList();
    }

    List<SummonControlAllyPlayerEntry> summonControlAllyPlayerSuggestions() {
        return this.context.state.controlState.playerEntries();
    }

    List<SummonControlAllyEntry> summonControlAllySummonSuggestions() {
        return this.context.state.controlState.entityEntries();
    }

    /**
     * Clicking the already selected player deselects it by storing the empty string, and any other
     * player replaces the selection. The call after it may send an assignment at once if a summon
     * is already chosen.
     */
    void selectControlAllyPlayer(SummonControlAllyPlayerEntry entry) {
        this.context.state.selectedControlAllyPlayerUuid = entry.playerUuid().equals(this.context.state.selectedControlAllyPlayerUuid)
                ? ""
                : entry.playerUuid();
        completePendingAssignment();
    }

    /**
     * With a range already anchored, clicking the anchor again clears the whole selection, and
     * clicking another summon makes it the range end. Otherwise this summon starts a new range
     * with no end yet.
     */
    void selectControlAllyRangeAnchor(SummonControlAllyEntry entry) {
        if (this.context.state.controlRangeSelection && !this.context.state.selectedControlAllyEntityUuid.isEmpty()) {
            if (entry.entityUuid().equals(this.context.state.selectedControlAllyEntityUuid)) {
                clearSelection();
            } else {
                this.context.state.selectedControlRangeEndUuid = entry.entityUuid();
            }
        } else {
            this.context.state.controlRangeSelection = true;
            this.context.state.selectedControlAllyEntityUuid = entry.entityUuid();
            this.context.state.selectedControlRangeEndUuid = "";
        }
        completePendingAssignment();
    }

    /**
     * While a range is anchored, a plain click only moves the range end. Otherwise range mode is
     * left and single selection toggles: clicking the selected summon deselects it, and clicking
     * another selects it.
     */
    void selectControlAllyEntity(SummonControlAllyEntry entry) {
        if (this.context.state.controlRangeSelection && !this.context.state.selectedControlAllyEntityUuid.isEmpty()) {
            this.context.state.selectedControlRangeEndUuid = entry.entityUuid();
        } else {
            this.context.state.controlRangeSelection = false;
            this.context.state.selectedControlRangeEndUuid = "";
            this.context.state.selectedControlAllyEntityUuid = entry.entityUuid()
                    .equals(this.context.state.selectedControlAllyEntityUuid)
                    ? ""
                    : entry.entityUuid();
        }
        completePendingAssignment();
    }

    /**
     * Updates the local mode first so the list redraws at once, then sends a MOVE_MODE message.
     * The sequence is incremented before it is read, so each message carries a value one above the
     * last.
     */
    void sendSummonControlAssignment(SummonControlEntry entry, SummonControlMode targetMode) {
        this.context.state.controlState = this.context.state.controlState.withMode(entry.controlKey(), targetMode.id());
        ClientPacketTransport.send(new JjaSummonControlTransactionMessage(
                this.context.screen.managementContainerId(),
                ++this.context.state.controlSequence,
                JjaSummonControlTransactionMessage.Operation.MOVE_MODE,
                entry.controlKey(),
                targetMode.id(),
                "",
                List.of()));
    }

    /**
     * A null or empty player means removing the assignment: the message uses CLEAR, and the local
     * state stores the empty string in place of null.
     */
    void sendSummonControlAllyAssignment(SummonControlAllyEntry entry, String playerUuid) {
        this.context.state.controlState = this.context.state.controlState.withAssignment(List.of(entry.entityUuid()), playerUuid == null ? "" : playerUuid);
        ClientPacketTransport.send(new JjaSummonControlTransactionMessage(
                this.context.screen.managementContainerId(),
                ++this.context.state.controlSequence,
                playerUuid == null || playerUuid.isEmpty()
                        ? JjaSummonControlTransactionMessage.Operation.CLEAR
                        : JjaSummonControlTransactionMessage.Operation.ASSIGN,
                "",
                0,
                playerUuid,
                List.of(entry.entityUuid())));
    }

    /**
     * Assigns every summon between the two selected ones, both included, in list order. Example:
     * anchor at index 5 and target at index 2 give start 2 and end 5, so subList(2, 6) sends four
     * UUIDs. If either UUID is no longer in the list, nothing is sent and the selection is left as
     * it was.
     */
    void sendSummonControlAllyRangeAssignment(String anchorEntityUuid, String targetEntityUuid, String playerUuid) {
        List<SummonControlAllyEntry> entries = summonControlAllySummonSuggestions();
        int anchorIndex = summonControlAllyEntryIndex(anchorEntityUuid, entries);
        int targetIndex = summonControlAllyEntryIndex(targetEntityUuid, entries);
        if (anchorIndex < 0 || targetIndex < 0) {
            return;
        }
        int start = Math.min(anchorIndex, targetIndex);
        int end = Math.max(anchorIndex, targetIndex);
        List<String> entityUuids = entries.subList(start, end + 1).stream().map(SummonControlAllyEntry::entityUuid).toList();
        ClientPacketTransport.send(new JjaSummonControlTransactionMessage(
                this.context.screen.managementContainerId(),
                ++this.context.state.controlSequence,
                JjaSummonControlTransactionMessage.Operation.ASSIGN_RANGE,
                "",
                0,
                playerUuid,
                entityUuids));
        this.context.state.controlState = this.context.state.controlState.withAssignment(entityUuids, playerUuid);
        clearSelection();
    }

    /**
     * Sends nothing until a player is chosen. In range mode both ends must be set. In single mode
     * the selected summon must still be among the entity entries; if it is missing, the selection
     * stays for a later click.
     */
    void completePendingAssignment() {
        if (this.context.state.selectedControlAllyPlayerUuid.isEmpty()) {
            return;
        }
        if (this.context.state.controlRangeSelection) {
            if (!this.context.state.selectedControlAllyEntityUuid.isEmpty() && !this.context.state.selectedControlRangeEndUuid.isEmpty()) {
                sendSummonControlAllyRangeAssignment(
                        this.context.state.selectedControlAllyEntityUuid,
                        this.context.state.selectedControlRangeEndUuid,
                        this.context.state.selectedControlAllyPlayerUuid);
            }
            return;
        }
        if (this.context.state.selectedControlAllyEntityUuid.isEmpty()) {
            return;
        }
        this.context.state.controlState.entityEntries().stream()
                .filter(entry -> entry.entityUuid().equals(this.context.state.selectedControlAllyEntityUuid))
                .findFirst()
                .ifPresent(entry -> {
                    sendSummonControlAllyAssignment(entry, this.context.state.selectedControlAllyPlayerUuid);
                    clearSelection();
                });
    }

    void clearSelection() {
        this.context.state.selectedControlAllyPlayerUuid = "";
        this.context.state.selectedControlAllyEntityUuid = "";
        this.context.state.selectedControlRangeEndUuid = "";
        this.context.state.controlRangeSelection = false;
    }

    /**
     * Linear search for the first entry with this UUID. A null, empty or absent UUID gives -1,
     * which callers treat as not found.
     */
    int summonControlAllyEntryIndex(String entityUuid, List<SummonControlAllyEntry> entries) {
        if (entityUuid == null || entityUuid.isEmpty()) {
            return -1;
        }
        for (int index = 0; index < entries.size(); index++) {
            if (entityUuid.equals(entries.get(index).entityUuid())) {
                return index;
            }
        }
        return -1;
    }
}
