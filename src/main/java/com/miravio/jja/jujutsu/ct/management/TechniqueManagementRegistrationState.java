/*
 * Holds the Registration page data: the techniques that can be put in slots, and the slot
 * assignments currently in place. Both lists are copied into immutable lists. The record writes
 * them to a buffer and reads them back, each list as a count followed by entries whose fields go
 * in one fixed order.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

/** Complete Registration-page menu state. */
public record TechniqueManagementRegistrationState(
        List<TechniqueSlotCandidate> candidates,
        List<TechniqueSlotAssignment> assignments) {
    /**
     * Null lists are rejected, and the copies keep equals-based change detection reliable.
     */
    public TechniqueManagementRegistrationState {
        candidates = List.copyOf(Objects.requireNonNull(candidates, "candidates"));
        assignments = List.copyOf(Objects.requireNonNull(assignments, "assignments"));
    }

    /**
     * Linear search by slot number. Returns the first match if slots are repeated, and null if the
     * slot has no assignment.
     */
    public TechniqueSlotAssignment assignment(int slot) {
        return assignments.stream()
                .filter(assignment -> assignment.slot() == slot)
                .findFirst()
                .orElse(null);
    }

    /**
     * Keeps the candidates and replaces only the assignments, which are copied again by the
     * constructor.
     */
    public TechniqueManagementRegistrationState withAssignments(
            List<TechniqueSlotAssignment> newAssignments) {
        return new TechniqueManagementRegistrationState(candidates, newAssignments);
    }

    void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(candidates.size());
        for (TechniqueSlotCandidate candidate : candidates) {
            // A null candidate name makes write throw a NullPointerException named canonicalName,
            // with part of the entry already written.
            buffer.m_130070_(Objects.requireNonNull(
                    candidate.canonicalName(), "canonicalName"));
            buffer.m_130130_(candidate.selectTechniqueId());
            // The displayed cost uses its own buffer call, which read matches with m_130258_ in
            // the same position.
            buffer.m_130103_(candidate.displayedCost());
            buffer.m_130130_(candidate.summonCurrentCount());
            buffer.m_130130_(candidate.summonMaxCount());
        }
        buffer.m_130130_(assignments.size());
        for (TechniqueSlotAssignment assignment : assignments) {
            buffer.m_130130_(assignment.slot());
            buffer.m_130130_(assignment.selectTechniqueId());
            buffer.m_130070_(assignment.canonicalName());
        }
    }

    /**
     * Each count decides how many entries follow, so both loops must mirror write exactly.
     */
    static TechniqueManagementRegistrationState read(FriendlyByteBuf buffer) {
        int candidateCount = buffer.m_130242_();
        List<TechniqueSlotCandidate> candidates = new ArrayList<>(candidateCount);
        for (int index = 0; index < candidateCount; index++) {
            // Arguments are evaluated from left to right, which keeps these reads in write's
            // order: name, id, cost, current count, max count.
            candidates.add(new TechniqueSlotCandidate(
                    buffer.m_130277_(),
                    buffer.m_130242_(),
                    buffer.m_130258_(),
                    buffer.m_130242_(),
                    buffer.m_130242_()));
        }
        int assignmentCount = buffer.m_130242_();
        List<TechniqueSlotAssignment> assignments = new ArrayList<>(assignmentCount);
        for (int index = 0; index < assignmentCount; index++) {
            // Slot, technique id and name are read in the same order that write puts them on the
            // wire.
            assignments.add(new TechniqueSlotAssignment(
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130277_()));
        }
        return new TechniqueManagementRegistrationState(candidates, assignments);
    }
}
