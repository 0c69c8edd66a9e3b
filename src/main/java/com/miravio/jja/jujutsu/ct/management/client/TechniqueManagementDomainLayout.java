/*
 * Computes positions on the setup page for the domain imbue list and for the bottom section
 * holding the extra toggle and the Kenjaku retained technique rows, reading visibility and entries
 * from the shared setting state. The positions chain downward: the imbue section starts below the
 * branch area given by setupLayout, and the bottom section starts 6 pixels below the imbue
 * section, or below the branch area when there are no imbue entries. When both CLOSED and
 * BARRIERLESS entries exist and a branch slot's domain type selects each topology, the imbue list
 * splits into two columns placed at those slots' table columns. Nothing is cached; every call
 * recomputes from the current state.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

final class TechniqueManagementDomainLayout {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementDomainLayout(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    boolean setupExtraToggleVisible() {
        return this.context.state.settingState.naoyaFastFrameGenerationVisible();
    }

    boolean setupBottomControlsVisible() {
        return this.setupExtraToggleVisible() || this.context.state.settingState.hasKenjakuRetainedTechniqueEntries();
    }

    boolean setupDomainImbueVisible() {
        return this.context.state.settingState.hasDomainImbueEntries();
    }

    boolean setupDomainImbueSplitVisible() {
        // Splitting needs the domain type visible, entries for both topologies and a slot
        // selecting each of them; missing any one falls back to a single centred list.
        return this.setupDomainImbueVisible()
                && this.context.state.settingState.isVisible(TechniqueSettingCategory.DOMAIN_TYPE)
                && this.hasDomainImbueEntriesFor(BarrierPreferencePort.Topology.CLOSED)
                && this.hasDomainImbueEntriesFor(BarrierPreferencePort.Topology.BARRIERLESS)
                && this.domainImbueSlotForTopology(BarrierPreferencePort.Topology.CLOSED) != null
                && this.domainImbueSlotForTopology(BarrierPreferencePort.Topology.BARRIERLESS) != null;
    }

    boolean hasDomainImbueEntriesFor(BarrierPreferencePort.Topology topology) {
        return this.domainImbueEntryCount(topology) > 0;
    }

    int domainImbueEntryCount(BarrierPreferencePort.Topology topology) {
        return (int)this.context.state.settingState.domainImbueEntries().stream().filter(entry -> entry.topology() == topology).count();
    }

    long domainImbueUsed(BarrierPreferencePort.Topology topology) {
        return this.context.state.settingState.domainImbueEntries().stream().filter(entry -> entry.topology() == topology).mapToLong(BarrierPreferencePort.DomainEntry::activeCapacityCost).sum();
    }

    int domainImbueEntryVisualIndex(int entryIndex) {
        // Outside split mode, the visual index is the entry index, with negatives clamped to 0. In
        // split mode, entryIndex must be a valid index because it is looked up directly.
        if (!this.setupDomainImbueSplitVisible()) {
            return Math.max(entryIndex, 0);
        }
        BarrierPreferencePort.Topology topology = this.context.state.settingState.domainImbueEntries().get(entryIndex).topology();
        int visualIndex = 0;
        // Counts earlier entries of the same topology. Entries [CLOSED, BARRIERLESS, CLOSED] get
        // visual indices 0, 0 and 1.
        for (int index = 0; index < entryIndex; ++index) {
            if (this.context.state.settingState.domainImbueEntries().get(index).topology() != topology) continue;
            ++visualIndex;
        }
        return visualIndex;
    }

    BarrierPreferencePort.Topology domainImbueTopologyForSlot(TechniqueBranchSlot slot) {
        // A null slot or a hidden domain type gives DEFAULT.
        if (slot == null || !this.context.state.settingState.isVisible(TechniqueSettingCategory.DOMAIN_TYPE)) {
            return BarrierPreferencePort.Topology.DEFAULT;
        }
        int domainId = this.context.state.settingState.selectionId(TechniqueSettingCategory.DOMAIN_TYPE, slot);
        return BarrierPreferencePort.Topology.fromDomainType(BarrierPreferencePort.DomainType.fromId(domainId));
    }

    TechniqueBranchSlot domainImbueSlotForTopology(BarrierPreferencePort.Topology topology) {
        // Null or non-specific topologies have no slot. Otherwise the result is the first slot in
        // TechniqueBranchSlot order whose selected domain type maps to the topology.
        if (topology == null || !topology.isSpecific()) {
            return null;
        }
        for (TechniqueBranchSlot slot : TechniqueBranchSlot.values()) {
            if (this.domainImbueTopologyForSlot(slot) != topology) continue;
            return slot;
        }
        return null;
    }

    int setupDomainImbueSectionTop(int cardTop) {
        // Adds a 6-pixel gap only when the branch area is shown.
        return this.context.setupLayout.setupAfterBranchY(cardTop) + (this.context.setupLayout.setupBranchVisible() ? 6 : 0);
    }

    int setupDomainImbueSectionBottom(int cardTop) {
        return this.setupDomainImbueListStartY(cardTop) + this.setupDomainImbueListHeight();
    }

    int setupDomainImbueHeaderY(int cardTop) {
        return this.setupDomainImbueSectionTop(cardTop);
    }

    int setupDomainImbueListStartY(int cardTop) {
        // Leaves an 18-pixel header and a 6-pixel gap above the first row.
        return this.setupDomainImbueHeaderY(cardTop) + 18 + 6;
    }

    int setupDomainImbueButtonY(int cardTop, int index) {
        return this.setupDomainImbueListStartY(cardTop) + this.domainImbueEntryVisualIndex(index) * 19;
    }

    int setupDomainImbueListHeight() {
        // In split mode the taller column sets the height: 3 CLOSED and 1 BARRIERLESS entries give
        // 3 rows, or 57 pixels.
        int rows = this.setupDomainImbueSplitVisible()
                ? Math.max(this.domainImbueEntryCount(BarrierPreferencePort.Topology.CLOSED), this.domainImbueEntryCount(BarrierPreferencePort.Topology.BARRIERLESS))
                : this.context.state.settingState.domainImbueEntries().size();
        return rows * 19;
    }

    int setupDomainImbueButtonX(int cardLeft, BarrierPreferencePort.DomainEntry entry) {
        if (this.setupDomainImbueSplitVisible() && entry != null) {
            TechniqueBranchSlot slot = this.domainImbueSlotForTopology(entry.topology());
            if (slot != null) {
                return this.context.setupLayout.setupTableColumnX(cardLeft, slot);
            }
        }
        int width = this.setupDomainImbueButtonWidth(entry);
        int left = TechniqueManagementPageLayout.contentLeft(cardLeft);
        int right = TechniqueManagementPageLayout.rowsRight(cardLeft, this.context.commonLayout.cardWidth());
        // Centres the button between content left and rows right: left 20, right 220 and width 100
        // give 20 + 50 = 70.
        return left + (right - left - width) / 2;
    }

    int setupDomainImbueButtonWidth(BarrierPreferencePort.DomainEntry entry) {
        return this.context.setupLayout.setupTableButtonWidth();
    }

    int setupBottomSectionHeight() {
        // Adds 42 for the toggle, a 6-pixel gap when both parts show, and 24 plus 19 per retained
        // row. A toggle with two retained rows gives 42 + 6 + 24 + 38 = 110.
        int height = 0;
        if (this.setupExtraToggleVisible()) {
            height += 42;
        }
        if (this.context.state.settingState.hasKenjakuRetainedTechniqueEntries()) {
            if (height > 0) {
                height += 6;
            }
            height += 24 + this.context.state.settingState.kenjakuRetainedTechniqueEntries().size() * 19;
        }
        return height;
    }

    int setupBottomControlSectionTop(int cardTop) {
        return this.setupExtraToggleListStartY(cardTop);
    }

    int setupExtraToggleListStartY(int cardTop) {
        int previousBottom = this.context.setupLayout.setupAfterBranchY(cardTop);
        if (this.setupDomainImbueVisible()) {
            previousBottom = this.setupDomainImbueSectionBottom(cardTop);
        }
        return previousBottom + 6;
    }

    int setupExtraToggleButtonY(int cardTop, int rowIndex) {
        int sectionTop = this.setupExtraToggleListStartY(cardTop);
        // Row index 19 gets the single toggle position just under the section header; any other
        // index is placed as a retained row.
        if (rowIndex == 19) {
            return sectionTop + 18 + 6;
        }
        int retainedTop = sectionTop;
        if (this.setupExtraToggleVisible()) {
            // Retained rows move down 48 when the toggle shows. With sectionTop 200, row 1 lands
            // at 200 + 48 + 24 + 19 = 291.
            retainedTop += 48;
        }
        return retainedTop + 18 + 6 + rowIndex * 19;
    }

    int setupExtraToggleRowIndex(int curseTechniqueId) {
        // Identity mapping, so an id of 19 selects the toggle position in setupExtraToggleButtonY.
        return curseTechniqueId;
    }

    int setupExtraToggleCount() {
        return this.setupExtraToggleVisible() ? 1 : 0;
    }

    int setupKenjakuRetainedHeaderY(int cardTop) {
        int top = this.setupExtraToggleListStartY(cardTop);
        // The 36 + 12 offset equals the 48 used for retained rows in setupExtraToggleButtonY, so
        // the header stays above its rows.
        return this.setupExtraToggleVisible() ? top + 36 + 12 : top;
    }
}
