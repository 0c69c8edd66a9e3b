/*
 * Carries a snapshot of the technique-management screen and moves it through a FriendlyByteBuf:
 * write emits every component in a fixed order and read rebuilds the record by consuming the same
 * sequence. Each list goes on the wire as a count followed by that many entries, and a private
 * reader exists for each list type. The two sides share no state beyond the buffer, so any change
 * to a field's position or encoding must be made in write and in the matching read step together.
 * The remaining methods derive screen decisions from the bit masks, option ids and list emptiness.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyPlayerEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Component order here is the positional order read passes to the canonical constructor, so
 * reordering components without updating read silently swaps same-typed values such as the four
 * option ids.
 */
public record TechniqueManagementViewState(
        int activeCurseTechniqueId,
        int visibleCategoriesMask,
        int antiDomainAvailableMask,
        int domainTypeAvailableMask,
        int antiDomainBaseOptionId,
        int antiDomainBranchOptionId,
        int domainTypeBaseOptionId,
        int domainTypeBranchOptionId,
        boolean naoyaFastFrameGenerationVisible,
        boolean naoyaFastFrameGenerationEnabled,
        int kenjakuRetainedTechniqueCapacity,
        int kenjakuRetainedTechniqueCount,
        List<TechniqueSettingKenjakuRetainedEntry> kenjakuRetainedTechniqueEntries,
        long domainImbueCapacity,
        long domainImbueUsed,
        int domainImbueMaxModeId,
        boolean domainImbueLocked,
        List<BarrierPreferencePort.DomainEntry> domainImbueEntries,
        List<TechniqueBranchEntry> behaviorEntries,
        List<SummonControlEntry> summonControlEntries,
        List<SummonControlAllyPlayerEntry> summonAllyPlayerEntries,
        List<SummonControlAllyEntry> summonAllyEntries,
        List<TechniqueSlotCandidate> registrationCandidates
) {
    /**
     * Every list component is required non-null and replaced by List.copyOf, which yields an
     * unmodifiable list and throws NullPointerException on any null element. The accessors
     * therefore never return null lists, and the emptiness checks below can call isEmpty directly.
     */
    public TechniqueManagementViewState {
        behaviorEntries = List.copyOf(Objects.requireNonNull(behaviorEntries, "behaviorEntries"));
        kenjakuRetainedTechniqueEntries = List.copyOf(Objects.requireNonNull(kenjakuRetainedTechniqueEntries, "kenjakuRetainedTechniqueEntries"));
        domainImbueEntries = List.copyOf(Objects.requireNonNull(domainImbueEntries, "domainImbueEntries"));
        summonControlEntries = List.copyOf(Objects.requireNonNull(summonControlEntries, "summonControlEntries"));
        summonAllyPlayerEntries = List.copyOf(Objects.requireNonNull(summonAllyPlayerEntries, "summonAllyPlayerEntries"));
        summonAllyEntries = List.copyOf(Objects.requireNonNull(summonAllyEntries, "summonAllyEntries"));
        registrationCandidates = List.copyOf(Objects.requireNonNull(registrationCandidates, "registrationCandidates"));
    }

    /**
     * Appends the whole state in one pass; read must consume exactly this sequence, or every later
     * field is decoded from the wrong bytes.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(this.activeCurseTechniqueId);
        buffer.m_130130_(this.visibleCategoriesMask);
        buffer.m_130130_(this.antiDomainAvailableMask);
        buffer.m_130130_(this.domainTypeAvailableMask);
        buffer.m_130130_(this.antiDomainBaseOptionId);
        buffer.m_130130_(this.antiDomainBranchOptionId);
        buffer.m_130130_(this.domainTypeBaseOptionId);
        buffer.m_130130_(this.domainTypeBranchOptionId);
        buffer.writeBoolean(this.naoyaFastFrameGenerationVisible);
        buffer.writeBoolean(this.naoyaFastFrameGenerationEnabled);
        buffer.m_130130_(this.kenjakuRetainedTechniqueCapacity);
        buffer.m_130130_(this.kenjakuRetainedTechniqueCount);
        // The entry count is written before the entries themselves, so the reader knows how many
        // entries to expect; an empty list costs only this count.
        buffer.m_130130_(this.kenjakuRetainedTechniqueEntries.size());
        for (TechniqueSettingKenjakuRetainedEntry retainedEntry : this.kenjakuRetainedTechniqueEntries) {
            buffer.m_130130_(retainedEntry.curseTechniqueId());
            buffer.m_130083_(retainedEntry.sourceName());
            buffer.m_130070_(retainedEntry.sourceEntityTypeId());
            buffer.writeBoolean(retainedEntry.retained());
        }
        // The two capacity values are longs and use a different writer from the int fields; read
        // pairs them with m_130258_, the same reader used for the long cost fields of each entry.
        buffer.m_130103_(this.domainImbueCapacity);
        buffer.m_130103_(this.domainImbueUsed);
        buffer.m_130130_(this.domainImbueMaxModeId);
        buffer.writeBoolean(this.domainImbueLocked);
        // Each domain entry contributes thirteen values in this order, matched positionally by the
        // argument list in readDomainImbueEntries.
        buffer.m_130130_(this.domainImbueEntries.size());
        for (BarrierPreferencePort.DomainEntry entry : this.domainImbueEntries) {
            buffer.m_130070_(entry.topologyKey());
            buffer.m_130070_(entry.assignmentKey());
            buffer.m_130130_(entry.curseTechniqueId());
            buffer.m_130130_(entry.selectTechniqueId());
            buffer.m_130130_(entry.skillId());
            buffer.m_130070_(entry.canonicalName());
            buffer.m_130083_(entry.displayName());
            buffer.m_130103_(entry.rawCost());
            buffer.m_130103_(entry.displayCost());
            buffer.m_130103_(entry.activeCapacityCost());
            buffer.m_130130_(entry.configuredModeId());
            buffer.m_130130_(entry.activeModeId());
            buffer.m_130130_(entry.maxModeId());
        }
        // Behavior entries
        buffer.m_130130_(this.behaviorEntries.size());
        for (TechniqueBranchEntry entry : this.behaviorEntries) {
            buffer.m_130070_(entry.behaviorKey());
            buffer.m_130083_(entry.displayName());
            buffer.m_130130_(entry.assignedSlotId());
            buffer.m_130130_(entry.sortOrder());
        }
        // Summon control entries
        buffer.m_130130_(this.summonControlEntries.size());
        for (SummonControlEntry entry : this.summonControlEntries) {
            buffer.m_130070_(entry.controlKey());
            buffer.m_130070_(entry.canonicalName());
            buffer.m_130130_(entry.selectTechniqueId());
            buffer.m_130130_(entry.assignedModeId());
        }
        // Summon ally player entries
        buffer.m_130130_(this.summonAllyPlayerEntries.size());
        for (SummonControlAllyPlayerEntry entry : this.summonAllyPlayerEntries) {
            buffer.m_130070_(entry.playerUuid());
            buffer.m_130070_(entry.playerName());
        }
        // Summon ally entities
        buffer.m_130130_(this.summonAllyEntries.size());
        for (SummonControlAllyEntry entry : this.summonAllyEntries) {
            buffer.m_130070_(entry.entityUuid());
            buffer.m_130083_(entry.displayName());
            buffer.m_130070_(entry.assignedPlayerUuid());
            buffer.m_130070_(entry.assignedPlayerName());
        }
        // Registration candidates
        buffer.m_130130_(this.registrationCandidates.size());
        for (TechniqueSlotCandidate candidate : this.registrationCandidates) {
            // The canonical name is checked before anything of this candidate is written, so a
            // null name fails with a NullPointerException labelled canonicalName instead of
            // leaving a half-written candidate; other string fields in this method have no such
            // explicit check.
            String canonicalName = Objects.requireNonNull(candidate.canonicalName(), "canonicalName");
            buffer.m_130070_(canonicalName);
            buffer.m_130130_(candidate.selectTechniqueId());
            buffer.m_130103_(candidate.displayedCost());
            buffer.m_130130_(candidate.summonCurrentCount());
            buffer.m_130130_(candidate.summonMaxCount());
        }
    }

    /**
     * Consumes the buffer in the order write produced it and assembles the record through the
     * canonical constructor, which then wraps each list as unmodifiable.
     */
    public static TechniqueManagementViewState read(FriendlyByteBuf buffer) {
        int activeCurseTechniqueId = buffer.m_130242_();
        int visibleCategoriesMask = buffer.m_130242_();
        int antiDomainAvailableMask = buffer.m_130242_();
        int domainTypeAvailableMask = buffer.m_130242_();
        int antiDomainBaseOptionId = buffer.m_130242_();
        int antiDomainBranchOptionId = buffer.m_130242_();
        int domainTypeBaseOptionId = buffer.m_130242_();
        int domainTypeBranchOptionId = buffer.m_130242_();
        boolean naoyaFastFrameGenerationVisible = buffer.readBoolean();
        boolean naoyaFastFrameGenerationEnabled = buffer.readBoolean();
        int kenjakuRetainedTechniqueCapacity = buffer.m_130242_();
        int kenjakuRetainedTechniqueCount = buffer.m_130242_();
        // The retained-entry list sits between the retained count and the domain imbue capacity on
        // the wire, so it must be read here and not grouped with the other lists.
        List<TechniqueSettingKenjakuRetainedEntry> kenjakuRetainedTechniqueEntries = readKenjakuRetainedTechniqueEntries(buffer);
        long domainImbueCapacity = buffer.m_130258_();
        long domainImbueUsed = buffer.m_130258_();
        int domainImbueMaxModeId = buffer.m_130242_();
        boolean domainImbueLocked = buffer.readBoolean();
        List<BarrierPreferencePort.DomainEntry> domainImbueEntries = readDomainImbueEntries(buffer);
        // Behavior entries
        List<TechniqueBranchEntry> behaviorEntries = readBehaviorEntries(buffer);
        // Summon control entries
        List<SummonControlEntry> summonControlEntries = readSummonControlEntries(buffer);
        // Player entries precede entity entries here exactly as in write; swapping these two calls
        // would misread both lists because neither block carries a type marker.
        List<SummonControlAllyPlayerEntry> summonAllyPlayerEntries = readSummonAllyPlayerEntries(buffer);
        List<SummonControlAllyEntry> summonAllyEntries = readSummonAllyEntries(buffer);
        // Registration candidates
        List<TechniqueSlotCandidate> registrationCandidates = readRegistrationCandidates(buffer);
        return new TechniqueManagementViewState(
                activeCurseTechniqueId,
                visibleCategoriesMask,
                antiDomainAvailableMask,
                domainTypeAvailableMask,
                antiDomainBaseOptionId,
                antiDomainBranchOptionId,
                domainTypeBaseOptionId,
                domainTypeBranchOptionId,
                naoyaFastFrameGenerationVisible,
                naoyaFastFrameGenerationEnabled,
                kenjakuRetainedTechniqueCapacity,
                kenjakuRetainedTechniqueCount,
                kenjakuRetainedTechniqueEntries,
                domainImbueCapacity,
                domainImbueUsed,
                domainImbueMaxModeId,
                domainImbueLocked,
                domainImbueEntries,
                behaviorEntries,
                summonControlEntries,
                summonAllyPlayerEntries,
                summonAllyEntries,
                registrationCandidates);
    }

    /**
     * Builds each entry with reads inside the constructor argument list; Java evaluates arguments
     * left to right, which is what keeps the id, source name, entity type id and retained flag
     * aligned with write.
     */
    private static List<TechniqueSettingKenjakuRetainedEntry> readKenjakuRetainedTechniqueEntries(FriendlyByteBuf buffer) {
        int retainedEntryCount = buffer.m_130242_();
        // The list is presized from the decoded count; a negative count makes the ArrayList
        // constructor throw IllegalArgumentException, and a count of zero yields an empty list.
        List<TechniqueSettingKenjakuRetainedEntry> retainedEntries = new ArrayList<>(retainedEntryCount);
        for (int i = 0; i < retainedEntryCount; ++i) {
            retainedEntries.add(new TechniqueSettingKenjakuRetainedEntry(
                    buffer.m_130242_(),
                    buffer.m_130238_(),
                    buffer.m_130277_(),
                    buffer.readBoolean()));
        }
        return retainedEntries;
    }

    /**
     * Relies on left-to-right argument evaluation for all thirteen values, so the argument order
     * must stay identical to the write loop: two strings, three ints, a string, a display name,
     * three longs, three ints.
     */
    private static List<BarrierPreferencePort.DomainEntry> readDomainImbueEntries(FriendlyByteBuf buffer) {
        int entryCount = buffer.m_130242_();
        List<BarrierPreferencePort.DomainEntry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; ++i) {
            entries.add(new BarrierPreferencePort.DomainEntry(
                    buffer.m_130277_(),
                    buffer.m_130277_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130277_(),
                    buffer.m_130238_(),
                    buffer.m_130258_(),
                    buffer.m_130258_(),
                    buffer.m_130258_(),
                    buffer.m_130242_(),
                    buffer.m_130242_(),
                    buffer.m_130242_()));
        }
        return entries;
    }

    /**
     * Reads count then key, display name and two ints per entry, mirroring the behavior block of
     * write.
     */
    private static List<TechniqueBranchEntry> readBehaviorEntries(FriendlyByteBuf buffer) {
        int behaviorEntryCount = buffer.m_130242_();
        List<TechniqueBranchEntry> behaviorEntries = new ArrayList<>(behaviorEntryCount);
        for (int i = 0; i < behaviorEntryCount; ++i) {
            behaviorEntries.add(new TechniqueBranchEntry(
                    buffer.m_130277_(),
                    buffer.m_130238_(),
                    buffer.m_130242_(),
                    buffer.m_130242_()));
        }
        return behaviorEntries;
    }

    /**
     * Each summon control entry is two strings and two ints, in the order controlKey,
     * canonicalName, selectTechniqueId, assignedModeId.
     */
    private static List<SummonControlEntry> readSummonControlEntries(FriendlyByteBuf buffer) {
        int summonControlEntryCount = buffer.m_130242_();
        List<SummonControlEntry> summonControlEntries = new ArrayList<>(summonControlEntryCount);
        for (int i = 0; i < summonControlEntryCount; ++i) {
            summonControlEntries.add(new SummonControlEntry(
                    buffer.m_130277_(),
                    buffer.m_130277_(),
                    buffer.m_130242_(),
                    buffer.m_130242_()));
        }
        return summonControlEntries;
    }

    /**
     * Each ally player entry is just two strings, uuid then name, as write emits them.
     */
    private static List<SummonControlAllyPlayerEntry> readSummonAllyPlayerEntries(FriendlyByteBuf buffer) {
        int playerEntryCount = buffer.m_130242_();
        List<SummonControlAllyPlayerEntry> playerEntries = new ArrayList<>(playerEntryCount);
        for (int i = 0; i < playerEntryCount; ++i) {
            playerEntries.add(new SummonControlAllyPlayerEntry(
                    buffer.m_130277_(),
                    buffer.m_130277_()));
        }
        return playerEntries;
    }

    /**
     * Each ally entity entry reads a uuid, a display name, then the assigned player's uuid and
     * name.
     */
    private static List<SummonControlAllyEntry> readSummonAllyEntries(FriendlyByteBuf buffer) {
        int allyEntryCount = buffer.m_130242_();
        List<SummonControlAllyEntry> allyEntries = new ArrayList<>(allyEntryCount);
        for (int i = 0; i < allyEntryCount; ++i) {
            allyEntries.add(new SummonControlAllyEntry(
                    buffer.m_130277_(),
                    buffer.m_130238_(),
                    buffer.m_130277_(),
                    buffer.m_130277_()));
        }
        return allyEntries;
    }

    /**
     * Reads each candidate field into a named local before constructing, which fixes the read
     * order explicitly rather than through argument evaluation order.
     */
    private static List<TechniqueSlotCandidate> readRegistrationCandidates(FriendlyByteBuf buffer) {
        int registrationCandidateCount = buffer.m_130242_();
        List<TechniqueSlotCandidate> registrationCandidates = new ArrayList<>(registrationCandidateCount);
        for (int i = 0; i < registrationCandidateCount; ++i) {
            String canonicalName = buffer.m_130277_();
            int selectTechniqueId = buffer.m_130242_();
            long displayedCost = buffer.m_130258_();
            int summonCurrentCount = buffer.m_130242_();
            int summonMaxCount = buffer.m_130242_();
            registrationCandidates.add(new TechniqueSlotCandidate(
                    canonicalName, selectTechniqueId, displayedCost,
                    summonCurrentCount, summonMaxCount));
        }
        return registrationCandidates;
    }

    /**
     * A null category is never visible. Otherwise it tests the category's bits against
     * visibleCategoriesMask; for example, with a mask of 5 and a category mask of 4, 5 & 4 = 4,
     * which is non-zero, so the category is visible.
     */
    public boolean isVisible(TechniqueSettingCategory category) {
        return category != null && (this.visibleCategoriesMask & category.mask()) != 0;
    }

    /**
     * Counts every enum constant that passes isVisible, so the result ranges from zero to the
     * number of TechniqueSettingCategory values.
     */
    public int visibleCategoryCount() {
        int count = 0;
        for (TechniqueSettingCategory category : TechniqueSettingCategory.values()) {
            if (this.isVisible(category)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns the earliest visible category in enum declaration order; when none is visible it
     * still returns ANTI_DOMAIN, so callers that must tell "nothing visible" apart should check
     * visibleCategoryCount first.
     */
    public TechniqueSettingCategory firstVisibleCategory() {
        for (TechniqueSettingCategory category : TechniqueSettingCategory.values()) {
            if (this.isVisible(category)) {
                return category;
            }
        }
        return TechniqueSettingCategory.ANTI_DOMAIN;
    }

    /**
     * Only DOMAIN_TYPE selects the domain-type mask; every other category, including null, falls
     * back to the anti-domain mask.
     */
    public int availableMask(TechniqueSettingCategory category) {
        return category == TechniqueSettingCategory.DOMAIN_TYPE
                ? this.domainTypeAvailableMask
                : this.antiDomainAvailableMask;
    }

    /**
     * Chooses the category first, then the slot: only BRANCH picks the branch id, and any other
     * slot, including null, picks the base id. For example, DOMAIN_TYPE with BRANCH returns
     * domainTypeBranchOptionId.
     */
    public int selectionId(TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        if (category == TechniqueSettingCategory.DOMAIN_TYPE) {
            return slot == TechniqueBranchSlot.BRANCH ? this.domainTypeBranchOptionId : this.domainTypeBaseOptionId;
        }
        return slot == TechniqueBranchSlot.BRANCH ? this.antiDomainBranchOptionId : this.antiDomainBaseOptionId;
    }

    /**
     * True when either summon control entries or ally entities exist; ally player entries alone do
     * not count.
     */
    public boolean hasSummonControlEntries() {
        return !this.summonControlEntries.isEmpty() || !this.summonAllyEntries.isEmpty();
    }

    public boolean hasKenjakuRetainedTechniqueEntries() {
        return !this.kenjakuRetainedTechniqueEntries.isEmpty();
    }

    public boolean hasDomainImbueEntries() {
        return !this.domainImbueEntries.isEmpty();
    }

    /**
     * The branch section is needed when at least one category is visible or any behavior entry
     * exists, even with every category mask bit clear.
     */
    public boolean hasSetupBranchSection() {
        return this.visibleCategoryCount() > 0 || !this.behaviorEntries.isEmpty();
    }

    /**
     * Combines the branch section, domain imbue entries, the fast-frame-generation visibility flag
     * and retained entries; the enabled flag is not consulted, so a visible but disabled option
     * still counts as content.
     */
    public boolean hasSetupContent() {
        return this.hasSetupBranchSection()
                || this.hasDomainImbueEntries()
                || this.naoyaFastFrameGenerationVisible
                || this.hasKenjakuRetainedTechniqueEntries();
    }
}
