/*
 * Works out the setting state that follows a single user action: cycling an option, moving a
 * behaviour to a branch, cycling a domain mode, or toggling a retained technique. Each method
 * builds the changed list or id and passes it to one of the state's with methods. Where an action
 * cannot apply, the input state itself is returned.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchEntry;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementSettingState;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

import java.util.ArrayList;
import java.util.List;

final class TechniqueManagementSettingPrediction {
    private TechniqueManagementSettingPrediction() {}
    static TechniqueManagementSettingState cycleOption(TechniqueManagementSettingState state, TechniqueSettingCategory category, TechniqueBranchSlot branch) {
        int current = state.selectionId(category, branch);
        int available = state.availableMask(category);
        // Walk forward through the 32 option ids, wrapping, to the next one set in the mask
        for (int delta = 1; delta <= 32; delta++) {
            // Addition binds tighter than &, so the id wraps within 0 to 31. For example, from 30
            // with bits 2 and 30 set, ids 31, 0 and 1 are skipped and 2 is chosen. At delta 32 the
            // current id itself is tested, so it is kept when it is the only set bit.
            int candidate = current + delta & 31;
            if ((available & 1 << candidate) != 0) return state.withSelection(category, branch, candidate);
        }
        // Reached only when the mask has no bits set.
        return state;
    }
    static TechniqueManagementSettingState moveBranch(TechniqueManagementSettingState state, String behaviorKey, TechniqueBranchSlot branch) {
        List<TechniqueBranchEntry> entries = new ArrayList<>(state.behaviorEntries().size());
        // Every entry with the key gets the new branch id, while list order and sort order are
        // kept. If no entry matches, an equal copy is passed on.
        for (TechniqueBranchEntry entry : state.behaviorEntries()) entries.add(entry.behaviorKey().equals(behaviorKey) ? new TechniqueBranchEntry(entry.behaviorKey(), entry.displayName(), branch.id(), entry.sortOrder()) : entry);
        return state.withBehaviorEntries(entries);
    }
    static TechniqueManagementSettingState cycleDomain(TechniqueManagementSettingState state, BarrierPreferencePort.DomainEntry entry, boolean backward) {
        if (entry == null || state.domainImbueLocked()) return state;
        // The entry's cap is limited by the state's cap, and max(1, ...) keeps at least one mode
        // so the modulo never divides by zero.
        int max = Math.min(entry.maxModeId(), state.domainImbueMaxModeId());
        int modes = Math.max(1, max + 1);
        // Adding modes - 1 steps back by one without a negative result. With max 2 there are 3
        // modes, so backward from 0 gives 2 and forward from 2 gives 0.
        int next = (entry.configuredModeId() + (backward ? modes - 1 : 1)) % modes;
        List<BarrierPreferencePort.DomainEntry> entries = new ArrayList<>(state.domainImbueEntries().size());
        // An entry matches only on both topology and assignment key. The new mode fills both mode
        // arguments, and the entry's own maxModeId is kept.
        for (BarrierPreferencePort.DomainEntry candidate : state.domainImbueEntries()) entries.add(candidate.topologyKey().equals(entry.topologyKey()) && candidate.assignmentKey().equals(entry.assignmentKey()) ? new BarrierPreferencePort.DomainEntry(candidate.topologyKey(), candidate.assignmentKey(), candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.skillId(), candidate.canonicalName(), candidate.displayName(), candidate.rawCost(), candidate.displayCost(), candidate.activeCapacityCost(), next, next, candidate.maxModeId()) : candidate);
        return state.withDomainEntries(entries);
    }
    static TechniqueManagementSettingState toggleRetained(TechniqueManagementSettingState state, int curseTechniqueId) {
        List<TechniqueSettingKenjakuRetainedEntry> entries = new ArrayList<>(state.kenjakuRetainedTechniqueEntries());
        // The count is carried over from the state and adjusted, not recounted from the entries.
        int selectedCount = state.kenjakuRetainedTechniqueCount();
        for (int index = 0; index < entries.size(); index++) {
            TechniqueSettingKenjakuRetainedEntry entry = entries.get(index);
            if (entry.curseTechniqueId() != curseTechniqueId) continue;
            // Adding past capacity is refused by returning the original state, while removing is
            // always allowed.
            if (!entry.retained() && selectedCount >= state.kenjakuRetainedTechniqueCapacity()) return state;
            boolean retained = !entry.retained();
            entries.set(index, new TechniqueSettingKenjakuRetainedEntry(entry.curseTechniqueId(), entry.sourceName(), entry.sourceEntityTypeId(), retained));
            selectedCount += retained ? 1 : -1;
            break;
        }
        // If no entry has the id, the count is unchanged and the copied list is still passed on.
        return state.withRetainedEntries(selectedCount, entries);
    }
}
