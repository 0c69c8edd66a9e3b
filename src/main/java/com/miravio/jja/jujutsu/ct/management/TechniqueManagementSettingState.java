/*
 * Holds the immutable snapshot of a player's technique settings page and moves it across the
 * network. The server fills one record from its services, write serializes it field by field, and
 * read rebuilds an equal record on the other side, so the two methods must keep the same field
 * order. The query methods decide which page sections have anything to show. The with methods
 * return a copy that changes one edited setting and keeps every other field. The constructor
 * copies each list passed in into an unmodifiable list.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Each of the anti-domain and domain-type categories has a base and a branch selection id plus its
 * own availability mask. kenjakuRetainedTechniqueCount is stored apart from the entry list, so it
 * need not equal that list's size.
 */
public record TechniqueManagementSettingState(int visibleCategoriesMask, int antiDomainAvailableMask,
                                              int domainTypeAvailableMask, int antiDomainBaseOptionId,
                                              int antiDomainBranchOptionId, int domainTypeBaseOptionId,
                                              int domainTypeBranchOptionId, boolean naoyaFastFrameGenerationVisible,
                                              boolean naoyaFastFrameGenerationEnabled,
                                              int kenjakuRetainedTechniqueCapacity,
                                              int kenjakuRetainedTechniqueCount,
                                              List<TechniqueSettingKenjakuRetainedEntry> kenjakuRetainedTechniqueEntries,
                                              long domainImbueCapacity, long domainImbueUsed,
                                              int domainImbueMaxModeId, boolean domainImbueLocked,
                                              boolean domainImbueCostIgnored,
                                              List<BarrierPreferencePort.DomainEntry> domainImbueEntries,
                                              List<TechniqueBranchEntry> behaviorEntries) {
    /**
     * Copying every list makes the record immutable even when read passes its own ArrayLists.
     * List.copyOf throws NullPointerException for a null list or a null element, so callers supply
     * List.of() for empty sections.
     */
    public TechniqueManagementSettingState {
        kenjakuRetainedTechniqueEntries = List.copyOf(kenjakuRetainedTechniqueEntries);
        domainImbueEntries = List.copyOf(domainImbueEntries);
        behaviorEntries = List.copyOf(behaviorEntries);
    }

    /**
     * Tests one bit of the mask: with visibleCategoriesMask 5 (binary 101), a category whose
     * mask() is 4 is visible and one whose mask() is 2 is not. A null category is never visible.
     */
    public boolean isVisible(TechniqueSettingCategory category) {
        return category != null && (this.visibleCategoriesMask & category.mask()) != 0;
    }

    /**
     * Counts over every TechniqueSettingCategory constant, so a mask bit that no category carries
     * never adds to the total.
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
     * Only DOMAIN_TYPE reads the domain-type mask; any other category, null included, falls
     * through to the anti-domain mask.
     */
    public int availableMask(TechniqueSettingCategory category) {
        return category == TechniqueSettingCategory.DOMAIN_TYPE ? this.domainTypeAvailableMask : this.antiDomainAvailableMask;
    }

    /**
     * Picks one of four stored ids: DOMAIN_TYPE selects the domain-type pair and any other
     * category the anti-domain pair, then BRANCH selects the branch id and any other slot, null
     * included, the base id.
     */
    public int selectionId(TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        if (category == TechniqueSettingCategory.DOMAIN_TYPE) {
            return slot == TechniqueBranchSlot.BRANCH ? this.domainTypeBranchOptionId : this.domainTypeBaseOptionId;
        }
        return slot == TechniqueBranchSlot.BRANCH ? this.antiDomainBranchOptionId : this.antiDomainBaseOptionId;
    }

    public boolean hasDomainImbueEntries() {
        return !this.domainImbueEntries.isEmpty();
    }

    public boolean hasKenjakuRetainedTechniqueEntries() {
        return !this.kenjakuRetainedTechniqueEntries.isEmpty();
    }

    /**
     * The branch section shows when at least one category bit is visible, or when any behavior
     * entry exists even if every category is hidden.
     */
    public boolean hasBranchSection() {
        return this.visibleCategoryCount() > 0 || !this.behaviorEntries.isEmpty();
    }

    /**
     * The fast-frame visibility flag counts on its own, while the enabled flag, the retained count
     * and the domain capacity figures never make content appear.
     */
    public boolean hasContent() {
        return this.hasBranchSection()
                || this.hasDomainImbueEntries()
                || this.naoyaFastFrameGenerationVisible
                || this.hasKenjakuRetainedTechniqueEntries();
    }

    /**
     * Replaces at most one of the four selection ids, the one whose category and slot both match;
     * a null category or slot yields a copy equal to this record. Example: ANTI_DOMAIN, BRANCH and
     * 3 change only antiDomainBranchOptionId to 3.
     */
    public TechniqueManagementSettingState withSelection(TechniqueSettingCategory category, TechniqueBranchSlot slot,
                                                          int selectionId) {
        return new TechniqueManagementSettingState(
                this.visibleCategoriesMask,
                this.antiDomainAvailableMask,
                this.domainTypeAvailableMask,
                category == TechniqueSettingCategory.ANTI_DOMAIN && slot == TechniqueBranchSlot.BASE
                        ? selectionId
                        : this.antiDomainBaseOptionId,
                category == TechniqueSettingCategory.ANTI_DOMAIN && slot == TechniqueBranchSlot.BRANCH
                        ? selectionId
                        : this.antiDomainBranchOptionId,
                category == TechniqueSettingCategory.DOMAIN_TYPE && slot == TechniqueBranchSlot.BASE
                        ? selectionId
                        : this.domainTypeBaseOptionId,
                category == TechniqueSettingCategory.DOMAIN_TYPE && slot == TechniqueBranchSlot.BRANCH
                        ? selectionId
                        : this.domainTypeBranchOptionId,
                this.naoyaFastFrameGenerationVisible,
                this.naoyaFastFrameGenerationEnabled,
                this.kenjakuRetainedTechniqueCapacity,
                this.kenjakuRetainedTechniqueCount,
                this.kenjakuRetainedTechniqueEntries,
                this.domainImbueCapacity,
                this.domainImbueUsed,
                this.domainImbueMaxModeId,
                this.domainImbueLocked,
                this.domainImbueCostIgnored,
                this.domainImbueEntries,
                this.behaviorEntries
        );
    }

    /**
     * The single-field editors below all go through copy, which keeps the masks and selection ids
     * untouched.
     */
    public TechniqueManagementSettingState withBehaviorEntries(List<TechniqueBranchEntry> entries) {
        return this.copy(this.naoyaFastFrameGenerationEnabled, this.kenjakuRetainedTechniqueCount,
                this.kenjakuRetainedTechniqueEntries, this.domainImbueEntries, entries);
    }

    public TechniqueManagementSettingState withDomainEntries(List<BarrierPreferencePort.DomainEntry> entries) {
        return this.copy(this.naoyaFastFrameGenerationEnabled, this.kenjakuRetainedTechniqueCount,
                this.kenjakuRetainedTechniqueEntries, entries, this.behaviorEntries);
    }

    public TechniqueManagementSettingState withFastFrameEnabled(boolean enabled) {
        return this.copy(enabled, this.kenjakuRetainedTechniqueCount, this.kenjakuRetainedTechniqueEntries,
                this.domainImbueEntries, this.behaviorEntries);
    }

    /**
     * count is stored as given rather than derived from entries, so the caller keeps the two
     * consistent.
     */
    public TechniqueManagementSettingState withRetainedEntries(
            int count,
            List<TechniqueSettingKenjakuRetainedEntry> entries
    ) {
        return this.copy(this.naoyaFastFrameGenerationEnabled, count, entries,
                this.domainImbueEntries, this.behaviorEntries);
    }

    /**
     * Rebuilds through the canonical constructor, so the replacement lists get the same copying
     * and null checks as any new record.
     */
    private TechniqueManagementSettingState copy(boolean fastFrameEnabled,
                                                 int retainedCount,
                                                 List<TechniqueSettingKenjakuRetainedEntry> retainedEntries,
                                                 List<BarrierPreferencePort.DomainEntry> domainEntries,
                                                 List<TechniqueBranchEntry> branchEntries) {
        return new TechniqueManagementSettingState(
                this.visibleCategoriesMask,
                this.antiDomainAvailableMask,
                this.domainTypeAvailableMask,
                this.antiDomainBaseOptionId,
                this.antiDomainBranchOptionId,
                this.domainTypeBaseOptionId,
                this.domainTypeBranchOptionId,
                this.naoyaFastFrameGenerationVisible,
                fastFrameEnabled,
                this.kenjakuRetainedTechniqueCapacity,
                retainedCount,
                retainedEntries,
                this.domainImbueCapacity,
                this.domainImbueUsed,
                this.domainImbueMaxModeId,
                this.domainImbueLocked,
                this.domainImbueCostIgnored,
                domainEntries,
                branchEntries
        );
    }

    /**
     * Writes every field in declaration order, with each list preceded by its size so read knows
     * how many entries follow; any field added here needs a matching read at the same position.
     */
    void write(FriendlyByteBuf buffer) {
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
        // This size, not kenjakuRetainedTechniqueCount, tells read how many retained entries
        // follow; each entry is technique id, source name, source entity type id and retained
        // flag.
        buffer.m_130130_(this.kenjakuRetainedTechniqueEntries.size());
        for (TechniqueSettingKenjakuRetainedEntry entry : this.kenjakuRetainedTechniqueEntries) {
            buffer.m_130130_(entry.curseTechniqueId());
            buffer.m_130083_(entry.sourceName());
            buffer.m_130070_(entry.sourceEntityTypeId());
            buffer.writeBoolean(entry.retained());
        }
        // The two domain figures are longs and use a different buffer call from the int fields,
        // matched on the read side by its own long read.
        buffer.m_130103_(this.domainImbueCapacity);
        buffer.m_130103_(this.domainImbueUsed);
        buffer.m_130130_(this.domainImbueMaxModeId);
        buffer.writeBoolean(this.domainImbueLocked);
        buffer.writeBoolean(this.domainImbueCostIgnored);
        buffer.m_130130_(this.domainImbueEntries.size());
        for (BarrierPreferencePort.DomainEntry entry : this.domainImbueEntries) {
            writeDomainEntry(buffer, entry);
        }
        // Each behavior entry is key, display name, assigned slot id and sort order, the argument
        // order of the TechniqueBranchEntry constructor in read.
        buffer.m_130130_(this.behaviorEntries.size());
        for (TechniqueBranchEntry entry : this.behaviorEntries) {
            buffer.m_130070_(entry.behaviorKey());
            buffer.m_130083_(entry.displayName());
            buffer.m_130130_(entry.assignedSlotId());
            buffer.m_130130_(entry.sortOrder());
        }
    }

    /**
     * Mirrors write step for step, each loop reading its count first and then that many entries.
     */
    static TechniqueManagementSettingState read(FriendlyByteBuf buffer) {
        int visibleCategoriesMask = buffer.m_130242_();
        int antiDomainAvailableMask = buffer.m_130242_();
        int domainTypeAvailableMask = buffer.m_130242_();
        int antiDomainBaseOptionId = buffer.m_130242_();
        int antiDomainBranchOptionId = buffer.m_130242_();
        int domainTypeBaseOptionId = buffer.m_130242_();
        int domainTypeBranchOptionId = buffer.m_130242_();
        boolean naoyaVisible = buffer.readBoolean();
        boolean naoyaEnabled = buffer.readBoolean();
        int retainedCapacity = buffer.m_130242_();
        int retainedCount = buffer.m_130242_();
        int retainedEntryCount = buffer.m_130242_();
        List<TechniqueSettingKenjakuRetainedEntry> retainedEntries = new ArrayList<>(retainedEntryCount);
        for (int i = 0; i < retainedEntryCount; ++i) {
            // Java evaluates constructor arguments left to right, so these buffer reads happen in
            // the listed order and must match the order write used.
            retainedEntries.add(new TechniqueSettingKenjakuRetainedEntry(
                    buffer.m_130242_(),
                    buffer.m_130238_(),
                    buffer.m_130277_(),
                    buffer.readBoolean()));
        }
        long domainCapacity = buffer.m_130258_();
        long domainUsed = buffer.m_130258_();
        int maxModeId = buffer.m_130242_();
        boolean domainLocked = buffer.readBoolean();
        boolean costIgnored = buffer.readBoolean();
        int domainCount = buffer.m_130242_();
        List<BarrierPreferencePort.DomainEntry> domainEntries = new ArrayList<>(domainCount);
        for (int i = 0; i < domainCount; ++i) {
            domainEntries.add(readDomainEntry(buffer));
        }
        int behaviorCount = buffer.m_130242_();
        List<TechniqueBranchEntry> behaviorEntries = new ArrayList<>(behaviorCount);
        for (int i = 0; i < behaviorCount; ++i) {
            behaviorEntries.add(new TechniqueBranchEntry(
                    buffer.m_130277_(),
                    buffer.m_130238_(),
                    buffer.m_130242_(),
                    buffer.m_130242_()));
        }
        return new TechniqueManagementSettingState(visibleCategoriesMask, antiDomainAvailableMask,
                domainTypeAvailableMask, antiDomainBaseOptionId, antiDomainBranchOptionId,
                domainTypeBaseOptionId, domainTypeBranchOptionId, naoyaVisible, naoyaEnabled,
                retainedCapacity, retainedCount, retainedEntries, domainCapacity, domainUsed,
                maxModeId, domainLocked, costIgnored, domainEntries, behaviorEntries);
    }

    /**
     * Writes the topology and assignment keys, three ids, the canonical and display names, three
     * costs and three mode ids, thirteen values per entry.
     */
    private static void writeDomainEntry(FriendlyByteBuf buffer, BarrierPreferencePort.DomainEntry entry) {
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

    /**
     * Reads the thirteen values in writeDomainEntry's order through left-to-right argument
     * evaluation; reordering either method desynchronizes every later field in the buffer.
     */
    private static BarrierPreferencePort.DomainEntry readDomainEntry(FriendlyByteBuf buffer) {
        return new BarrierPreferencePort.DomainEntry(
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
                buffer.m_130242_()
        );
    }
}
