/*
 * Builds and maintains the client widgets of a technique management screen, writing every button,
 * list and heading into the shared context's state so other classes using the same context see the
 * current widgets. A full rebuild clears everything, lays out the tab row, builds only the active
 * tab's widgets (registration lists, setup table or control headings) and then sets all labels.
 * The setup tab is kept incrementally: its buttons live in a string-keyed map, are created only
 * when a key is missing, and are removed when a build pass no longer requests that key. Positions
 * are applied afterwards against the setup scroll offset, with section headings that stick at the
 * viewport top until the next section reaches them.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthClientSync;
import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;
import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class TechniqueManagementScreenWidgets {
	/**
	 * Only route to the screen, state, layouts, controllers and input handlers; widget references
	 * are stored in context.state, not in this class.
	 */
	private final TechniqueManagementScreenContext context;

	TechniqueManagementScreenWidgets(TechniqueManagementScreenContext context) {
		this.context = context;
	}

	/**
	 * Full rebuild that also resets the registration pointer and slot-click state; setActiveTab
	 * uses this form after switching tabs.
	 */
	void rebuildTechniqueManagementWidgets() {
		this.rebuildTechniqueManagementWidgets(false);
	}

	/**
	 * With preserveRegistrationInteractionState true, the registration pointer and slot-click
	 * state survive the rebuild; reconcileBodyHealthButton passes true so an in-progress
	 * registration interaction is kept when only the body health button changes.
	 */
	void rebuildTechniqueManagementWidgets(boolean preserveRegistrationInteractionState) {
		this.context.screen.clearManagementWidgets();
		// Each reference is nulled right after the screen drops its widgets, so the null checks in
		// refreshButtonLabels, refreshRegistrationLists and reconcileBodyHealthButton treat a
		// tab's widgets as absent until that tab builds them again.
		this.context.state.registrationSlotList = null;
		this.context.state.registrationCandidateList = null;
		this.context.state.registrationSlotHeading = null;
		this.context.state.registrationCandidateHeading = null;
		// Clearing the map forces buildSetupWidgets to create every setup button anew; otherwise
		// computeIfAbsent would hand back buttons already removed from the screen.
		this.context.state.setupWidgets.clear();
		this.context.state.bodyHealthButton = null;
		this.context.state.registrationTabButton = null;
		this.context.state.setupTabButton = null;
		this.context.state.summonControlTabButton = null;
		if (!preserveRegistrationInteractionState) {
			this.context.registrationInput.clearPointer();
			this.context.registrationInput.clearRegistrationSlotClickState();
		}
		// Scroll-drag state is cleared on every rebuild, whatever the flag says.
		this.context.input.clearActiveScrollDragState();

		final var left = this.context.commonLayout.cardLeft();
		final var top = this.context.commonLayout.cardTop();
		final var tabCount = this.context.commonLayout.visibleTabCount();
		final var tabW = this.context.commonLayout.tabButtonWidth(tabCount);
		// The 0 factor is a zero-pixel gap between tabs, so three tabs 60 wide give a group 180
		// wide that tabGroupX then positions.
		final var tabGroupW = tabW * tabCount + 0 * (tabCount - 1);
		final var firstTabX = this.context.commonLayout.tabGroupX(tabGroupW);
		final var tabY = TechniqueManagementScreenLayout.tabButtonY(top);
		var tabX = firstTabX;
		// The 20 by 20 body health button is placed relative to firstTabX and exists only while
		// BodyHealthClientSync reports it enabled for the player.
		if (this.bodyHealthAvailable()) {
			// Tab buttons start with the label from Component.m_237119_; refreshButtonLabels at
			// the end of the rebuild gives them their text.
			this.context.state.bodyHealthButton = this.context.screen.addManagementWidget(Button
					.m_253074_(Component.m_237119_(), button -> this.context.controller.openPartHealthScreen())
					.m_252987_(TechniqueManagementScreenLayout.bodyHealthButtonX(firstTabX), tabY, 20, 20).m_253136_());
		}
		// The registration tab is always present and takes the first slot at firstTabX.
		this.context.state.registrationTabButton = this.context.screen.addManagementWidget(Button
				.m_253074_(Component.m_237119_(), button -> this.setActiveTab(TechniqueManagementMenuTab.REGISTRATION))
				.m_252987_(tabX, tabY, tabW, 20).m_253136_());
		// tabX advances one tab width so an optional tab that follows sits directly beside this
		// one; the order is always registration, setup, control.
		tabX += tabW + 0;
		if (this.context.controller.hasSetupTab()) {
			this.context.state.setupTabButton = this.context.screen.addManagementWidget(Button
					.m_253074_(Component.m_237119_(), button -> this.setActiveTab(TechniqueManagementMenuTab.SETUP))
					.m_252987_(tabX, tabY, tabW, 20).m_253136_());
			tabX += tabW + 0;
		}
		// The control tab comes last, so tabX is not advanced after it.
		if (this.context.controller.hasControlTab()) {
			this.context.state.summonControlTabButton = this.context.screen.addManagementWidget(Button
					.m_253074_(Component.m_237119_(),
							button -> this.setActiveTab(TechniqueManagementMenuTab.SHIKIGAMI_CONTROL))
					.m_252987_(tabX, tabY, tabW, 20).m_253136_());
		}

		// Any active tab other than registration or setup falls through to the control widgets.
		if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
			this.buildRegistrationWidgets(left, top);
		} else if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP) {
			this.buildSetupWidgets(left, top);
		} else {
			this.buildControlWidgets();
		}
		// Labels are set only after every widget of this pass exists, since each refresh step
		// skips null or missing buttons.
		this.refreshButtonLabels();
	}

	/**
	 * Rebuilds only when availability and the button's presence disagree. The two lists' m_93517_
	 * values are first saved into registrationSlotScroll and registrationCandidateScroll, so
	 * buildRegistrationWidgets can reapply them with m_93410_ after the lists are recreated.
	 */
	void reconcileBodyHealthButton() {
		if (this.bodyHealthAvailable() != (this.context.state.bodyHealthButton != null)) {
			if (this.context.state.registrationSlotList != null) {
				this.context.state.registrationSlotScroll = this.context.state.registrationSlotList.m_93517_();
			}
			if (this.context.state.registrationCandidateList != null) {
				this.context.state.registrationCandidateScroll = this.context.state.registrationCandidateList.m_93517_();
			}
			this.rebuildTechniqueManagementWidgets(true);
		}
	}

	private boolean bodyHealthAvailable() {
		return BodyHealthClientSync.isEnabled(this.context.commonLayout.player());
	}

	/**
	 * The left and top arguments go unused here; every position comes from registrationLayout. The
	 * two headings are 18-high buttons with empty press handlers and f_93623_ set false, and
	 * refreshRegistrationHeadingLabels supplies their titles.
	 */
	void buildRegistrationWidgets(int left, int top) {
		this.context.state.registrationSlotHeading = this.context.screen
				.addManagementWidget(Button.m_253074_(Component.m_237119_(), button -> {
				}).m_252987_(this.context.registrationLayout.slotListX(), this.context.registrationLayout.headingY(),
						this.context.registrationLayout.columnWidth(), 18)
				.m_253136_());
		this.context.state.registrationSlotHeading.f_93623_ = false;
		this.context.state.registrationCandidateHeading = this.context.screen
				.addManagementWidget(Button.m_253074_(Component.m_237119_(), button -> {
				}).m_252987_(this.context.registrationLayout.candidateListX(), this.context.registrationLayout.headingY(),
						this.context.registrationLayout.columnWidth(), 18)
				.m_253136_());
		this.context.state.registrationCandidateHeading.f_93623_ = false;
		// Both lists share the column width and viewport top and bottom, and differ only in kind
		// and x position.
		this.context.state.registrationSlotList = this.context.screen.addManagementWidget(new TechniqueRegistrationList(
				this.context, TechniqueRegistrationList.Kind.SLOTS, this.context.registrationLayout.slotListX(),
				this.context.registrationLayout.columnWidth(), this.context.registrationLayout.viewportTop(),
				this.context.registrationLayout.viewportBottom()));
		this.context.state.registrationCandidateList = this.context.screen
				.addManagementWidget(new TechniqueRegistrationList(this.context, TechniqueRegistrationList.Kind.CANDIDATES,
						this.context.registrationLayout.candidateListX(), this.context.registrationLayout.columnWidth(),
						this.context.registrationLayout.viewportTop(), this.context.registrationLayout.viewportBottom()));
		// This restores the scroll positions saved before the registration lists were last
		// discarded.
		this.context.state.registrationSlotList.m_93410_(this.context.state.registrationSlotScroll);
		this.context.state.registrationCandidateList.m_93410_(this.context.state.registrationCandidateScroll);
	}

	/**
	 * Either list may be null while another tab is active; only the lists that exist refresh their
	 * rows.
	 */
	void refreshRegistrationLists() {
		if (this.context.state.registrationSlotList != null) {
			this.context.state.registrationSlotList.refreshRows();
		}
		if (this.context.state.registrationCandidateList != null) {
			this.context.state.registrationCandidateList.refreshRows();
		}
	}

	/**
	 * Re-runs the incremental setup build at the current card origin; buttons already in
	 * setupWidgets are reused, so only newly needed keys create widgets and only unrequested keys
	 * are removed.
	 */
	void reconcileSetupWidgets() {
		this.buildSetupWidgets(this.context.commonLayout.cardLeft(), this.context.commonLayout.cardTop());
	}

	/**
	 * desired collects every key this pass requests, and removeStaleSetupButtons then drops any
	 * map entry not in it. Positions given at creation are provisional, because
	 * updateSetupWidgetPositions sets every button's final place at the end.
	 */
	void buildSetupWidgets(int left, int top) {
		final var desired = new HashSet<String>();
		// The branch table (headings, per-category options and behavior rows) is requested only
		// while setupBranchVisible is true; when it is false none of its keys reach desired, so
		// any existing ones are removed.
		if (this.context.setupLayout.setupBranchVisible()) {
			for (final var branch : TechniqueBranchSlot.values()) {
				this.ensureSetupButton(branchHeadingKey(branch), desired,
						() -> this.addDisabledButton(this.context.setupLayout.setupTableColumnX(left, branch),
								this.context.setupLayout.setupViewportTop(top),
								this.context.setupLayout.setupTableButtonWidth(), 18,
								TechniqueManagementSetupRenderer.techniqueBranchHeader(branch)));
			}
			for (final var category : TechniqueManagementScreenState.CATEGORIES) {
				// Categories that settingState hides get no option buttons, and the later position
				// and label passes skip them through null lookups.
				if (!this.context.state.settingState.isVisible(category)) {
					continue;
				}
				final var rowY = this.context.setupLayout.setupTableRowY(top, category);
				for (final var branch : TechniqueBranchSlot.values()) {
					this.ensureSetupButton(optionKey(category, branch), desired,
							() -> this.context.screen.addManagementWidget(new TechniqueManagementPageButton(
									this.context.setupLayout.setupTableColumnX(left, branch), rowY,
									this.context.setupLayout.setupTableButtonWidth(), 18, Component.m_237119_(), button -> this.context.setupController
											.sendCycle(category, branch))));
				}
			}
			// Behavior buttons are created at (0, 0); their real column and row come later from
			// behaviorEntriesFor in updateSetupWidgetPositions. Pressing one asks the controller
			// to move that behavior to the opposite slot.
			for (final var entry : this.context.state.settingState.behaviorEntries()) {
				this.ensureSetupButton(behaviorKey(entry.behaviorKey()), desired,
						() -> this.context.screen.addManagementWidget(new TechniqueManagementPageButton(0, 0,
								this.context.setupLayout.setupBehaviorRowWidth(), 18, Component.m_237119_(), button -> this.context.setupController
										.moveBehaviorToOppositeSlot(entry.behaviorKey()))));
			}
		}
		// The content scroll offset is clamped before updateSetupWidgetPositions runs at the end,
		// so that pass applies an in-range offset.
		this.context.setupInput.clampSetupContentScrollOffset();
		final var domainEntries = this.context.state.settingState.domainImbueEntries();
		if (!domainEntries.isEmpty()) {
			// With the split layout there is one domain heading per branch, labelled from that
			// branch's topology; otherwise a single centered heading is labelled with a null
			// topology.
			if (this.context.domainLayout.setupDomainImbueSplitVisible()) {
				for (final var branch : TechniqueBranchSlot.values()) {
					this.ensureSetupButton(domainHeadingKey(branch), desired,
							() -> this.addDisabledButton(this.context.setupLayout.setupTableColumnX(left, branch),
									this.context.domainLayout.setupDomainImbueHeaderY(top),
									this.context.setupLayout.setupTableButtonWidth(), 18,
									this.context.setupRenderer.domainImbueHeader(
											this.context.domainLayout.domainImbueTopologyForSlot(branch))));
				}
			} else {
				final var buttonW = this.context.setupLayout.setupTableButtonWidth();
				// Centers one button between the content edges: with contentLeft 20, rowsRight 220
				// and buttonW 100, centeredLeft is 20 + (200 - 100) / 2 = 70; centeredColumnX
				// repeats this formula.
				final var centeredLeft = TechniqueManagementPageLayout.contentLeft(left) + (TechniqueManagementPageLayout
						.rowsRight(left, this.context.commonLayout.cardWidth()) - TechniqueManagementPageLayout.contentLeft(left)
								- buttonW) / 2;
				this.ensureSetupButton("domain.heading.center", desired,
						() -> this.addDisabledButton(centeredLeft, this.context.domainLayout.setupDomainImbueHeaderY(top),
								buttonW, 18, this.context.setupRenderer.domainImbueHeader(null)));
			}
		}
		for (int i = 0; i < domainEntries.size(); i++) {
			final var entry = domainEntries.get(i);
			// The loop index is copied into a final local so the factory lambda can capture it.
			final var index = i;
			// Each domain button is keyed by topology and assignment. On press, the entry is
			// looked up again through currentDomainEntry, so the cycle acts on the controller's
			// current entry, not the one captured at creation.
			this.ensureSetupButton(domainKey(entry), desired,
					() -> this.context.screen
							.addManagementWidget(new TechniqueManagementPageButton(
									this.context.domainLayout.setupDomainImbueButtonX(left, entry),
									this.context.domainLayout.setupDomainImbueButtonY(top, index),
									this.context.domainLayout.setupDomainImbueButtonWidth(entry), 18, Component.m_237119_(),
									button -> this.context.setupController.sendDomainImbueCycle(this.context.setupController
											.currentDomainEntry(entry.topologyKey(), entry.assignmentKey())))));
		}
		// The fast-frame heading and toggle share the centered column; the toggle's row comes from
		// setupExtraToggleRowIndex(19).
		if (this.context.state.settingState.naoyaFastFrameGenerationVisible()) {
			final var buttonW = this.context.setupLayout.setupTableButtonWidth();
			final var centeredLeft = TechniqueManagementPageLayout.contentLeft(left) + (TechniqueManagementPageLayout
					.rowsRight(left, this.context.commonLayout.cardWidth()) - TechniqueManagementPageLayout.contentLeft(left)
							- buttonW) / 2;
			this.ensureSetupButton("fast.heading", desired, () -> this.addDisabledButton(centeredLeft,
					this.context.domainLayout.setupExtraToggleListStartY(top), buttonW, 18,
					Component.m_237115_("screen.jja.technique_management.setting.naoya_fast_frame_generation")));
			this.ensureSetupButton("fast.toggle", desired,
					() -> this.context.screen.addManagementWidget(new TechniqueManagementPageButton(centeredLeft,
							this.context.domainLayout.setupExtraToggleButtonY(top,
									this.context.domainLayout.setupExtraToggleRowIndex(19)),
							buttonW, 18, Component.m_237119_(),
							button -> this.context.setupController.sendFastFrameToggle())));
		}
		if (this.context.state.settingState.hasKenjakuRetainedTechniqueEntries()) {
			final var entries = this.context.state.settingState.kenjakuRetainedTechniqueEntries();
			final var headingY = this.context.domainLayout.setupKenjakuRetainedHeaderY(top);
			final var buttonW = this.context.setupLayout.setupTableButtonWidth();
			final var centeredLeft = TechniqueManagementPageLayout.contentLeft(left) + (TechniqueManagementPageLayout
					.rowsRight(left, this.context.commonLayout.cardWidth()) - TechniqueManagementPageLayout.contentLeft(left)
							- buttonW) / 2;
			// The count and capacity in this title are read only when the heading is created;
			// refreshButtonLabels rewrites the title on each refresh.
			this.ensureSetupButton("retained.heading", desired,
					() -> this.addDisabledButton(centeredLeft, headingY, buttonW, 18,
							Component.m_237110_("screen.jja.technique_management.setting.retained_techniques",
									this.context.state.settingState.kenjakuRetainedTechniqueCount(),
									this.context.state.settingState.kenjakuRetainedTechniqueCapacity())));
			for (int i = 0; i < entries.size(); i++) {
				final var entry = entries.get(i);
				final var index = i;
				// Rows sit below the heading at headingY + 18 + 6 + index * 19; for headingY 100
				// and index 2 that is 162, the same formula updateSetupWidgetPositions uses. The
				// press handler looks the entry up again by curse technique id.
				this.ensureSetupButton(retainedKey(entry), desired,
						() -> this.context.screen.addManagementWidget(new TechniqueManagementPageButton(centeredLeft,
								headingY + 18 + 6 + index * 19, buttonW, 18, entry.sourceName(),
								button -> this.context.setupController
										.sendKenjakuRetainedTechniqueToggle(this.context.setupController
												.currentRetainedEntry(entry.curseTechniqueId())))));
			}
		}
		// Stale buttons are removed before positioning, so the position pass finds no entry for
		// them and skips them.
		this.removeStaleSetupButtons(desired);
		this.updateSetupWidgetPositions();
	}

	/**
	 * The control headings are placed in fixed two-element arrays in state; index 0 is the DEFAULT
	 * column and 1 the FOLLOW column, for both the mode row and the ally row. The ally scroll
	 * offset is clamped first.
	 */
	void buildControlWidgets() {
		this.context.controlInput.clampControlAllyScrollOffset();
		final var left = this.context.commonLayout.cardLeft();
		final var top = this.context.commonLayout.cardTop();
		this.context.state.controlModeHeadings[0] = this.addDisabledButton(
				this.context.controlLayout.summonControlColumnX(left, SummonControlMode.DEFAULT),
				this.context.controlLayout.summonControlViewportTop(top),
				this.context.controlLayout.summonControlRowWidth(), 18, Component.m_237115_("options.difficulty.normal"));
		this.context.state.controlModeHeadings[1] = this.addDisabledButton(
				this.context.controlLayout.summonControlColumnX(left, SummonControlMode.FOLLOW),
				this.context.controlLayout.summonControlViewportTop(top),
				this.context.controlLayout.summonControlRowWidth(), 18,
				Component.m_237115_("screen.jja.technique_management.shikigami_control.follow"));
		this.context.state.controlAllyHeadings[0] = this.addDisabledButton(
				this.context.controlLayout.summonControlColumnX(left, SummonControlMode.DEFAULT),
				this.context.controlLayout.summonControlAllyHeaderY(top),
				this.context.controlLayout.summonControlRowWidth(), 18,
				Component.m_237115_("screen.jja.technique_management.shikigami_control.follow_target"));
		this.context.state.controlAllyHeadings[1] = this.addDisabledButton(
				this.context.controlLayout.summonControlColumnX(left, SummonControlMode.FOLLOW),
				this.context.controlLayout.summonControlAllyHeaderY(top),
				this.context.controlLayout.summonControlRowWidth(), 18,
				Component.m_237115_("screen.jja.technique_management.shikigami_control.controlled_entity"));
	}

	/**
	 * Applies scroll and sticky placement to every setup button, so it must run after anything
	 * that changes the setup scroll. On other tabs it only refreshes control heading titles, and
	 * only when the control tab is active.
	 */
	void updateSetupWidgetPositions() {
		if (this.context.state.activeTab != TechniqueManagementMenuTab.SETUP) {
			if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL) {
				this.refreshControlHeadingLabels();
			}
			return;
		}
		final var left = this.context.commonLayout.cardLeft();
		final var top = this.context.commonLayout.cardTop();
		// A section that is not shown takes this boundary, 100 below the content bottom, so it
		// does not cut short the sticky range of the heading above it.
		final var contentListBottom = this.context.setupLayout.setupContentBottom(top) + 100;
		final var domainWorkNatural = this.context.domainLayout.setupDomainImbueVisible()
				? this.context.domainLayout.setupDomainImbueHeaderY(top) : contentListBottom;
		final var fastWorkNatural = this.context.domainLayout.setupExtraToggleVisible()
				? this.context.domainLayout.setupExtraToggleListStartY(top) : contentListBottom;
		final var retainedWorkNatural = this.context.state.settingState.hasKenjakuRetainedTechniqueEntries()
				? this.context.domainLayout.setupKenjakuRetainedHeaderY(top) : contentListBottom;
		// Branch headings stick until the first later section that is present; with domain absent
		// (content bottom 400, so 500), fast at 300 and retained at 350, the bound is 300.
		final var branchWorkNatural = Math.min(domainWorkNatural, Math.min(fastWorkNatural, retainedWorkNatural));
		for (final var branch : TechniqueBranchSlot.values()) {
			this.updateStickyHeadingPosition(this.setupButton(branchHeadingKey(branch)),
					this.context.setupLayout.setupViewportTop(top), branchWorkNatural);
		}
		// Domain headings stick until whichever of the fast-frame or retained sections comes
		// first.
		final var domainWorkNextNatural = Math.min(fastWorkNatural, retainedWorkNatural);
		for (final var branch : TechniqueBranchSlot.values()) {
			this.updateStickyHeadingPosition(this.setupButton(domainHeadingKey(branch)), domainWorkNatural,
					domainWorkNextNatural);
		}
		this.updateStickyHeadingPosition(this.setupButton("domain.heading.center"), domainWorkNatural,
				domainWorkNextNatural);
		// The retained heading has no section after it, so contentListBottom bounds it.
		this.updateStickyHeadingPosition(this.setupButton("fast.heading"), fastWorkNatural, retainedWorkNatural);
		this.updateStickyHeadingPosition(this.setupButton("retained.heading"), retainedWorkNatural, contentListBottom);
		// Positions are set for every category, hidden ones included; hidden categories have no
		// buttons, so setupButton returns null and the update returns early.
		for (final var category : TechniqueManagementScreenState.CATEGORIES) {
			this.updateSetupButtonPosition(this.setupButton(optionKey(category, TechniqueBranchSlot.BASE)),
					this.context.setupLayout.setupTableColumnX(left, TechniqueBranchSlot.BASE),
					this.context.setupLayout.setupTableRowY(top, category));
			this.updateSetupButtonPosition(this.setupButton(optionKey(category, TechniqueBranchSlot.BRANCH)),
					this.context.setupLayout.setupTableColumnX(left, TechniqueBranchSlot.BRANCH),
					this.context.setupLayout.setupTableRowY(top, category));
		}
		// Behavior rows are spaced 19 apart by their order in behaviorEntriesFor(branch), so a
		// behavior moved to the other slot picks up that slot's column and a new row index.
		for (final var branch : TechniqueBranchSlot.values()) {
			final var behaviors = this.context.setupController.behaviorEntriesFor(branch);
			for (int i = 0; i < behaviors.size(); i++) {
				final var entry = behaviors.get(i);
				this.updateSetupButtonPosition(this.setupButton(behaviorKey(entry.behaviorKey())),
						this.context.setupLayout.setupBehaviorColumnX(left, branch),
						this.context.setupLayout.setupBehaviorListStartY(top) + i * 19);
			}
		}
		for (int i = 0; i < this.context.state.settingState.domainImbueEntries().size(); i++) {
			final var entry = this.context.state.settingState.domainImbueEntries().get(i);
			this.updateSetupButtonPosition(this.setupButton(domainKey(entry)),
					this.context.domainLayout.setupDomainImbueButtonX(left, entry),
					this.context.domainLayout.setupDomainImbueButtonY(top, i));
		}
		// The fast toggle and the retained rows share the centered column used when they were
		// created.
		final var fastColumnX = this.centeredColumnX(left);
		this.updateSetupButtonPosition(this.setupButton("fast.toggle"), fastColumnX,
				this.context.domainLayout.setupExtraToggleButtonY(top,
						this.context.domainLayout.setupExtraToggleRowIndex(19)));
		// Retained rows follow the heading's natural y, not its sticky y, so they scroll while the
		// heading may stay pinned.
		final var retainedHeadingNatural = this.context.domainLayout.setupKenjakuRetainedHeaderY(top);
		final var retainedEntries = this.context.state.settingState.kenjakuRetainedTechniqueEntries();
		for (int i = 0; i < retainedEntries.size(); i++) {
			this.updateSetupButtonPosition(this.setupButton(retainedKey(retainedEntries.get(i))), fastColumnX,
					retainedHeadingNatural + 18 + 6 + i * 19);
		}
	}

	/**
	 * Mode headings stick until the ally heading's natural y; ally headings stick until 100 past
	 * the ally list height. Both sets are hidden and clipped against the control viewport.
	 */
	void updateControlWidgetPositions() {
		if (this.context.state.activeTab != TechniqueManagementMenuTab.SHIKIGAMI_CONTROL) {
			return;
		}
		final var top = this.context.commonLayout.cardTop();
		final var modeNaturalY = this.context.controlLayout.summonControlViewportTop(top);
		final var allyNaturalY = this.context.controlLayout.summonControlAllyHeaderY(top);
		final var modeY = this.context.controlLayout.stickyHeadingY(modeNaturalY, allyNaturalY);
		final var allyY = this.context.controlLayout.stickyHeadingY(allyNaturalY,
				allyNaturalY + this.context.controlLayout.summonControlAllyListHeight() + 100);
		for (final var heading : this.context.state.controlModeHeadings) {
			this.updateControlHeading(heading, modeY);
		}
		for (final var heading : this.context.state.controlAllyHeadings) {
			this.updateControlHeading(heading, allyY);
		}
	}

	/**
	 * Array slots can still be null before buildControlWidgets has filled them.
	 */
	private void updateControlHeading(Button button, int y) {
		if (button == null) {
			return;
		}
		button.m_253211_(y);
		final var visibleTop = this.context.controlLayout.summonControlViewportTop(this.context.commonLayout.cardTop());
		final var visibleBottom = this.context.controlLayout.summonControlViewportBottom(this.context.commonLayout.cardTop());
		// f_93624_ is true only when the span from y to y plus m_93694_ reaches below the viewport
		// top and y is above the viewport bottom.
		button.f_93624_ = y + button.m_93694_() > visibleTop && y < visibleBottom;
		if (button instanceof TechniqueManagementPageButton pageButton) {
			pageButton.setClip(visibleTop, visibleBottom);
		}
	}

	/**
	 * unscrolledY is the layout position before scrolling, and setupScrolledY applies the current
	 * offset. With top 50, bottom 200 and m_93694_ 18, a scrolled y of 33 gives 51 > 50, so the
	 * button stays visible, while a y of 32 gives 50 and hides it.
	 */
	void updateSetupButtonPosition(Button button, int x, int unscrolledY) {
		if (button == null) {
			return;
		}
		final var y = this.context.setupLayout.setupScrolledY(unscrolledY);
		button.m_252865_(x);
		button.m_253211_(y);
		button.f_93624_ = y + button.m_93694_() > this.context.setupLayout
				.setupViewportTop(this.context.commonLayout.cardTop())
				&& y < this.context.setupLayout.setupViewportBottom(this.context.commonLayout.cardTop());
		this.setPageButtonClip(button);
	}

	/**
	 * Unlike plain setup buttons, a heading's y comes from stickyHeadingY over its natural and
	 * next-section y, and x is left unchanged.
	 */
	private void updateStickyHeadingPosition(Button button, int naturalY, int nextNaturalY) {
		if (button == null) {
			return;
		}
		final var y = this.context.setupLayout.stickyHeadingY(naturalY, nextNaturalY);
		button.m_253211_(y);
		button.f_93624_ = y + button.m_93694_() > this.context.setupLayout.setupViewportTop(this.context.commonLayout.cardTop())
				&& y < this.context.setupLayout.setupViewportBottom(this.context.commonLayout.cardTop());
		this.setPageButtonClip(button);
	}

	/**
	 * Same centering rule as centeredLeft in buildSetupWidgets, used so repositioned buttons match
	 * their creation column.
	 */
	private int centeredColumnX(int left) {
		final var width = this.context.setupLayout.setupTableButtonWidth();
		final var contentLeft = TechniqueManagementPageLayout.contentLeft(left);
		final var contentRight = TechniqueManagementPageLayout.rowsRight(left, this.context.commonLayout.cardWidth());
		return contentLeft + (contentRight - contentLeft - width) / 2;
	}

	/**
	 * Only TechniqueManagementPageButton supports a clip range; other buttons are left as they
	 * are.
	 */
	private void setPageButtonClip(Button button) {
		if (button instanceof TechniqueManagementPageButton pageButton) {
			pageButton.setClip(this.context.setupLayout.setupViewportTop(this.context.commonLayout.cardTop()),
					this.context.setupLayout.setupViewportBottom(this.context.commonLayout.cardTop()));
		}
	}

	/**
	 * Tab labels come from controller.tabLabel for whichever tab buttons exist. Setup-specific
	 * labels are refreshed only on the setup tab, because those buttons are absent otherwise.
	 */
	void refreshButtonLabels() {
		this.refreshRegistrationHeadingLabels();
		if (this.context.state.registrationTabButton != null) {
			this.context.state.registrationTabButton
					.m_93666_(this.context.controller.tabLabel(TechniqueManagementMenuTab.REGISTRATION));
		}
		if (this.context.state.setupTabButton != null) {
			this.context.state.setupTabButton.m_93666_(this.context.controller.tabLabel(TechniqueManagementMenuTab.SETUP));
		}
		if (this.context.state.summonControlTabButton != null) {
			this.context.state.summonControlTabButton
					.m_93666_(this.context.controller.tabLabel(TechniqueManagementMenuTab.SHIKIGAMI_CONTROL));
		}
		if (this.context.state.activeTab == TechniqueManagementMenuTab.SETUP) {
			this.refreshSetupLabels();
			for (final var branch : TechniqueBranchSlot.values()) {
				final var button = this.setupButton(domainHeadingKey(branch));
				if (button != null) {
					button.m_93666_(this.context.setupRenderer
							.domainImbueHeader(this.context.domainLayout.domainImbueTopologyForSlot(branch)));
				}
			}
			final var centeredImbueButton = this.setupButton("domain.heading.center");
			if (centeredImbueButton != null) {
				centeredImbueButton.m_93666_(this.context.setupRenderer.domainImbueHeader(null));
			}
			final var fastToggleButton = this.setupButton("fast.toggle");
			if (fastToggleButton != null) {
				// The fast toggle shows the on or off key, bold when enabled and gray when
				// disabled; the style is applied to m_6881_ of the label.
				final var mutableLabel = Component
						.m_237115_(this.context.state.settingState.naoyaFastFrameGenerationEnabled() ? "options.on" : "options.off");
				fastToggleButton
						.m_93666_(this.context.state.settingState.naoyaFastFrameGenerationEnabled()
								? mutableLabel.m_6881_().m_130940_(ChatFormatting.BOLD)
								: mutableLabel.m_6881_().m_130940_(ChatFormatting.GRAY));
			}
			// Retained row labels are rebuilt on every refresh, so their bold or gray style tracks
			// each entry's retained flag.
			this.refreshKenjakuRetainedTechniqueButtonLabels();
			final var retainedHeadingButton = this.setupButton("retained.heading");
			if (retainedHeadingButton != null) {
				retainedHeadingButton.m_93666_(Component.m_237110_(
						"screen.jja.technique_management.setting.retained_techniques",
						this.context.state.settingState.kenjakuRetainedTechniqueCount(),
						this.context.state.settingState.kenjakuRetainedTechniqueCapacity()));
			}
		}
	}

	/**
	 * Titles follow a fixed priority: a dragged candidate, then a dragged slot, then a selected
	 * slot, then a selected candidate. A selectedRegistrationSlot of 0 counts as no selection
	 * here. Both headings are required; if either is null, nothing changes.
	 */
	private void refreshRegistrationHeadingLabels() {
		if (this.context.state.registrationSlotHeading == null || this.context.state.registrationCandidateHeading == null) {
			return;
		}

		var leftTitleKey = "screen.jja.technique_management.slots.destination";
		var rightTitleKey = "screen.jja.technique_management.slots.source";

		if (this.context.state.registrationPressedCandidateDragged) {
			leftTitleKey = "screen.jja.technique_management.slots.drop_destination";
		} else if (this.context.state.registrationPressedSlotDragged) {
			leftTitleKey = "screen.jja.technique_management.slots.swap";
			rightTitleKey = "screen.jja.technique_management.slots.clear";
		} else if (this.context.state.selectedRegistrationSlot != 0) {
			rightTitleKey = "screen.jja.technique_management.slots.select_source";
		} else if (this.context.state.selectedRegistrationCandidate != null) {
			leftTitleKey = "screen.jja.technique_management.slots.select_destination";
		}

		this.context.state.registrationSlotHeading.m_93666_(Component.m_237115_(leftTitleKey));
		this.context.state.registrationCandidateHeading.m_93666_(Component.m_237115_(rightTitleKey));
	}

	/**
	 * Refreshes base and branch option labels only for visible categories, then the behavior and
	 * domain button labels.
	 */
	void refreshSetupLabels() {
		for (final var category : TechniqueManagementScreenState.CATEGORIES) {
			if (!this.context.state.settingState.isVisible(category)) {
				continue;
			}
			final var baseButton = this.setupButton(optionKey(category, TechniqueBranchSlot.BASE));
			final var branchButton = this.setupButton(optionKey(category, TechniqueBranchSlot.BRANCH));
			if (baseButton != null) {
				this.refreshSetupButtonLabel(baseButton,
						this.context.setupController.buildSetupLabel(category, TechniqueBranchSlot.BASE));
			}
			if (branchButton != null) {
				this.refreshSetupButtonLabel(branchButton,
						this.context.setupController.buildSetupLabel(category, TechniqueBranchSlot.BRANCH));
			}
		}
		this.refreshBehaviorButtonLabels();
		this.refreshDomainImbueButtonLabels();
	}

	void refreshBehaviorButtonLabels() {
		for (final var entry : this.context.state.settingState.behaviorEntries()) {
			final var button = this.setupButton(behaviorKey(entry.behaviorKey()));
			if (button == null) {
				continue;
			}
			final var displayName = this.context.setupController.resolveBehaviorEntryDisplayName(entry);
			this.refreshSetupButtonLabel(button, Component.m_237113_(displayName));
		}
	}

	/**
	 * The text is clipped to the button's m_5711_ minus 12 (88 for a width of 100). A tooltip
	 * carrying the full text is set only when clipping changed the string; otherwise the tooltip
	 * is cleared with null.
	 */
	void refreshSetupButtonLabel(Button button, Component text) {
		final var value = text.getString();
		final var clipped = this.context.setupController.clippedText(value, button.m_5711_() - 12);
		button.m_93666_(Component.m_237113_(clipped));
		button.m_257544_(clipped.equals(value) ? null : Tooltip.m_257550_(text.m_6881_()));
	}

	/**
	 * Each name is clipped like other setup labels and shown bold when retained, gray otherwise.
	 * Whether a tooltip appears depends on the font's m_92852_ measure of the full name against
	 * the width minus 12, not on a string comparison.
	 */
	void refreshKenjakuRetainedTechniqueButtonLabels() {
		final var entries = this.context.state.settingState.kenjakuRetainedTechniqueEntries();
		for (final var entry : entries) {
			final var button = this.setupButton(retainedKey(entry));
			if (button == null) {
				continue;
			}
			final var nameText = Component
					.m_237113_(this.context.setupController.clippedText(entry.sourceName().getString(), button.m_5711_() - 12));
			button.m_93666_(entry.retained() ? nameText.m_130940_(ChatFormatting.BOLD) : nameText.m_130940_(ChatFormatting.GRAY));
			button.m_257544_(this.context.screen.managementFont().m_92852_(entry.sourceName()) <= button.m_5711_() - 12 ? null
					: Tooltip.m_257550_(entry.sourceName()));
		}
	}

	/**
	 * Labels are clipped, then styled per entry by styleDomainImbueButtonLabel; the tooltip
	 * appears only when the font's m_92895_ measure of the full text exceeds the width minus 12.
	 */
	void refreshDomainImbueButtonLabels() {
		final var entries = this.context.state.settingState.domainImbueEntries();
		for (final var entry : entries) {
			final var button = this.setupButton(domainKey(entry));
			if (button == null) {
				continue;
			}
			final var fullDisplay = this.context.setupController.domainImbueButtonText(entry);
			final var clippedDisplay = this.context.setupController.clippedText(fullDisplay, button.m_5711_() - 12);
			button.m_93666_(TechniqueManagementSetupController
					.styleDomainImbueButtonLabel(Component.m_237113_(clippedDisplay), entry));
			button.m_257544_(this.context.screen.managementFont().m_92895_(fullDisplay) <= button.m_5711_() - 12 ? null
					: Tooltip.m_257550_(Component.m_237113_(fullDisplay)));
		}
	}

	/**
	 * Priority: an entity drag first, then a range selection still missing its end, then a
	 * selected ally player, then a selected ally entity; an empty UUID string counts as no
	 * selection.
	 */
	private void refreshControlHeadingLabels() {
		final var playerHeading = this.context.state.controlAllyHeadings[0];
		final var entityHeading = this.context.state.controlAllyHeadings[1];
		if (playerHeading == null || entityHeading == null) {
			return;
		}
		var playerTitle = "screen.jja.technique_management.shikigami_control.follow_target";
		var entityTitle = "screen.jja.technique_management.shikigami_control.controlled_entity";
		if (this.context.state.controlPressedEntityDragged) {
			playerTitle = "screen.jja.technique_management.shikigami_control.drop_target";
		} else if (this.context.state.controlRangeSelection && this.context.state.selectedControlRangeEndUuid.isEmpty()) {
			entityTitle = "screen.jja.technique_management.shikigami_control.range_end";
		} else if (!this.context.state.selectedControlAllyPlayerUuid.isEmpty()) {
			entityTitle = "screen.jja.technique_management.shikigami_control.select_entity";
		} else if (!this.context.state.selectedControlAllyEntityUuid.isEmpty()) {
			playerTitle = "screen.jja.technique_management.shikigami_control.select_target";
		}
		playerHeading.m_93666_(Component.m_237115_(playerTitle));
		entityHeading.m_93666_(Component.m_237115_(entityTitle));
	}

	/**
	 * A setup or control tab that the controller does not offer falls back to registration, and
	 * choosing the tab already active does nothing. Leaving registration saves both list scroll
	 * values for the next build, and leaving control clears the control selection and pointer.
	 */
	void setActiveTab(TechniqueManagementMenuTab tab) {
		if (tab == TechniqueManagementMenuTab.SETUP && !this.context.controller.hasSetupTab()) {
			tab = TechniqueManagementMenuTab.REGISTRATION;
		}
		if (tab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL && !this.context.controller.hasControlTab()) {
			tab = TechniqueManagementMenuTab.REGISTRATION;
		}
		if (this.context.state.activeTab == tab) {
			return;
		}
		if (this.context.state.activeTab == TechniqueManagementMenuTab.REGISTRATION) {
			if (this.context.state.registrationSlotList != null) {
				this.context.state.registrationSlotScroll = this.context.state.registrationSlotList.m_93517_();
			}
			if (this.context.state.registrationCandidateList != null) {
				this.context.state.registrationCandidateScroll = this.context.state.registrationCandidateList.m_93517_();
			}
		} else if (this.context.state.activeTab == TechniqueManagementMenuTab.SHIKIGAMI_CONTROL) {
			this.context.controlController.clearSelection();
			this.context.controlInput.clearPointer();
		}
		this.context.input.clearActiveScrollDragState();
		this.context.state.activeTab = tab;
		this.context.screen.notifyServerTab(tab);
		// The rebuild is skipped while managementMinecraft returns null; the active tab in state
		// still changes.
		if (this.context.screen.managementMinecraft() != null) {
			this.rebuildTechniqueManagementWidgets();
		}
	}

	/**
	 * Headings in the setup and control tabs are page buttons with a no-op press handler and
	 * f_93623_ set false, so they still receive viewport clipping.
	 */
	private Button addDisabledButton(int x, int y, int width, int height, Component message) {
		final var button = this.context.screen
				.addManagementWidget(new TechniqueManagementPageButton(x, y, width, height, message, pressed -> {
				}));
		button.f_93623_ = false;
		return button;
	}

	Button setupButton(String key) {
		return this.context.state.setupWidgets.get(key);
	}

	/**
	 * The key is added to desired even when its button already exists. The factory runs only for a
	 * missing key, so positions and labels captured by the lambda apply only at creation.
	 */
	private void ensureSetupButton(String key, Set<String> desired, Supplier<Button> factory) {
		desired.add(key);
		this.context.state.setupWidgets.computeIfAbsent(key, ignored -> factory.get());
	}

	/**
	 * Each stale button is removed from both the screen and the map; the iterator's remove keeps
	 * the map walk valid while entries are dropped.
	 */
	private void removeStaleSetupButtons(Set<String> desired) {
		final var iterator = this.context.state.setupWidgets.entrySet().iterator();
		while (iterator.hasNext()) {
			final var entry = iterator.next();
			if (desired.contains(entry.getKey())) {
				continue;
			}
			this.context.screen.removeManagementWidget(entry.getValue());
			iterator.remove();
		}
	}

	/**
	 * Keys share a prefix per section, e.g. branch headings become "branch.heading." plus the
	 * branch id.
	 */
	static String branchHeadingKey(TechniqueBranchSlot branch) {
		return "branch.heading." + branch.id();
	}

	/**
	 * Yields "branch.option.<category id>.<branch id>", one key per cell of the setup table.
	 */
	static String optionKey(TechniqueSettingCategory category, TechniqueBranchSlot branch) {
		return "branch.option." + category.id() + "." + branch.id();
	}

	static String behaviorKey(String behaviorKey) {
		return "branch.behavior." + behaviorKey;
	}

	static String domainHeadingKey(TechniqueBranchSlot branch) {
		return "domain.heading." + branch.id();
	}

	/**
	 * Topology and assignment together identify a domain button, so two entries with both values
	 * equal share one button.
	 */
	static String domainKey(BarrierPreferencePort.DomainEntry entry) {
		return "domain." + entry.topologyKey() + "." + entry.assignmentKey();
	}

	/**
	 * Retained rows are keyed by curse technique id alone, so entries that share an id map to a
	 * single button.
	 */
	static String retainedKey(TechniqueSettingKenjakuRetainedEntry entry) {
		return "retained." + entry.curseTechniqueId();
	}

}
