/*
 * Holds the Control page data: per-control mode entries, known ally players, and ally entities
 * with the player each one is assigned to. The record is immutable: withMode and withAssignment
 * return edited copies rather than changing lists in place. write and read encode the three lists
 * as count-prefixed sequences in one fixed order, and that order is the whole wire format.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyPlayerEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

/** Complete Control-page menu state. */
public record TechniqueManagementControlState(
        List<SummonControlEntry> modeEntries,
        List<SummonControlAllyPlayerEntry> playerEntries,
        List<SummonControlAllyEntry> entityEntries) {
    /**
     * Rejects null lists and stores unmodifiable copies, so the record's equals stays stable when
     * the menu compares states to decide whether to resend.
     */
    public TechniqueManagementControlState {
        modeEntries = List.copyOf(Objects.requireNonNull(modeEntries, "modeEntries"));
        playerEntries = List.copyOf(Objects.requireNonNull(playerEntries, "playerEntries"));
        entityEntries = List.copyOf(Objects.requireNonNull(entityEntries, "entityEntries"));
    }

    /**
     * Rebuilds the mode list, replacing every entry whose control key matches with a copy that has
     * the new mode id. If no key matches, the result equals the current state.
     */
    public TechniqueManagementControlState withMode(String controlKey, int modeId) {
        List<SummonControlEntry> entries = new ArrayList<>(modeEntries.size());
        for (SummonControlEntry entry : modeEntries) {
            // Unmatched entries are reused as they are, because the records are immutable.
            entries.add(entry.controlKey().equals(controlKey)
                ? new SummonControlEntry(
                entry.controlKey(), entry.canonicalName(),
                entry.selectTechniqueId(), modeId)
                : entry);
        }
        return new TechniqueManagementControlState(entries, playerEntries, entityEntries);
    }

    /**
     * Assigns each listed entity to the given player and copies the player's name from
     * playerEntries. Entities that are not listed keep their current assignment.
     */
    public TechniqueManagementControlState withAssignment(
            List<String> entityUuids, String playerUuid) {
        // The set removes duplicate uuids and gives constant-time lookups in the loop below.
        Set<String> targets = new HashSet<>(entityUuids);
        // If playerUuid is not among the known players, the entities still get that uuid but an
        // empty name. For example, an unknown uuid "x" yields entries with assignedPlayerUuid "x"
        // and assignedPlayerName "".
        String playerName = playerEntries.stream()
                .filter(playerEntry -> playerEntry.playerUuid().equals(playerUuid))
                .map(SummonControlAllyPlayerEntry::playerName)
                .findFirst()
                .orElse("");
        List<SummonControlAllyEntry> entries = new ArrayList<>(entityEntries.size());
        for (SummonControlAllyEntry entry : entityEntries) {
            entries.add(targets.contains(entry.entityUuid())
                ? new SummonControlAllyEntry(
                entry.entityUuid(), entry.displayName(),
                playerUuid, playerName)
                : entry);
        }
        return new TechniqueManagementControlState(modeEntries, playerEntries, entries);
    }

    /**
     * Each list is written as its size followed by its entries, in the order modes, players,
     * entities. Within an entry, the fields go in the order that read passes them to the
     * constructor.
     */
    void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(modeEntries.size());
        for (SummonControlEntry entry : modeEntries) {
            buffer.m_130070_(entry.controlKey());
            buffer.m_130070_(entry.canonicalName());
            buffer.m_130130_(entry.selectTechniqueId());
            buffer.m_130130_(entry.assignedModeId());
        }
        buffer.m_130130_(playerEntries.size());
        for (SummonControlAllyPlayerEntry entry : playerEntries) {
            buffer.m_130070_(entry.playerUuid());
            buffer.m_130070_(entry.playerName());
        }
        buffer.m_130130_(entityEntries.size());
        for (SummonControlAllyEntry entry : entityEntries) {
            buffer.m_130070_(entry.entityUuid());
            // The display name is written with a different buffer call from the other string
            // fields, so read must use the matching call, m_130238_, in this position.
            buffer.m_130083_(entry.displayName());
            buffer.m_130070_(entry.assignedPlayerUuid());
            buffer.m_130070_(entry.assignedPlayerName());
        }
    }

    /**
     * Each count read sets how many entries follow. A wrong count shifts every later field,
     * because nothing marks where one entry ends.
     */
    static TechniqueManagementControlState read(FriendlyByteBuf buffer) {
        int modeCount = buffer.m_130242_();
        List<SummonControlEntry> modeEntries = new ArrayList<>(modeCount);
        for (int index = 0; index < modeCount; index++) {
            // Java evaluates constructor arguments from left to right, so these buffer reads
            // consume the fields in the same order that write produced them.
            modeEntries.add(new SummonControlEntry(
                    buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130242_(), buffer.m_130242_()));
        }
        int playerCount = buffer.m_130242_();
        List<SummonControlAllyPlayerEntry> playerEntries = new ArrayList<>(playerCount);
        for (int index = 0; index < playerCount; index++) {
            playerEntries.add(new SummonControlAllyPlayerEntry(
                    buffer.m_130277_(), buffer.m_130277_()));
        }
        int entityCount = buffer.m_130242_();
        List<SummonControlAllyEntry> entityEntries = new ArrayList<>(entityCount);
        for (int index = 0; index < entityCount; index++) {
            entityEntries.add(new SummonControlAllyEntry(
                    buffer.m_130277_(), buffer.m_130238_(),
                    buffer.m_130277_(), buffer.m_130277_()));
        }
        return new TechniqueManagementControlState(
                modeEntries, playerEntries, entityEntries);
    }
}
