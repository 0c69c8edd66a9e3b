/*
 * Drives a client-side management card with up to three tabs: slot registration, setup (input-slot
 * options, behavior columns, domain imbue, extra toggles) and summon control. All content is read
 * from the TechniqueManagementViewState passed in. Every user action is sent to the server as a
 * network message rather than changing the view state locally, and applyViewState swaps in a
 * replacement. Widgets are rebuilt from scratch on tab changes and state updates. Most rows are
 * drawn by hand and hit-tested against the same geometry helpers that draw them. Scroll offsets,
 * drag flags and the selected slot are fields shared across frames and input events.
 */
package com.miravio.jja.feature.jja.technique.shared.menu.client;

import com.miravio.jja.client.keymap.JjaSkillKeyMappings;
import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.domain.de.DomainImbueMode;
import com.miravio.jja.feature.jja.domain.de.DomainImbueTopology;
import com.miravio.jja.feature.jja.domain.de.DomainTypeOption;
import com.miravio.jja.feature.jja.domain.sd.AntiDomainTechniqueOption;
import com.miravio.jja.feature.jja.technique.family.kenjaku.network.JjaKenjakuRetainedTechniqueToggleMessage;
import com.miravio.jja.feature.jja.technique.family.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.feature.jja.technique.shared.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.feature.jja.technique.shared.menu.SummonControlAllyEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.SummonControlAllyPlayerEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.SummonControlEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueInputSlot;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementViewState;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingBehaviorEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingCategory;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingDomainImbueEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaDomainImbueCycleMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaNaoyaFastFrameGenerationToggleMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaSummonControlAllyAssignMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaSummonControlModeAssignMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueManagementRefreshMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueSettingAssignMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueSettingCycleMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueSlotAssignMessage;
import com.miravio.jja.feature.jja.technique.shared.menu.network.JjaTechniqueSlotSelectionModeMessage;
import com.miravio.jja.feature.jja.technique.shared.registration.TechniqueSlotCandidate;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlMode;
import com.miravio.jja.feature.player.health.body.client.BodyHealthDebugScreen;
import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderer;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;
import com.miravio.jja.network.JjaNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

public final class TechniqueManagementScreen extends Screen {
    /**
     * The card grows with the screen but never drops below 400 by 248; see resolveCardWidth and
     * resolveCardHeight. The margins are subtracted from the full screen size. For example, a
     * screen 854 wide gives a card width of 830, while a screen 300 wide still gives 400, so
     * cardLeft becomes (300 - 400) / 2 = -50.
     */
    private static final int CARD_WIDTH = 400;
    private static final int CARD_HEIGHT = 248;
    private static final int CARD_HORIZONTAL_MARGIN = 24;
    private static final int CARD_VERTICAL_MARGIN = 24;
    private static final int CARD_BACKGROUND = 0xE0171A20;
    private static final int CARD_BORDER = 0xFF41464F;
    private static final int CARD_BORDER_DARK = 0xFF1A1D23;
    private static final int CARD_ACCENT = 0xFF7F92A6;
    /**
     * TAB_BUTTON_WIDTH is only an upper bound: tabButtonWidth shrinks each tab so that the visible
     * tabs and their gaps fit inside the card width.
     */
    private static final int TAB_BUTTON_WIDTH = 128;
    private static final int TAB_BUTTON_HEIGHT = 18;
    private static final int TAB_BUTTON_GAP = 8;
    private static final int TAB_BUTTON_Y = 24;
    private static final int BODY_HEALTH_BUTTON_SIZE = 18;
    private static final int BODY_HEALTH_BUTTON_MARGIN = 4;
    /**
     * m_86600_ counts its own calls and sends a refresh request on every tenth one, then resets
     * the counter to zero.
     */
    private static final int VIEW_STATE_REFRESH_INTERVAL_TICKS = 10;
    /**
     * These three ids together identify one domain-imbue entry.
     * isCrystalSelfDestructDomainImbueEntry requires all three to match before that entry's label
     * gets stripped formatting and red styling.
     */
    private static final int CRYSTAL_CURSE_CT_ID = 47;
    private static final int CRYSTAL_SELF_DESTRUCT_SELECT_ID = 15;
    private static final int CRYSTAL_SELF_DESTRUCT_SKILL_ID = 4715;
    /**
     * Slot rows start 66 px below the card top. Rows are 14 px tall on a 16 px step, leaving a 2
     * px gap in which slotAt finds no slot. Slot 10 therefore spans top+210 to top+224, inside the
     * pane bottom of top+236 on the minimum card.
     */
    private static final int REGISTRATION_SLOT_X_OFFSET = 14;
    private static final int REGISTRATION_SLOT_ROW_HEIGHT = 14;
    private static final int REGISTRATION_SLOT_ROW_STEP = 16;
    private static final int REGISTRATION_SLOT_START_Y = 66;
    private static final int REGISTRATION_SLOT_HEADER_Y = 54;
    private static final int REGISTRATION_HINT_Y = 54;
    private static final int REGISTRATION_TECHNIQUE_X_PADDING = 10;
    private static final int REGISTRATION_TECHNIQUE_ROW_HEIGHT = 14;
    private static final int REGISTRATION_TECHNIQUE_ROW_STEP = 16;
    private static final int REGISTRATION_TECHNIQUE_START_Y = 66;
    /**
     * REGISTRATION_TECHNIQUE_VISIBLE_ROWS acts as the floor in registrationVisibleRowCapacity, so
     * the candidate list frame is never sized for fewer than 10 rows by that helper.
     */
    private static final int REGISTRATION_TECHNIQUE_VISIBLE_ROWS = 10;
    private static final int REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH = 4;
    private static final int REGISTRATION_TECHNIQUE_SCROLLBAR_GAP = 4;
    /**
     * A pressed candidate only counts as dragged once the pointer leaves its row grown by this
     * margin on every side. Small jitters during a click therefore still act as a
     * click-to-register.
     */
    private static final int REGISTRATION_CANDIDATE_DRAG_MARGIN = 2;
    private static final int SETUP_TABLE_BUTTON_WIDTH = 178;
    private static final int SETUP_TABLE_BUTTON_HEIGHT = 20;
    private static final int SETUP_TABLE_START_Y = 72;
    private static final int SETUP_TABLE_ROW_STEP = 20;
    private static final int SETUP_TABLE_COLUMN_HEADER_Y = 56;
    private static final int SETUP_BEHAVIOR_COLUMN_X_OFFSET = 18;
    private static final int SETUP_BEHAVIOR_COLUMN_WIDTH = 186;
    private static final int SETUP_BEHAVIOR_COLUMN_GAP = 12;
    private static final int SETUP_BEHAVIOR_COLUMN_RIGHT_PADDING = 18;
    private static final int SETUP_SPLIT_PANE_CONTENT_INSET = 7;
    private static final int SETUP_BEHAVIOR_ROW_HEIGHT = 14;
    private static final int SETUP_BEHAVIOR_ROW_STEP = 16;
    private static final int SETUP_BEHAVIOR_VISIBLE_ROWS = 5;
    private static final int SETUP_BEHAVIOR_SCROLLBAR_WIDTH = 4;
    private static final int SETUP_BEHAVIOR_SCROLLBAR_GAP = 4;
    private static final int SETUP_DOMAIN_IMBUE_HEADER_HEIGHT = 12;
    private static final int SETUP_DOMAIN_IMBUE_BUTTON_HEIGHT = 18;
    private static final int SETUP_DOMAIN_IMBUE_ROW_STEP = 20;
    private static final int SETUP_DOMAIN_IMBUE_SECTION_PADDING = 8;
    private static final int SETUP_EXTRA_TOGGLE_BUTTON_WIDTH = 178;
    private static final int SETUP_EXTRA_TOGGLE_BUTTON_HEIGHT = 20;
    private static final int SETUP_EXTRA_TOGGLE_BUTTON_BOTTOM_PADDING = 20;
    private static final int SETUP_EXTRA_TOGGLE_SECTION_PADDING = 8;
    private static final int SETUP_KENJAKU_RETAINED_HEADER_HEIGHT = 12;
    private static final int SETUP_KENJAKU_RETAINED_ROW_STEP = 20;
    private static final int SUMMON_CONTROL_LIST_START_Y = 72;
    private static final int SUMMON_CONTROL_ROW_HEIGHT = 14;
    private static final int SUMMON_CONTROL_ROW_STEP = 16;
    private static final int SUMMON_CONTROL_VISIBLE_ROWS = 7;
    private static final int SUMMON_CONTROL_ALLY_START_Y = 212;
    private static final int SUMMON_CONTROL_ALLY_ROW_HEIGHT = 14;
    private static final int SUMMON_CONTROL_ALLY_ROW_STEP = 16;
    private static final int SUMMON_CONTROL_ALLY_VISIBLE_ROWS = 1;
    private static final int SUMMON_CONTROL_SECTION_GAP = 18;
    private static final int SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH = 4;
    private static final int SUMMON_CONTROL_CONTENT_SCROLLBAR_GAP = 4;
    /**
     * Cached once. The setup button arrays are sized from it and indexed by category.id(), so each
     * category id must lie within 0 to CATEGORIES.length - 1.
     */
    private static final TechniqueSettingCategory[] CATEGORIES = TechniqueSettingCategory.values();

    /**
     * Replaced wholesale by applyViewState. Every draw, hit test and layout helper reads through
     * this field, so a new state takes effect on the next frame even before widgets are rebuilt.
     */
    private TechniqueManagementViewState viewState;
    private MenuTab activeTab = MenuTab.REGISTRATION;

    private Button bodyHealthButton;
    private Button registrationTabButton;
    private Button setupTabButton;
    private Button summonControlTabButton;

    private Button naoyaFastFrameButton;
    /**
     * Holds at most two buttons. Retained-technique entries beyond the second get no button, no
     * label refresh and no accent.
     */
    private final Button[] kenjakuRetainedTechniqueButtons = new Button[2];
    private final Button[] registrationButtons = new Button[10];
    /**
     * Both arrays are indexed by category.id() and hold null for categories that are not visible.
     * Every consumer skips null entries.
     */
    private final Button[] setupNormalButtons = new Button[CATEGORIES.length];
    private final Button[] setupCrouchButtons = new Button[CATEGORIES.length];
    /**
     * Built in the same order as viewState.domainImbueEntries() at rebuild time. Position i is
     * matched back to entry i when positioning and labelling, so a shorter entry list after a
     * state change is tolerated by bounds checks.
     */
    private final List<Button> domainImbueButtons = new ArrayList<>();

    /**
     * Holds 0 when no slot is selected, otherwise 1 to 10. Registering or clearing a slot resets
     * it to 0.
     */
    private int selectedRegistrationSlot;
    /**
     * Counted in candidate rows, not pixels. The setup and summon-control offsets below are
     * counted in pixels.
     */
    private int registrationScrollOffset;
    private boolean registrationScrollDragging;
    private boolean setupContentScrollDragging;
    private boolean summonControlContentScrollDragging;
    /**
     * A pixel offset subtracted from every unscrolled setup Y coordinate by setupScrolledY. It is
     * kept within 0 to setupContentMaxScrollOffset by the clamp and set helpers.
     */
    private int setupContentScrollOffset;
    /**
     * Despite its name, this offset scrolls the whole summon-control tab: mode columns, ally
     * headers and ally rows all pass through summonControlScrolledY. It is counted in pixels.
     */
    private int summonControlAllyScrollOffset;
    /**
     * An empty string means nothing is selected. The player UUID is the target for ally
     * assignments, and the entity UUID is the anchor for a range assignment.
     */
    private String selectedControlAllyPlayerUuid = "";
    private String selectedControlAllyEntityUuid = "";
    /**
     * Captured when a candidate row is pressed. The grab offsets keep the dragged box at the same
     * spot under the pointer, and the stored row rectangle decides when a press turns into a drag.
     * Each field is reset by clearRegistrationPointerState.
     */
    private TechniqueSlotCandidate registrationPressedCandidate;
    private int registrationPressedButton = -1;
    private double registrationPressedGrabOffsetX;
    private double registrationPressedGrabOffsetY;
    private int registrationPressedRowX;
    private int registrationPressedRowY;
    private int registrationPressedRowWidth;
    private boolean registrationPressedCandidateDragged;
    /**
     * Remembers the last slot click for double-click clearing. A tick of -1 and a button of -1
     * mean no click is remembered.
     */
    private int registrationLastSlotClickSlot;
    private int registrationLastSlotClickButton = -1;
    private long registrationLastSlotClickTick = -1L;
    private int viewStateRefreshTicks;

    /**
     * Only stores the state. No widgets exist until the widget set is built later.
     */
    public TechniqueManagementScreen(TechniqueManagementViewState viewState) {
        super(Component.m_237115_("screen.jja.technique_management.title"));
        this.viewState = viewState;
    }

    /**
     * If the new state no longer offers the active tab, the screen falls back to registration, and
     * every offset is re-clamped against the new list sizes. Widgets are rebuilt only once
     * f_96541_ is set. The rebuild passes true on the registration tab, so a candidate drag or a
     * pending double-click survives the refresh that arrives roughly every ten ticks.
     */
    public void applyViewState(TechniqueManagementViewState viewState) {
        this.viewState = viewState;
        if (this.activeTab == MenuTab.SETUP && !this.hasSetupTab()) {
            this.activeTab = MenuTab.REGISTRATION;
        }
        if (this.activeTab == MenuTab.SHIKIGAMI_CONTROL && !this.hasControlTab()) {
            this.activeTab = MenuTab.REGISTRATION;
        }
        this.clampRegistrationScrollOffset();
        this.clampSetupContentScrollOffset();
        this.clampControlAllyScrollOffset();
        if (this.f_96541_ != null) {
            this.rebuildTechniqueManagementWidgets(this.activeTab == MenuTab.REGISTRATION);
        }
    }

    /**
     * Performs a full rebuild that resets pointer state, then tells the server whether
     * slot-selection mode is on, which happens only when the registration tab is active.
     */
    protected void m_7856_() {
        this.rebuildTechniqueManagementWidgets();
        this.syncRegistrationMode(this.activeTab == MenuTab.REGISTRATION);
    }

    /**
     * Turns slot-selection mode off on the server and drops any half-finished drag before the
     * superclass handling runs.
     */
    @Override
    public void m_7379_() {
        this.syncRegistrationMode(false);
        this.clearRegistrationPointerState();
        super.m_7379_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.viewStateRefreshTicks++;
        if (this.viewStateRefreshTicks >= VIEW_STATE_REFRESH_INTERVAL_TICKS) {
            this.viewStateRefreshTicks = 0;
            this.requestViewStateRefresh();
        }
    }

    /**
     * Layers are drawn in a fixed order: background, card, header, tab content, button labels,
     * widgets (super), then accents and the dragged candidate. Accents and the drag box come after
     * super so they appear over the buttons. Labels are refreshed every frame so changes in
     * viewState show without a rebuild.
     */
    @Override
    public void m_88315_(@Nonnull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.drawDimmedBackground(guiGraphics);
        this.drawPanel(guiGraphics);
        this.drawHeader(guiGraphics);
        if (this.activeTab == MenuTab.REGISTRATION) {
            this.drawRegistrationContent(guiGraphics, mouseX, mouseY);
        } else if (this.activeTab == MenuTab.SETUP) {
            this.drawSetupContent(guiGraphics, mouseX, mouseY);
        } else {
            this.drawControlContent(guiGraphics, mouseX, mouseY);
        }
        this.refreshButtonLabels();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        if (this.activeTab == MenuTab.SETUP) {
            this.drawNaoyaFastFrameButtonAccent(guiGraphics);
            this.drawKenjakuRetainedTechniqueButtonAccents(guiGraphics);
        }
        this.drawActiveTabAccent(guiGraphics);
        if (this.activeTab == MenuTab.REGISTRATION) {
            this.drawDraggedRegistrationCandidate(guiGraphics, mouseX, mouseY);
        }
        this.drawBodyHealthButtonIcon(guiGraphics);
    }

    /**
     * On the setup tab the buttons get first chance, because domain-imbue and table buttons sit
     * inside the scrolled area where behavior rows are also hit-tested. On the other tabs the
     * custom row handlers run first and the buttons last. The final check skips super on setup
     * because it was already tried.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.activeTab == MenuTab.SETUP && super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }

        if (this.activeTab == MenuTab.REGISTRATION && this.handleRegistrationMouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        if (this.activeTab == MenuTab.SETUP && this.handleSetupMouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        if (this.activeTab == MenuTab.SHIKIGAMI_CONTROL && this.handleControlMouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        return this.activeTab != MenuTab.SETUP && super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * An active scrollbar drag takes every left-button drag event for its tab. On setup the
     * buttons are moved immediately so they follow the content during the drag. Otherwise a
     * pressed registration candidate consumes the event.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.activeTab == MenuTab.REGISTRATION
                && this.registrationScrollDragging
                && button == 0) {
            this.updateRegistrationScrollOffsetFromMouseY(mouseY);
            return true;
        }

        if (this.activeTab == MenuTab.SETUP
                && this.setupContentScrollDragging
                && button == 0) {
            this.updateSetupContentScrollOffsetFromMouseY(mouseY);
            this.updateSetupWidgetPositions();
            return true;
        }

        if (this.activeTab == MenuTab.SHIKIGAMI_CONTROL
                && this.summonControlContentScrollDragging
                && button == 0) {
            this.updateControlContentScrollOffsetFromMouseY(mouseY);
            return true;
        }

        if (this.activeTab == MenuTab.REGISTRATION && this.handleRegistrationMouseDragged(mouseX, mouseY, button)) {
            return true;
        }

        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ending a registration scrollbar drag also clears the pressed-candidate state, which the
     * shared clear below would not do. Any other left release that ends a scroll drag is consumed.
     * Only then does a candidate drop get a chance.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.activeTab == MenuTab.REGISTRATION
                && button == 0
                && this.registrationScrollDragging) {
            this.registrationScrollDragging = false;
            this.clearRegistrationPointerState();
            return true;
        }

        if (button == 0 && this.clearActiveScrollDragState()) {
            return true;
        }

        if (this.activeTab == MenuTab.REGISTRATION && this.handleRegistrationMouseReleased(mouseX, mouseY, button)) {
            return true;
        }

        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Each tab handler returns false when the pointer is outside its list or the offset is already
     * at a limit, so the event falls through to super.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (this.activeTab == MenuTab.REGISTRATION && this.handleRegistrationMouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }

        if (this.activeTab == MenuTab.SETUP && this.handleSetupMouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }

        if (this.activeTab == MenuTab.SHIKIGAMI_CONTROL && this.handleControlMouseScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }

        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void rebuildTechniqueManagementWidgets() {
        this.rebuildTechniqueManagementWidgets(false);
    }

    /**
     * Every cached button reference is nulled here because refreshButtonLabels,
     * updateSetupWidgetPositions and the accent drawers act on any non-null reference; a leftover
     * from another tab would otherwise be moved or relabelled. The registration pointer state and
     * slot-click state are kept only when the caller asks to preserve them. Scroll drags always
     * end here.
     */
    private void rebuildTechniqueManagementWidgets(boolean preserveRegistrationInteractionState) {
        this.m_169413_();
        this.registrationButtonsFill(null);
        this.setupButtonsFill(null, null);
        this.kenjakuRetainedTechniqueButtonsFill(null);
        this.domainImbueButtons.clear();
        this.bodyHealthButton = null;
        this.registrationTabButton = null;
        this.setupTabButton = null;
        this.summonControlTabButton = null;
        this.naoyaFastFrameButton = null;
        if (!preserveRegistrationInteractionState) {
            this.clearRegistrationPointerState();
            this.clearRegistrationSlotClickState();
        }
        this.clearActiveScrollDragState();

        int cardLeft = this.cardLeft();
        int cardTop = this.cardTop();

        // Centers the tab group. On a 400-wide card with three tabs each tab is min(128, (400 -
        // 16) / 3 = 128) = 128 wide, the group is 400 wide, and tabX equals cardLeft. On an
        // 830-wide card the same group starts at cardLeft + 215.
        int visibleTabCount = this.visibleTabCount();
        int tabButtonWidth = this.tabButtonWidth(visibleTabCount);
        int tabGroupWidth = tabButtonWidth * visibleTabCount + TAB_BUTTON_GAP * (visibleTabCount - 1);
        int tabX = cardLeft + (this.cardWidth() - tabGroupWidth) / 2;
        int nextTabX = tabX;

        this.bodyHealthButton = this.m_142416_(Button.m_253074_(
                Component.m_237119_(),
                button -> this.openBodyHealthDebugScreen()
        ).m_252987_(bodyHealthButtonX(cardLeft), bodyHealthButtonY(cardTop), BODY_HEALTH_BUTTON_SIZE, BODY_HEALTH_BUTTON_SIZE).m_253136_());

        // The registration tab button is always created. The setup and control tabs are added left
        // to right only when the view state offers them, so the group width computed above must
        // use the same visibleTabCount.
        this.registrationTabButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.setActiveTab(MenuTab.REGISTRATION)).m_252987_(nextTabX, cardTop + TAB_BUTTON_Y, tabButtonWidth, TAB_BUTTON_HEIGHT).m_253136_());
        nextTabX += tabButtonWidth + TAB_BUTTON_GAP;
        if (this.hasSetupTab()) {
            this.setupTabButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.setActiveTab(MenuTab.SETUP)).m_252987_(nextTabX, cardTop + TAB_BUTTON_Y, tabButtonWidth, TAB_BUTTON_HEIGHT).m_253136_());
            nextTabX += tabButtonWidth + TAB_BUTTON_GAP;
        }
        if (this.hasControlTab()) {
            this.summonControlTabButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.setActiveTab(MenuTab.SHIKIGAMI_CONTROL)).m_252987_(nextTabX, cardTop + TAB_BUTTON_Y, tabButtonWidth, TAB_BUTTON_HEIGHT).m_253136_());
        }

        // Only the active tab's widgets are built. Switching tabs therefore always goes through a
        // rebuild (see setActiveTab).
        if (this.activeTab == MenuTab.REGISTRATION) {
            this.buildRegistrationWidgets(cardLeft, cardTop);
        } else if (this.activeTab == MenuTab.SETUP) {
            this.buildSetupWidgets(cardLeft, cardTop);
        } else {
            this.buildControlWidgets();
        }

        this.refreshButtonLabels();
    }

    /**
     * Returns 1 to 3: registration plus one each for the setup and control tabs when available.
     */
    private int visibleTabCount() {
        int count = 1;
        if (this.hasSetupTab()) {
            count++;
        }
        if (this.hasControlTab()) {
            count++;
        }
        return count;
    }

    /**
     * Divides the card width left after the gaps evenly and caps the result at TAB_BUTTON_WIDTH.
     * With two tabs on a 400-wide card, (400 - 8) / 2 = 196 is capped to 128.
     */
    private int tabButtonWidth(int visibleTabCount) {
        int maxWidth = (this.cardWidth() - TAB_BUTTON_GAP * (visibleTabCount - 1)) / visibleTabCount;
        return Math.min(TAB_BUTTON_WIDTH, maxWidth);
    }

    private static int bodyHealthButtonX(int cardLeft) {
        return cardLeft + BODY_HEALTH_BUTTON_MARGIN;
    }

    private static int bodyHealthButtonY(int cardTop) {
        return cardTop + BODY_HEALTH_BUTTON_MARGIN;
    }

    /**
     * Registration has no widgets. Its slot and candidate rows are drawn in
     * drawRegistrationContent and hit-tested by slotAt and candidateHitAt, so only the scroll
     * offset needs clamping.
     */
    private void buildRegistrationWidgets(int cardLeft, int cardTop) {
        this.clampRegistrationScrollOffset();
    }

    /**
     * Buttons are first placed at unscrolled coordinates. The closing updateSetupWidgetPositions
     * then applies the scroll offset and visibility. Each button's lambda captures its category or
     * entry, so a click acts on the state the button was built from until the next rebuild.
     */
    private void buildSetupWidgets(int cardLeft, int cardTop) {
        if (this.setupNormalSneakVisible()) {
            for (TechniqueSettingCategory category : CATEGORIES) {
                if (!this.viewState.isVisible(category)) {
                    continue;
                }
                int rowY = this.setupTableRowY(cardTop, category);
                this.setupNormalButtons[category.id()] = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.sendCycle(category, TechniqueInputSlot.NORMAL)).m_252987_(this.setupTableColumnX(cardLeft, TechniqueInputSlot.NORMAL), rowY, this.setupTableButtonWidth(), SETUP_TABLE_BUTTON_HEIGHT).m_253136_());
                this.setupCrouchButtons[category.id()] = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.sendCycle(category, TechniqueInputSlot.CROUCH)).m_252987_(this.setupTableColumnX(cardLeft, TechniqueInputSlot.CROUCH), rowY, this.setupTableButtonWidth(), SETUP_TABLE_BUTTON_HEIGHT).m_253136_());
            }
        }
        this.clampSetupContentScrollOffset();
        List<TechniqueSettingDomainImbueEntry> domainImbueEntries = this.viewState.domainImbueEntries();
        for (int index = 0; index < domainImbueEntries.size(); index++) {
            TechniqueSettingDomainImbueEntry entry = domainImbueEntries.get(index);
            // The row Y comes from the entry's visual index, not its list index, so that in the
            // split layout closed and open entries each stack from the top of their own column.
            Button domainButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.sendDomainImbueCycle(entry)).m_252987_(this.setupDomainImbueButtonX(cardLeft, entry), this.setupDomainImbueButtonY(cardTop, index), this.setupDomainImbueButtonWidth(entry), SETUP_DOMAIN_IMBUE_BUTTON_HEIGHT).m_253136_());
            this.domainImbueButtons.add(domainButton);
        }
        if (this.viewState.naoyaFastFrameGenerationVisible()) {
            // The Naoya toggle uses the row index returned for id 19, which is the first row of
            // the extra-toggle list.
            this.naoyaFastFrameButton = this.m_142416_(Button.m_253074_(
                    Component.m_237115_("screen.jja.technique_management.setting.naoya_fast_frame_generation"),
                    button -> JjaNetwork.CHANNEL.sendToServer(new JjaNaoyaFastFrameGenerationToggleMessage())
            ).m_252987_(cardLeft + (this.cardWidth() - SETUP_EXTRA_TOGGLE_BUTTON_WIDTH) / 2, this.setupExtraToggleButtonY(cardTop, this.setupExtraToggleRowIndex(19)), SETUP_EXTRA_TOGGLE_BUTTON_WIDTH, SETUP_EXTRA_TOGGLE_BUTTON_HEIGHT).m_253136_());
        }
        if (this.viewState.hasKenjakuRetainedTechniqueEntries()) {
            List<TechniqueSettingKenjakuRetainedEntry> entries = this.viewState.kenjakuRetainedTechniqueEntries();
            int sectionTop = this.setupKenjakuRetainedHeaderY(cardTop);
            // The index is capped by both the entry count and the two-button array.
            for (int index = 0; index < entries.size() && index < this.kenjakuRetainedTechniqueButtons.length; index++) {
                TechniqueSettingKenjakuRetainedEntry entry = entries.get(index);
                this.kenjakuRetainedTechniqueButtons[index] = this.m_142416_(Button.m_253074_(
                        Component.m_237113_(entry.sourceName()),
                        button -> this.sendKenjakuRetainedTechniqueToggle(entry)
                ).m_252987_(cardLeft + (this.cardWidth() - SETUP_EXTRA_TOGGLE_BUTTON_WIDTH) / 2, sectionTop + SETUP_KENJAKU_RETAINED_HEADER_HEIGHT + index * SETUP_KENJAKU_RETAINED_ROW_STEP, SETUP_EXTRA_TOGGLE_BUTTON_WIDTH, SETUP_EXTRA_TOGGLE_BUTTON_HEIGHT).m_253136_());
            }
        }
        this.updateSetupWidgetPositions();
    }

    /**
     * The control tab draws and hit-tests its rows by hand, so only the scroll offset is clamped
     * here.
     */
    private void buildControlWidgets() {
        this.clampControlAllyScrollOffset();
    }

    /**
     * Recomputes every setup button's scrolled position after any offset change or layout change.
     * It does nothing off the setup tab because the arrays then hold only nulls. A domain button
     * whose entry index is now past the end of the list gets a null entry and is therefore
     * centered.
     */
    private void updateSetupWidgetPositions() {
        if (this.activeTab != MenuTab.SETUP) {
            return;
        }
        int cardLeft = this.cardLeft();
        int cardTop = this.cardTop();
        for (TechniqueSettingCategory category : CATEGORIES) {
            this.updateSetupButtonPosition(
                    this.setupNormalButtons[category.id()],
                    this.setupTableColumnX(cardLeft, TechniqueInputSlot.NORMAL),
                    this.setupTableRowY(cardTop, category)
            );
            this.updateSetupButtonPosition(
                    this.setupCrouchButtons[category.id()],
                    this.setupTableColumnX(cardLeft, TechniqueInputSlot.CROUCH),
                    this.setupTableRowY(cardTop, category)
            );
        }
        for (int index = 0; index < this.domainImbueButtons.size(); index++) {
            TechniqueSettingDomainImbueEntry entry = index < this.viewState.domainImbueEntries().size()
                    ? this.viewState.domainImbueEntries().get(index)
                    : null;
            this.updateSetupButtonPosition(
                    this.domainImbueButtons.get(index),
                    this.setupDomainImbueButtonX(cardLeft, entry),
                    this.setupDomainImbueButtonY(cardTop, index)
            );
        }
        this.updateSetupButtonPosition(
                this.naoyaFastFrameButton,
                cardLeft + (this.cardWidth() - SETUP_EXTRA_TOGGLE_BUTTON_WIDTH) / 2,
                this.setupExtraToggleButtonY(cardTop, this.setupExtraToggleRowIndex(19))
        );
        int sectionTop = this.setupKenjakuRetainedHeaderY(cardTop);
        for (int index = 0; index < this.kenjakuRetainedTechniqueButtons.length; index++) {
            this.updateSetupButtonPosition(
                    this.kenjakuRetainedTechniqueButtons[index],
                    cardLeft + (this.cardWidth() - SETUP_EXTRA_TOGGLE_BUTTON_WIDTH) / 2,
                    sectionTop + SETUP_KENJAKU_RETAINED_HEADER_HEIGHT + index * SETUP_KENJAKU_RETAINED_ROW_STEP
            );
        }
    }

    /**
     * The flag f_93624_ is set true when any part of the button overlaps the setup viewport. For
     * example, with a viewport top of cardTop+70, a 20 px button scrolled to cardTop+56 ends at
     * cardTop+76 and stays flagged; at cardTop+50 it ends exactly at cardTop+70 and is cleared.
     */
    private void updateSetupButtonPosition(Button button, int x, int unscrolledY) {
        if (button == null) {
            return;
        }
        int y = this.setupScrolledY(unscrolledY);
        button.m_252865_(x);
        button.m_253211_(y);
        button.f_93624_ = y + button.m_93694_() > this.setupViewportTop(this.cardTop())
                && y < this.setupViewportBottom(this.cardTop());
    }

    /**
     * Runs every frame. The active tab is bold and the others gray, and setup labels are rebuilt
     * from viewState, so a server-side change to a selection or mode appears without recreating
     * the buttons.
     */
    private void refreshButtonLabels() {
        if (this.registrationTabButton != null) {
            this.registrationTabButton.m_93666_(this.tabLabel(MenuTab.REGISTRATION));
        }
        if (this.setupTabButton != null) {
            this.setupTabButton.m_93666_(this.tabLabel(MenuTab.SETUP));
        }
        if (this.summonControlTabButton != null) {
            this.summonControlTabButton.m_93666_(this.tabLabel(MenuTab.SHIKIGAMI_CONTROL));
        }

        if (this.activeTab == MenuTab.SETUP) {
            this.refreshSetupLabels();
            if (this.naoyaFastFrameButton != null) {
                MutableComponent label = Component.m_237115_("screen.jja.technique_management.setting.naoya_fast_frame_generation");
                this.naoyaFastFrameButton.m_93666_(this.viewState.naoyaFastFrameGenerationEnabled()
                        ? label.m_6881_().m_130940_(ChatFormatting.BOLD)
                        : label.m_6881_().m_130940_(ChatFormatting.GRAY));
            }
            this.refreshKenjakuRetainedTechniqueButtonLabels();
        }
    }

    /**
     * The offset is clamped every frame because a refreshed candidate list may have shrunk. The
     * region set by m_280588_ is undone by m_280618_ in a finally block, so an exception while
     * drawing rows cannot leave the clip applied to later drawing.
     */
    private void drawRegistrationContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        this.clampRegistrationScrollOffset();
        int left = this.cardLeft();
        int top = this.cardTop();
        this.drawRegistrationPaneBackground(guiGraphics, left, top);
        guiGraphics.m_280588_(left + 11, top + 52, left + this.cardWidth() - 12, this.registrationPaneBottom(top));
        try {
            this.drawRegistrationSlotRows(guiGraphics, mouseX, mouseY, left, top);
            this.drawRegistrationTechniqueRows(guiGraphics, mouseX, mouseY, left, top);
        } finally {
            guiGraphics.m_280618_();
        }
    }

    /**
     * Two dark panes meet at the card's horizontal center, with a one-pixel divider between them.
     */
    private void drawRegistrationPaneBackground(GuiGraphics guiGraphics, int left, int top) {
        int paneTop = top + 52;
        int paneBottom = this.registrationPaneBottom(top);
        int dividerX = this.registrationDividerX(left);
        guiGraphics.m_280509_(left + 11, paneTop, dividerX, paneBottom, 0xAA0F141A);
        guiGraphics.m_280509_(dividerX + 1, paneTop, left + this.cardWidth() - 12, paneBottom, 0xAA0F141A);
        guiGraphics.m_280509_(dividerX, paneTop + 1, dividerX + 1, paneBottom - 1, 0xFF252A33);
    }

    /**
     * A slot under a dragged candidate is highlighted in preference to the selected slot, so the
     * highlight shows where a drop will land. The empty-list message is drawn here but centered
     * over the right-hand technique column, 34 px below the first slot row.
     */
    private void drawRegistrationSlotRows(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top) {
        List<TechniqueSlotCandidate> candidates = this.viewState.registrationCandidates();
        int dropTargetSlot = this.currentRegistrationDropTargetSlot(mouseX, mouseY, left, top);
        int highlightedSlot = dropTargetSlot != 0 ? dropTargetSlot : this.selectedRegistrationSlot;
        int rowX = this.registrationSlotRowX(left);
        int rowWidth = this.registrationSlotRowWidth(left);
        for (int slot = 1; slot <= 10; slot++) {
            int rowY = top + REGISTRATION_SLOT_START_Y + (slot - 1) * REGISTRATION_SLOT_ROW_STEP;
            boolean selected = highlightedSlot == slot;
            boolean hovered = this.isMouseOverArea(mouseX, mouseY, rowX, rowY, rowWidth, REGISTRATION_SLOT_ROW_HEIGHT);
            this.drawRowBackground(guiGraphics, rowX, rowY, rowWidth, REGISTRATION_SLOT_ROW_HEIGHT, selected, hovered);
            this.drawClippedString(guiGraphics, this.registrationSlotLabel(slot).getString(), rowX + 6, rowY + 3, rowWidth - 12, selected ? 0xF3F4F6 : 0xE5E7EB);
        }
        if (candidates.isEmpty()) {
            MutableComponent empty = Component.m_237115_("screen.jja.technique_management.slots.empty");
            guiGraphics.m_280653_(this.f_96547_, empty, this.registrationTechniqueRowX(left) + this.registrationTechniqueRowWidth() / 2, top + REGISTRATION_SLOT_START_Y + 34, 0x9CA3AF);
        }
    }

    /**
     * Only the rows inside the frame are drawn, starting at the clamped scroll offset. Text is
     * dimmed while no slot is selected because a plain click on a candidate then registers
     * nothing; only a drag onto a slot does.
     */
    private void drawRegistrationTechniqueRows(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top) {
        List<TechniqueSlotCandidate> candidates = this.viewState.registrationCandidates();
        if (candidates.isEmpty()) {
            return;
        }
        int visibleRows = this.registrationVisibleRows(candidates.size());
        int maxScrollOffset = Math.max(0, candidates.size() - visibleRows);
        int startIndex = Math.min(this.registrationScrollOffset, maxScrollOffset);
        int rowX = this.registrationTechniqueRowX(left);
        int rowWidth = this.registrationTechniqueRowWidth();
        int rowY = top + REGISTRATION_TECHNIQUE_START_Y;
        for (int rowIndex = 0; rowIndex < visibleRows; rowIndex++) {
            int candidateIndex = startIndex + rowIndex;
            if (candidateIndex >= candidates.size()) {
                break;
            }
            int currentRowY = rowY + rowIndex * REGISTRATION_TECHNIQUE_ROW_STEP;
            TechniqueSlotCandidate candidate = candidates.get(candidateIndex);
            boolean hovered = this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, REGISTRATION_TECHNIQUE_ROW_HEIGHT);
            this.drawRowBackground(guiGraphics, rowX, currentRowY, rowWidth, REGISTRATION_TECHNIQUE_ROW_HEIGHT, false, hovered);
            int textColor = this.selectedRegistrationSlot == 0 ? 0x7C8795 : (hovered ? 0xF8FAFC : 0xE5E7EB);
            this.drawClippedString(guiGraphics, candidate.displayName(this.player(), this.viewState.activeCurseTechniqueId()), rowX + 6, currentRowY + 3, rowWidth - 10, textColor);
        }
        if (maxScrollOffset > 0) {
            this.drawRegistrationScrollBar(guiGraphics, left, top, visibleRows, candidates.size(), maxScrollOffset);
        }
    }

    /**
     * The thumb is proportional to the visible fraction but at least 12 px. For 15 candidates with
     * 10 visible, the track is 158 px and the thumb max(12, 158 * 10 / 15) = 105. At offset 2 of 5
     * the thumb sits (158 - 105) * 2 / 5 = 21 px down.
     */
    private void drawRegistrationScrollBar(GuiGraphics guiGraphics, int left, int top, int visibleRows, int totalRows, int maxScrollOffset) {
        int trackLeft = this.registrationScrollBarX(left);
        int trackTop = top + REGISTRATION_TECHNIQUE_START_Y;
        int trackHeight = this.registrationTechniqueListHeight();
        guiGraphics.m_280509_(trackLeft, trackTop, trackLeft + REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH, trackTop + trackHeight, 0x66111418);
        int thumbHeight = Math.max(12, trackHeight * visibleRows / totalRows);
        int thumbOffset = (trackHeight - thumbHeight) * this.registrationScrollOffset / maxScrollOffset;
        guiGraphics.m_280509_(trackLeft, trackTop + thumbOffset, trackLeft + REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH, trackTop + thumbOffset + thumbHeight, CARD_ACCENT);
    }

    /**
     * The scrollbar is tested first so that a press on it never starts a candidate drag. Left and
     * right clicks both select slots and both start candidate presses. A slot click records slot,
     * button and tick so the next click can be recognised as a repeat.
     */
    private boolean handleRegistrationMouseClicked(double mouseX, double mouseY, int button) {
        int left = this.cardLeft();
        int top = this.cardTop();

        if (button == 0 && this.isMouseOverRegistrationScrollBar(mouseX, mouseY)) {
            this.clearRegistrationPointerState();
            this.registrationScrollDragging = true;
            this.updateRegistrationScrollOffsetFromMouseY(mouseY);
            return true;
        }

        if (button == 0 || button == 1) {
            int slot = this.slotAt(mouseX, mouseY, left, top);
            if (slot != 0) {
                long currentTick = this.currentRegistrationGameTime();
                // A second quick click on the same slot with the same button clears its registration.
                if (this.isRecentRegistrationSlotClick(slot, button, currentTick)
                        && this.hasRegisteredTechniqueInSlot(slot)) {
                    this.clearRegisteredTechnique(slot);
                    this.clearRegistrationPointerState();
                    return true;
                }

                this.selectedRegistrationSlot = slot;
                this.registrationLastSlotClickSlot = slot;
                this.registrationLastSlotClickButton = button;
                this.registrationLastSlotClickTick = currentTick;
                this.clearRegistrationPointerState();
                return true;
            }
        }

        if (button == 0 || button == 1) {
            RegistrationCandidateHit candidateHit = this.candidateHitAt(mouseX, mouseY, left, top);
            if (candidateHit != null) {
                this.beginRegistrationCandidateDrag(candidateHit, button, mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes drags by the button that pressed the candidate. The dragged flag is set once and
     * never cleared until the pointer state is reset, so moving back over the row does not turn
     * the drag back into a click.
     */
    private boolean handleRegistrationMouseDragged(double mouseX, double mouseY, int button) {
        if (this.registrationPressedCandidate != null && button == this.registrationPressedButton) {
            if (!this.registrationPressedCandidateDragged
                    && this.isOutsidePressedRegistrationCandidateRow(mouseX, mouseY)) {
                this.registrationPressedCandidateDragged = true;
            }
            return true;
        }

        return false;
    }

    /**
     * A dragged release over a slot registers into that slot. A release that never left the row
     * registers into the already selected slot: selecting slot 3 and then clicking a candidate
     * assigns it to slot 3. Every other release just cancels the press. Each path returns true, so
     * the press is always consumed.
     */
    private boolean handleRegistrationMouseReleased(double mouseX, double mouseY, int button) {
        if (this.registrationPressedCandidate != null && button == this.registrationPressedButton) {
            int left = this.cardLeft();
            int top = this.cardTop();
            if (!this.registrationPressedCandidateDragged
                    && this.isOutsidePressedRegistrationCandidateRow(mouseX, mouseY)) {
                this.registrationPressedCandidateDragged = true;
            }
            int slot = this.slotAt(mouseX, mouseY, left, top);
            if (this.registrationPressedCandidateDragged && slot != 0) {
                this.registerCandidate(slot, this.registrationPressedCandidate);
                this.clearRegistrationPointerState();
                return true;
            }
            if (!this.registrationPressedCandidateDragged && this.selectedRegistrationSlot != 0) {
                this.registerCandidate(this.selectedRegistrationSlot, this.registrationPressedCandidate);
                this.clearRegistrationPointerState();
                return true;
            }
            this.clearRegistrationPointerState();
            return true;
        }

        return false;
    }

    /**
     * Moves one candidate row per scroll event regardless of scrollY's size; a positive value
     * scrolls toward the top. Returning false when already at a limit lets the event reach super.
     */
    private boolean handleRegistrationMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!this.isMouseOverRegistrationTechniqueList(mouseX, mouseY)) {
            return false;
        }

        if (scrollY == 0.0D) {
            return false;
        }

        int direction = scrollY > 0.0D ? -1 : 1;
        int newOffset = this.registrationScrollOffset + direction;
        int maxScrollOffset = this.registrationMaxScrollOffset();
        if (newOffset < 0) {
            newOffset = 0;
        } else if (newOffset > maxScrollOffset) {
            newOffset = maxScrollOffset;
        }

        if (newOffset == this.registrationScrollOffset) {
            return false;
        }
        this.registrationScrollOffset = newOffset;
        return true;
    }

    /**
     * Returns 1 to 10 for the row under the pointer, or 0 when the pointer is in a 2 px gap or
     * outside the slot column.
     */
    private int slotAt(double mouseX, double mouseY, int left, int top) {
        int rowX = this.registrationSlotRowX(left);
        int rowWidth = this.registrationSlotRowWidth(left);
        for (int slot = 1; slot <= 10; slot++) {
            int rowY = top + REGISTRATION_SLOT_START_Y + (slot - 1) * REGISTRATION_SLOT_ROW_STEP;
            if (this.isMouseOverArea(mouseX, mouseY, rowX, rowY, rowWidth, REGISTRATION_SLOT_ROW_HEIGHT)) {
                return slot;
            }
        }
        return 0;
    }

    /**
     * Uses the same row geometry and scroll clamping as drawRegistrationTechniqueRows, so a hit
     * always matches the row drawn under the pointer. The returned hit carries the row rectangle
     * needed later for drag detection.
     */
    private RegistrationCandidateHit candidateHitAt(double mouseX, double mouseY, int left, int top) {
        List<TechniqueSlotCandidate> candidates = this.viewState.registrationCandidates();
        if (candidates.isEmpty()) {
            return null;
        }

        int visibleRows = this.registrationVisibleRows(candidates.size());
        int maxScrollOffset = Math.max(0, candidates.size() - visibleRows);
        int startIndex = Math.min(this.registrationScrollOffset, maxScrollOffset);
        int rowX = this.registrationTechniqueRowX(left);
        int rowWidth = this.registrationTechniqueRowWidth();
        int rowY = top + REGISTRATION_TECHNIQUE_START_Y;
        for (int rowIndex = 0; rowIndex < visibleRows; rowIndex++) {
            int candidateIndex = startIndex + rowIndex;
            if (candidateIndex >= candidates.size()) {
                break;
            }

            int currentRowY = rowY + rowIndex * REGISTRATION_TECHNIQUE_ROW_STEP;
            if (this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, REGISTRATION_TECHNIQUE_ROW_HEIGHT)) {
                return new RegistrationCandidateHit(candidates.get(candidateIndex), rowX, currentRowY, rowWidth);
            }
        }
        return null;
    }

    /**
     * The hit area includes the scrollbar gap and track, so scrolling with the wheel over the bar
     * also scrolls the list.
     */
    private boolean isMouseOverRegistrationTechniqueList(double mouseX, double mouseY) {
        int left = this.registrationTechniqueRowX(this.cardLeft());
        int top = this.cardTop() + REGISTRATION_TECHNIQUE_START_Y;
        int width = this.registrationTechniqueRowWidth() + REGISTRATION_TECHNIQUE_SCROLLBAR_GAP + REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH;
        int height = this.registrationTechniqueListHeight();
        return this.isMouseOverArea(mouseX, mouseY, left, top, width, height);
    }

    /**
     * When the list does not scroll, no bar is drawn and this returns false so the area behaves
     * like empty space.
     */
    private boolean isMouseOverRegistrationScrollBar(double mouseX, double mouseY) {
        if (this.registrationMaxScrollOffset() <= 0) {
            return false;
        }
        int left = this.registrationScrollBarX(this.cardLeft());
        int top = this.cardTop() + REGISTRATION_TECHNIQUE_START_Y;
        int height = this.registrationTechniqueListHeight();
        return this.isMouseOverArea(mouseX, mouseY, left, top, REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH, height);
    }

    /**
     * Maps the pointer to an offset so that the thumb centre follows it. With a 158 px track, a
     * 105 px thumb, 53 px of travel and a maximum of 5, a pointer 80 px below the track top gives
     * (80 - 52.5) * 5 / 53 = 2.59, rounded to 3.
     */
    private void updateRegistrationScrollOffsetFromMouseY(double mouseY) {
        int maxScrollOffset = this.registrationMaxScrollOffset();
        if (maxScrollOffset <= 0) {
            this.registrationScrollOffset = 0;
            return;
        }

        List<TechniqueSlotCandidate> candidates = this.viewState.registrationCandidates();
        int visibleRows = this.registrationVisibleRows(candidates.size());
        int trackHeight = this.registrationTechniqueListHeight();
        int thumbHeight = Math.max(12, trackHeight * visibleRows / candidates.size());
        int draggableHeight = Math.max(0, trackHeight - thumbHeight);
        if (draggableHeight == 0) {
            this.registrationScrollOffset = 0;
            return;
        }

        double trackTop = this.cardTop() + REGISTRATION_TECHNIQUE_START_Y;
        double relativeY = mouseY - trackTop - thumbHeight / 2.0D;
        int newOffset = (int) Math.round(relativeY * maxScrollOffset / draggableHeight);
        if (newOffset < 0) {
            newOffset = 0;
        } else if (newOffset > maxScrollOffset) {
            newOffset = maxScrollOffset;
        }
        this.registrationScrollOffset = newOffset;
    }

    /**
     * A drop target exists only after the press has become a drag. A plain press returns 0 so the
     * selected slot stays highlighted.
     */
    private int currentRegistrationDropTargetSlot(double mouseX, double mouseY, int left, int top) {
        if (this.registrationPressedCandidate == null || !this.registrationPressedCandidateDragged) {
            return 0;
        }
        return this.slotAt(mouseX, mouseY, left, top);
    }

    /**
     * A half-open rectangle test: the right and bottom edges are excluded, so adjacent rows never
     * both match.
     */
    private boolean isMouseOverArea(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Selected rows get accent borders on the top and bottom; all rows share the dark left and
     * lighter right edges drawn last.
     */
    private void drawRowBackground(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean selected, boolean hovered) {
        int fill = selected ? 0xFF243041 : (hovered ? 0xFF1C222B : 0xFF151920);
        int topBorder = selected ? CARD_ACCENT : CARD_BORDER_DARK;
        int bottomBorder = selected ? CARD_ACCENT : CARD_BORDER;
        guiGraphics.m_280509_(x, y, x + width, y + height, fill);
        guiGraphics.m_280509_(x, y, x + width, y + 1, topBorder);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, bottomBorder);
        guiGraphics.m_280509_(x, y, x + 1, y + height, CARD_BORDER_DARK);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, CARD_BORDER);
    }

    /**
     * Text is cut to the width by m_92834_ and also clipped to a box from one pixel above y to ten
     * pixels below it. This keeps shadows and glyphs from spilling into neighbouring rows. Null
     * text or a non-positive width draws nothing.
     */
    private void drawClippedString(GuiGraphics guiGraphics, String value, int x, int y, int width, int color) {
        if (value == null || width <= 0) {
            return;
        }
        Objects.requireNonNull(this.f_96547_);
        guiGraphics.m_280588_(x, y - 1, x + width, y + 9 + 1);
        try {
            guiGraphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(value, width), x, y, color, true);
        } finally {
            guiGraphics.m_280618_();
        }
    }

    /**
     * Builds the slot label from three parts: a zero-padded slot number (slot 7 becomes "07"), the
     * key label for that slot, and the registered technique name, combined through the
     * options.generic_value format.
     */
    private Component registrationSlotLabel(int slot) {
        return Component.m_237110_(
            "options.generic_value",
            Component.m_237110_(
                    "screen.jja.technique_management.slot.label",
                    String.format(Locale.ROOT, "%02d", slot),
                    JjaSkillKeyMappings.getSkillSlotKeyLabel(slot)
            ),
            this.registrationSlotTechniqueLabel(slot)
        );
    }

    /**
     * The row rectangle is stored rather than looked up again later, so the drag threshold stays
     * tied to where the press happened even if the list changes underneath.
     */
    private void beginRegistrationCandidateDrag(RegistrationCandidateHit candidateHit, int button, double mouseX, double mouseY) {
        this.registrationPressedCandidate = candidateHit.candidate();
        this.registrationPressedButton = button;
        this.registrationPressedGrabOffsetX = mouseX - candidateHit.rowX();
        this.registrationPressedGrabOffsetY = mouseY - candidateHit.rowY();
        this.registrationPressedRowX = candidateHit.rowX();
        this.registrationPressedRowY = candidateHit.rowY();
        this.registrationPressedRowWidth = candidateHit.rowWidth();
        this.registrationPressedCandidateDragged = false;
    }

    /**
     * Expands the pressed row by the drag margin on every side. A row at x 210, y 82, width 170
     * becomes 208, 80, 174 by 18, and the pointer must leave that box.
     */
    private boolean isOutsidePressedRegistrationCandidateRow(double mouseX, double mouseY) {
        int left = this.registrationPressedRowX - REGISTRATION_CANDIDATE_DRAG_MARGIN;
        int top = this.registrationPressedRowY - REGISTRATION_CANDIDATE_DRAG_MARGIN;
        int width = this.registrationPressedRowWidth + REGISTRATION_CANDIDATE_DRAG_MARGIN * 2;
        int height = REGISTRATION_TECHNIQUE_ROW_HEIGHT + REGISTRATION_CANDIDATE_DRAG_MARGIN * 2;
        return !this.isMouseOverArea(mouseX, mouseY, left, top, width, height);
    }

    /**
     * Sends the slot with the candidate's select id and canonical name, then clears the selection
     * and the double-click memory. The next plain candidate click needs a fresh slot choice.
     */
    private void registerCandidate(int slot, TechniqueSlotCandidate candidate) {
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueSlotAssignMessage(slot, candidate.selectTechniqueId(), candidate.canonicalName()));
        this.selectedRegistrationSlot = 0;
        this.clearRegistrationSlotClickState();
    }

    /**
     * Clearing uses id 0 and an empty name in the same assign message.
     */
    private void clearRegisteredTechnique(int slot) {
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueSlotAssignMessage(slot, 0, ""));
        this.selectedRegistrationSlot = 0;
        this.clearRegistrationSlotClickState();
    }

    /**
     * Looks up the registration under the context id that MahitoInstantSpiritBodyService derives
     * from the active technique id. A context id of 0 or a missing player or skill state counts as
     * empty, which blocks double-click clearing.
     */
    private boolean hasRegisteredTechniqueInSlot(int slot) {
        Player player = this.player();
        if (player == null) {
            return false;
        }
        if (!JjaPlayerStateApi.hasSkillState(player)) {
            return false;
        }
        int ctId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(player, JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player));
        return ctId != 0 && JjaPlayerStateApi.hasRegisteredCurseTechnique(player, slot, ctId);
    }

    /**
     * A repeat counts when both ticks are non-negative, at most 10 ticks apart inclusive, on the
     * same slot and with the same button. Because unavailable time is -1, double-click clearing
     * cannot happen without it.
     */
    private boolean isRecentRegistrationSlotClick(int slot, int button, long currentTick) {
        return currentTick >= 0L
                && this.registrationLastSlotClickTick >= 0L
                && currentTick - this.registrationLastSlotClickTick <= 10L
                && this.registrationLastSlotClickSlot == slot
                && this.registrationLastSlotClickButton == button;
    }

    /**
     * Reads m_46467_ from f_96541_.f_91073_ and returns -1 when either is null.
     */
    private long currentRegistrationGameTime() {
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            return this.f_96541_.f_91073_.m_46467_();
        }
        return -1L;
    }

    /**
     * Also ends a registration scrollbar drag, because a new press on a slot or candidate must not
     * leave the bar still following the pointer.
     */
    private void clearRegistrationPointerState() {
        this.registrationScrollDragging = false;
        this.registrationPressedCandidate = null;
        this.registrationPressedButton = -1;
        this.registrationPressedGrabOffsetX = 0.0D;
        this.registrationPressedGrabOffsetY = 0.0D;
        this.registrationPressedRowX = 0;
        this.registrationPressedRowY = 0;
        this.registrationPressedRowWidth = 0;
        this.registrationPressedCandidateDragged = false;
    }

    /**
     * Returns whether any tab had a scroll drag in progress. The release handler uses this to
     * consume the release that ends it.
     */
    private boolean clearActiveScrollDragState() {
        boolean hadActiveDrag = this.registrationScrollDragging
                || this.setupContentScrollDragging
                || this.summonControlContentScrollDragging;
        this.registrationScrollDragging = false;
        this.setupContentScrollDragging = false;
        this.summonControlContentScrollDragging = false;
        return hadActiveDrag;
    }

    private void clearRegistrationSlotClickState() {
        this.registrationLastSlotClickSlot = 0;
        this.registrationLastSlotClickButton = -1;
        this.registrationLastSlotClickTick = -1L;
    }

    /**
     * Each missing piece falls back to the key.keyboard.unknown text. The registration is looked
     * up under the derived context id, but the display name is resolved with the raw active
     * technique id.
     */
    private Component registrationSlotTechniqueLabel(int slot) {
        Player player = this.player();
        if (player == null) {
            return Component.m_237115_("key.keyboard.unknown");
        }
        if (!JjaPlayerStateApi.hasSkillState(player)) {
            return Component.m_237115_("key.keyboard.unknown");
        }
        int ctId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player);
        int registrationCtId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(player, ctId);
        if (registrationCtId == 0 || !JjaPlayerStateApi.hasRegisteredCurseTechnique(player, slot, registrationCtId)) {
            return Component.m_237115_("key.keyboard.unknown");
        }
        int selectTechniqueId = JjaPlayerStateApi.getRegisteredCurseTechnique(player, slot, registrationCtId);
        String canonicalName = JjaPlayerStateApi.getRegisteredCurseTechniqueName(player, slot, registrationCtId);
        if (canonicalName == null || canonicalName.isEmpty()) {
            return Component.m_237115_("key.keyboard.unknown");
        }
        String displayName = JjaTechniqueDisplayNameResolver.resolveDisplayName(player, ctId, selectTechniqueId, canonicalName);
        if (displayName == null || displayName.isEmpty()) {
            return Component.m_237115_("key.keyboard.unknown");
        }
        return Component.m_237113_(displayName);
    }

    /**
     * The shared vertical split used by the registration panes, setup columns and control columns.
     */
    private int registrationDividerX(int cardLeft) {
        return cardLeft + this.cardWidth() / 2;
    }

    /**
     * Column 0 runs from the pane's left edge to the divider, and column 1 from one pixel right of
     * the divider to the pane's right edge.
     */
    private int splitColumnLeft(int cardLeft, int columnId) {
        return columnId == 0 ? this.setupPaneContentLeft(cardLeft) : this.registrationDividerX(cardLeft) + 1;
    }

    private int splitColumnRight(int cardLeft, int columnId) {
        return columnId == 0 ? this.registrationDividerX(cardLeft) : this.setupPaneContentRight(cardLeft);
    }

    private int splitColumnContentX(int cardLeft, int columnId) {
        return this.splitColumnLeft(cardLeft, columnId) + SETUP_SPLIT_PANE_CONTENT_INSET;
    }

    /**
     * Never below 1. On a 400-wide card column 0 spans 189 px, giving 189 - 14 = 175, and column 1
     * spans 187 px, giving 173.
     */
    private int splitColumnContentWidth(int cardLeft, int columnId) {
        return Math.max(1, this.splitColumnRight(cardLeft, columnId) - this.splitColumnLeft(cardLeft, columnId) - SETUP_SPLIT_PANE_CONTENT_INSET * 2);
    }

    private int registrationSlotRowX(int cardLeft) {
        return cardLeft + REGISTRATION_SLOT_X_OFFSET;
    }

    /**
     * Never narrower than 96 px. On a 400-wide card it is 200 - 14 - 6 = 180.
     */
    private int registrationSlotRowWidth(int cardLeft) {
        return Math.max(96, this.registrationDividerX(cardLeft) - this.registrationSlotRowX(cardLeft) - 6);
    }

    private int registrationTechniqueRowX(int cardLeft) {
        return this.registrationDividerX(cardLeft) + REGISTRATION_TECHNIQUE_X_PADDING;
    }

    /**
     * On a 400-wide card the rows start 210 px in and are 400 - 210 - 4 - 4 - 12 = 170 wide. That
     * ends them 4 px before the scrollbar at 384.
     */
    private int registrationTechniqueRowWidth() {
        int cardLeft = this.cardLeft();
        return cardLeft + this.cardWidth() - this.registrationTechniqueRowX(cardLeft) - REGISTRATION_TECHNIQUE_SCROLLBAR_GAP - REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH - 12;
    }

    private int registrationScrollBarX(int cardLeft) {
        return cardLeft + this.cardWidth() - 12 - REGISTRATION_TECHNIQUE_SCROLLBAR_WIDTH;
    }

    /**
     * Counts the candidates that do not fit in the visible rows; 0 means the list does not scroll.
     */
    private int registrationMaxScrollOffset() {
        return Math.max(0, this.viewState.registrationCandidates().size() - this.registrationVisibleRows(this.viewState.registrationCandidates().size()));
    }

    /**
     * The visible rows are the frame rows capped by the candidate count, so a short list never
     * draws empty frames.
     */
    private int registrationVisibleRows(int candidateCount) {
        return Math.min(this.registrationFrameRows(candidateCount), Math.max(candidateCount, 0));
    }

    private int registrationTechniqueListHeight() {
        return listHeight(this.registrationFrameRows(this.viewState.registrationCandidates().size()), REGISTRATION_TECHNIQUE_ROW_STEP, REGISTRATION_TECHNIQUE_ROW_HEIGHT);
    }

    private int registrationPaneBottom(int cardTop) {
        return cardTop + this.cardHeight() - 12;
    }

    /**
     * Counts how many slot-pitch rows fit between the first slot row and the pane bottom. On the
     * minimum card this is rowsFitting(170, 16, 14) = 10.
     */
    private int registrationAvailableRows() {
        return rowsFitting(this.registrationPaneBottom(this.cardTop()) - (this.cardTop() + REGISTRATION_SLOT_START_Y), REGISTRATION_SLOT_ROW_STEP, REGISTRATION_SLOT_ROW_HEIGHT);
    }

    private int behaviorVisibleRows(int behaviorCount) {
        return Math.max(behaviorCount, 0);
    }

    /**
     * Unlike listHeight, which treats zero rows as one, an empty behavior list has no height here,
     * so the following sections move up.
     */
    private int behaviorListHeight() {
        int rows = this.behaviorMaxSlotEntryCount();
        return rows <= 0 ? 0 : listHeight(rows, SETUP_BEHAVIOR_ROW_STEP, SETUP_BEHAVIOR_ROW_HEIGHT);
    }

    /**
     * Keeps the offset between 0 and the current maximum. It must run after any change to the
     * candidate list.
     */
    private void clampRegistrationScrollOffset() {
        int maxScrollOffset = this.registrationMaxScrollOffset();
        if (this.registrationScrollOffset < 0) {
            this.registrationScrollOffset = 0;
        } else if (this.registrationScrollOffset > maxScrollOffset) {
            this.registrationScrollOffset = maxScrollOffset;
        }
    }

    /**
     * Only visible categories are relabelled. Hidden categories hold null buttons, and the
     * domain-imbue labels are refreshed in the same pass.
     */
    private void refreshSetupLabels() {
        for (TechniqueSettingCategory category : CATEGORIES) {
            if (!this.viewState.isVisible(category)) {
                continue;
            }
            Button normalButton = this.setupNormalButtons[category.id()];
            Button crouchButton = this.setupCrouchButtons[category.id()];
            if (normalButton != null) {
                this.refreshSetupButtonLabel(normalButton, this.buildSetupLabel(category, TechniqueInputSlot.NORMAL));
            }
            if (crouchButton != null) {
                this.refreshSetupButtonLabel(crouchButton, this.buildSetupLabel(category, TechniqueInputSlot.CROUCH));
            }
        }
        this.refreshDomainImbueButtonLabels();
    }

    /**
     * Leaves 12 px of the button width for its border padding when shortening the label.
     */
    private void refreshSetupButtonLabel(Button button, Component label) {
        button.m_93666_(Component.m_237113_(clippedText(label.getString(), button.m_5711_() - 12)));
    }

    /**
     * A retained entry shows in bold, any other in gray. The bottom accent for retained entries is
     * drawn separately after the widgets.
     */
    private void refreshKenjakuRetainedTechniqueButtonLabels() {
        List<TechniqueSettingKenjakuRetainedEntry> entries = this.viewState.kenjakuRetainedTechniqueEntries();
        for (int index = 0; index < this.kenjakuRetainedTechniqueButtons.length; index++) {
            Button button = this.kenjakuRetainedTechniqueButtons[index];
            if (button == null || index >= entries.size()) {
                continue;
            }
            TechniqueSettingKenjakuRetainedEntry entry = entries.get(index);
            MutableComponent label = Component.m_237113_(clippedText(entry.sourceName(), button.m_5711_() - 12));
            button.m_93666_(entry.retained()
                    ? label.m_130940_(ChatFormatting.BOLD)
                    : label.m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Walks the buttons and entries together and stops at the shorter of the two, so a mismatch
     * after a state change never indexes past either list.
     */
    private void refreshDomainImbueButtonLabels() {
        List<TechniqueSettingDomainImbueEntry> entries = this.viewState.domainImbueEntries();
        for (int index = 0; index < this.domainImbueButtons.size() && index < entries.size(); index++) {
            Button button = this.domainImbueButtons.get(index);
            TechniqueSettingDomainImbueEntry entry = entries.get(index);
            MutableComponent label = Component.m_237113_(clippedText(this.domainImbueButtonText(entry), button.m_5711_() - 12));
            button.m_93666_(styleDomainImbueButtonLabel(label, entry));
        }
    }

    /**
     * Produces "name [cost]". A null entry yields an empty name and a cost of 0, and only the
     * crystal entry has formatting codes removed from its name.
     */
    private String domainImbueButtonText(TechniqueSettingDomainImbueEntry entry) {
        String displayName = entry == null ? "" : entry.displayName();
        if (isCrystalSelfDestructDomainImbueEntry(entry)) {
            displayName = stripDomainImbueDisplayFormatting(displayName);
        }
        long displayCost = entry == null ? 0L : entry.displayCost();
        return displayName + " [" + displayCost + "]";
    }

    /**
     * Runs the value through ChatFormatting.m_126649_ and turns a null input or result into an
     * empty string.
     */
    static String stripDomainImbueDisplayFormatting(String value) {
        String stripped = ChatFormatting.m_126649_(value == null ? "" : value);
        return stripped == null ? "" : stripped;
    }

    /**
     * All three ids must match, and a null entry never matches.
     */
    static boolean isCrystalSelfDestructDomainImbueEntry(TechniqueSettingDomainImbueEntry entry) {
        return entry != null
                && entry.curseTechniqueId() == CRYSTAL_CURSE_CT_ID
                && entry.selectTechniqueId() == CRYSTAL_SELF_DESTRUCT_SELECT_ID
                && entry.skillId() == CRYSTAL_SELF_DESTRUCT_SKILL_ID;
    }

    /**
     * The crystal entry uses dark red, with bold added for SURE_KILL. Every other entry uses bold
     * for SURE_KILL, plain for SURE_HIT and gray for DISABLED. A null label becomes an empty
     * component and a null entry counts as DISABLED.
     */
    static MutableComponent styleDomainImbueButtonLabel(MutableComponent label, TechniqueSettingDomainImbueEntry entry) {
        MutableComponent resolvedLabel = label == null ? Component.m_237119_() : label;
        DomainImbueMode mode = entry == null ? DomainImbueMode.DISABLED : entry.mode();
        if (isCrystalSelfDestructDomainImbueEntry(entry)) {
            return switch (mode) {
                case SURE_KILL -> resolvedLabel.m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
                case SURE_HIT -> resolvedLabel.m_130940_(ChatFormatting.DARK_RED);
                case DISABLED -> resolvedLabel.m_130940_(ChatFormatting.GRAY);
            };
        }
        return switch (mode == null ? DomainImbueMode.DISABLED : mode) {
            case SURE_KILL -> resolvedLabel.m_130940_(ChatFormatting.BOLD);
            case SURE_HIT -> resolvedLabel;
            case DISABLED -> resolvedLabel.m_130940_(ChatFormatting.GRAY);
        };
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it keeps as much as fits before a
     * three-dot ellipsis. When even the ellipsis does not fit, the text is only cut to the width.
     * Empty or null text, or a non-positive width, gives an empty string.
     */
    private String clippedText(String value, int width) {
        if (value == null || value.isEmpty() || width <= 0) {
            return "";
        }
        if (this.f_96547_.m_92895_(value) <= width) {
            return value;
        }
        String ellipsis = "...";
        int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
        if (width <= ellipsisWidth) {
            return this.f_96547_.m_92834_(value, width);
        }
        return this.f_96547_.m_92834_(value, width - ellipsisWidth) + ellipsis;
    }

    private Component buildSetupLabel(TechniqueSettingCategory category, TechniqueInputSlot slot) {
        return this.currentOptionLabel(category, slot);
    }

    private String resolveBehaviorEntryDisplayName(TechniqueSettingBehaviorEntry entry) {
        TechniqueBehaviorId behaviorId = TechniqueBehaviorId.fromKey(entry.behaviorKey());
        if (behaviorId == null) {
            return entry.displayName();
        }
        String displayName = JjaTechniqueDisplayNameResolver.resolveDisplayName(
                this.player(),
                behaviorId.curseTechniqueId(),
                0,
                behaviorId.displayCanonicalName()
        );
        return displayName == null || displayName.isEmpty() ? entry.displayName() : displayName;
    }

    /**
     * DOMAIN_TYPE selections are named through DomainTypeOption; every other category is read as
     * an AntiDomainTechniqueOption id.
     */
    private Component currentOptionLabel(TechniqueSettingCategory category, TechniqueInputSlot slot) {
        int selectionId = this.viewState.selectionId(category, slot);
        if (category == TechniqueSettingCategory.DOMAIN_TYPE) {
            return DomainTypeOption.fromId(selectionId).displayName();
        }
        return AntiDomainTechniqueOption.fromId(selectionId).displayName();
    }

    /**
     * Clamps and repositions the buttons on every frame so a shrinking state cannot leave them
     * misplaced. The input-slot column headers are drawn outside the clip at a fixed Y, so they
     * stay put while the rest scrolls beneath.
     */
    private void drawSetupContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        this.clampSetupContentScrollOffset();
        this.updateSetupWidgetPositions();
        int left = this.cardLeft();
        int top = this.cardTop();
        this.drawSetupPaneBackground(guiGraphics, left, top);
        this.drawSetupSectionLines(guiGraphics, left, top);
        if (this.setupNormalSneakVisible()) {
            this.drawSetupTable(guiGraphics, left, top);
        }

        guiGraphics.m_280588_(left + 11, this.setupViewportTop(top), left + this.cardWidth() - 12, this.setupViewportBottom(top));
        try {
            this.drawSetupDomainImbueHeader(guiGraphics, left, top);
            if (this.setupNormalSneakVisible()) {
                this.drawSetupBehaviorSection(guiGraphics, mouseX, mouseY, left, top);
            }
            this.drawKenjakuRetainedTechniqueHeader(guiGraphics, left, top);
        } finally {
            guiGraphics.m_280618_();
        }
        if (this.setupContentMaxScrollOffset() > 0) {
            this.drawSetupContentScrollBar(guiGraphics, left, top);
        }
    }

    /**
     * Falls back to the entry's canonical name when no display name can be resolved.
     */
    private String resolveSummonControlEntryDisplayName(SummonControlEntry entry) {
        String displayName = JjaTechniqueDisplayNameResolver.resolveDisplayName(
                this.player(),
                this.viewState.activeCurseTechniqueId(),
                entry.selectTechniqueId(),
                entry.canonicalName()
        );
        return displayName == null || displayName.isEmpty() ? entry.canonicalName() : displayName;
    }

    /**
     * The mode columns and ally rows scroll together under one clip. The empty-list message and
     * the scrollbar are drawn after the clip is released.
     */
    private void drawControlContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        this.clampControlAllyScrollOffset();
        int left = this.cardLeft();
        int top = this.cardTop();
        this.drawControlPaneBackground(guiGraphics, left, top);
        this.drawControlSectionLines(guiGraphics, left, top);
        this.drawControlStickyHeaders(guiGraphics, left, top);
        int viewportTop = this.summonControlViewportTop(top);
        int viewportBottom = this.summonControlViewportBottom(top);
        guiGraphics.m_280588_(left + 1, viewportTop, left + this.cardWidth() - 1, viewportBottom);
        try {
            for (SummonControlMode mode : SummonControlMode.values()) {
                this.drawControlColumn(guiGraphics, mouseX, mouseY, left, top, mode);
            }
            this.drawControlAllySection(guiGraphics, mouseX, mouseY, left, top);
        } finally {
            guiGraphics.m_280618_();
        }
        if (this.viewState.summonControlEntries().isEmpty()) {
            MutableComponent empty = Component.m_237115_("screen.jja.technique_management.shikigami_control.empty");
            guiGraphics.m_280653_(this.f_96547_, empty, left + this.cardWidth() / 2, viewportTop + this.summonControlVisibleViewportHeight() / 2 - 4, 0x9CA3AF);
        }
        if (this.summonControlContentMaxScrollOffset() > 0) {
            this.drawControlContentScrollBar(guiGraphics, left, top);
        }
    }

    /**
     * The pane runs from 52 px below the card top to 12 px above its bottom, hence the height of
     * cardHeight - 64.
     */
    private void drawControlPaneBackground(GuiGraphics guiGraphics, int left, int top) {
        this.drawPaneBackground(guiGraphics, left, top + 52, this.cardHeight() - 64);
    }

    /**
     * The separator sits at the scrolled top of the ally section. The center divider is drawn in
     * two pieces, above and below it, so the separator line stays unbroken.
     */
    private void drawControlSectionLines(GuiGraphics guiGraphics, int left, int top) {
        int separatorY = this.summonControlScrolledY(this.summonControlAllySectionTop(top));
        this.drawControlSectionSeparator(guiGraphics, left, top, separatorY);
        this.drawControlTwoColumnDivider(guiGraphics, left, top, top + 53, separatorY);
        this.drawControlTwoColumnDivider(guiGraphics, left, top, separatorY + 1, this.summonControlViewportBottom(top) - 1);
    }

    private void drawControlSectionSeparator(GuiGraphics guiGraphics, int left, int top, int y) {
        this.drawPaneSectionSeparator(guiGraphics, left, top + 52, this.summonControlViewportBottom(top), y);
    }

    private void drawControlTwoColumnDivider(GuiGraphics guiGraphics, int left, int top, int sectionTop, int sectionBottom) {
        this.drawPaneCenterDivider(guiGraphics, left, top + 52, this.summonControlViewportBottom(top), sectionTop, sectionBottom);
    }

    /**
     * The mode headers ride up with the ally header once it comes within one row step of them, and
     * are hidden when they would overlap the pane top. The ally headers stick at the column header
     * line once scrolled past it. For example, with the ally header scrolled to top+48, the ally
     * headers draw at top+56 and the mode headers at top+32, which is hidden.
     */
    private void drawControlStickyHeaders(GuiGraphics guiGraphics, int left, int top) {
        int headerY = top + SETUP_TABLE_COLUMN_HEADER_Y;
        int allyHeaderY = this.summonControlScrolledY(this.summonControlAllyHeaderY(top));
        int summonControlHeaderY = Math.min(headerY, allyHeaderY - SETUP_BEHAVIOR_ROW_STEP);
        Objects.requireNonNull(this.f_96547_);
        if (summonControlHeaderY + 9 > top + 52) {
            for (SummonControlMode mode : SummonControlMode.values()) {
                int centerX = this.summonControlColumnX(left, mode) + this.summonControlRowWidth() / 2;
                guiGraphics.m_280653_(this.f_96547_, mode.displayName(), centerX, summonControlHeaderY, 0xD1D5DB);
            }
        }
        int stickyAllyHeaderY = Math.max(headerY, allyHeaderY);
        if (stickyAllyHeaderY < this.summonControlViewportBottom(top)) {
            int playerCenterX = this.summonControlColumnX(left, SummonControlMode.NORMAL) + this.summonControlRowWidth() / 2;
            int summonCenterX = this.summonControlColumnX(left, SummonControlMode.FOLLOW) + this.summonControlRowWidth() / 2;
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("screen.jja.technique_management.shikigami_control.ally_players"), playerCenterX, stickyAllyHeaderY, 0xD1D5DB);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("screen.jja.technique_management.shikigami_control.ally_summons"), summonCenterX, stickyAllyHeaderY, 0xD1D5DB);
        }
    }

    /**
     * Ally players are listed in the NORMAL column and ally summons in the FOLLOW column. An
     * assigned summon is drawn as selected and shows "name -> player", falling back to the player
     * UUID when the name is empty.
     */
    private void drawControlAllySection(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top) {
        int playerX = this.summonControlColumnX(left, SummonControlMode.NORMAL);
        int summonX = this.summonControlColumnX(left, SummonControlMode.FOLLOW);
        int rowWidth = this.summonControlRowWidth();
        List<SummonControlAllyPlayerEntry> playerSuggestions = this.summonControlAllyPlayerSuggestions();
        int playerRows = this.summonControlAllyPlayerVisibleRows(playerSuggestions.size());
        for (int i = 0; i < Math.min(playerRows, playerSuggestions.size()); i++) {
            SummonControlAllyPlayerEntry entry = playerSuggestions.get(i);
            int rowY = this.summonControlScrolledY(this.summonControlAllySuggestionStartY(top) + i * SUMMON_CONTROL_ALLY_ROW_STEP);
            boolean selected = entry.playerUuid().equals(this.selectedControlAllyPlayerUuid);
            boolean hovered = this.isMouseOverArea(mouseX, mouseY, playerX, rowY, rowWidth, SUMMON_CONTROL_ALLY_ROW_HEIGHT);
            this.drawRowBackground(guiGraphics, playerX, rowY, rowWidth, SUMMON_CONTROL_ALLY_ROW_HEIGHT, selected, hovered);
            this.drawClippedString(guiGraphics, entry.playerName(), playerX + 6, rowY + 3, rowWidth - 10, selected ? 0xF8FAFC : 0xE5E7EB);
        }

        List<SummonControlAllyEntry> summonSuggestions = this.summonControlAllySummonSuggestions();
        int summonRows = this.summonControlAllySummonVisibleRows(summonSuggestions.size());
        for (int i = 0; i < Math.min(summonRows, summonSuggestions.size()); i++) {
            SummonControlAllyEntry entry = summonSuggestions.get(i);
            int rowY = this.summonControlScrolledY(this.summonControlAllySuggestionStartY(top) + i * SUMMON_CONTROL_ALLY_ROW_STEP);
            boolean assigned = !entry.assignedPlayerUuid().isEmpty();
            boolean selected = entry.entityUuid().equals(this.selectedControlAllyEntityUuid);
            boolean hovered = this.isMouseOverArea(mouseX, mouseY, summonX, rowY, rowWidth, SUMMON_CONTROL_ALLY_ROW_HEIGHT);
            this.drawRowBackground(guiGraphics, summonX, rowY, rowWidth, SUMMON_CONTROL_ALLY_ROW_HEIGHT, selected || assigned, hovered);
            String label = entry.displayName();
            if (assigned) {
                String playerName = entry.assignedPlayerName().isEmpty() ? entry.assignedPlayerUuid() : entry.assignedPlayerName();
                label = label + " -> " + playerName;
            }
            this.drawClippedString(guiGraphics, label, summonX + 6, rowY + 3, rowWidth - 10, selected ? 0xF8FAFC : 0xE5E7EB);
        }
    }

    /**
     * The thumb shrinks with the ratio of the visible height to the content height, but is never
     * below 12 px. A 164 px track over 300 px of content gives 164 * 164 / 300 = 89.
     */
    private void drawControlContentScrollBar(GuiGraphics guiGraphics, int left, int top) {
        int trackLeft = left + this.cardWidth() - 12 - SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH;
        int trackTop = this.summonControlViewportTop(top);
        int trackHeight = this.summonControlVisibleViewportHeight();
        int contentHeight = this.summonControlContentHeight();
        int maxScrollOffset = this.summonControlContentMaxScrollOffset();
        guiGraphics.m_280509_(trackLeft, trackTop, trackLeft + SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH, trackTop + trackHeight, 0x66111418);
        int thumbHeight = Math.max(12, trackHeight * trackHeight / Math.max(trackHeight, contentHeight));
        int thumbOffset = (trackHeight - thumbHeight) * this.summonControlAllyScrollOffset / maxScrollOffset;
        guiGraphics.m_280509_(trackLeft, trackTop + thumbOffset, trackLeft + SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH, trackTop + thumbOffset + thumbHeight, CARD_ACCENT);
    }

    /**
     * Columns have no scroll of their own: every entry is drawn from index 0, and the shared
     * content offset moves them.
     */
    private void drawControlColumn(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top, SummonControlMode mode) {
        List<SummonControlEntry> entries = this.summonControlEntriesFor(mode);
        int visibleRows = this.summonControlVisibleRows(entries.size());
        int maxScrollOffset = Math.max(0, entries.size() - visibleRows);
        int startIndex = 0;
        int rowX = this.summonControlColumnX(left, mode);
        int rowWidth = this.summonControlRowWidth();
        int rowY = this.summonControlListStartY(top);
        for (int rowIndex = 0; rowIndex < visibleRows; rowIndex++) {
            int entryIndex = startIndex + rowIndex;
            if (entryIndex >= entries.size()) {
                break;
            }
            int currentRowY = this.summonControlScrolledY(rowY + rowIndex * SUMMON_CONTROL_ROW_STEP);
            SummonControlEntry entry = entries.get(entryIndex);
            boolean hovered = this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, SUMMON_CONTROL_ROW_HEIGHT);
            this.drawRowBackground(guiGraphics, rowX, currentRowY, rowWidth, SUMMON_CONTROL_ROW_HEIGHT, false, hovered);
            this.drawClippedString(guiGraphics, this.resolveSummonControlEntryDisplayName(entry), rowX + 6, currentRowY + 3, rowWidth - 10, hovered ? 0xF8FAFC : 0xE5E7EB);
        }
    }

    private void drawSetupPaneBackground(GuiGraphics guiGraphics, int left, int top) {
        this.drawPaneBackground(guiGraphics, left, top + 52, this.setupPaneBottom(top) - (top + 52));
    }

    /**
     * Each divider or separator is drawn only when the section it bounds is shown.
     */
    private void drawSetupSectionLines(GuiGraphics guiGraphics, int left, int top) {
        if (this.setupNormalSneakVisible()) {
            this.drawSetupNormalSneakSectionLines(guiGraphics, left, top);
        }
        if (this.setupDomainImbueVisible()) {
            this.drawSetupDomainImbueSectionLines(guiGraphics, left, top);
        }
        if (this.setupBottomControlsVisible()) {
            this.drawSetupBottomControlSectionLines(guiGraphics, left, top);
        }
    }

    /**
     * Divides the NORMAL and CROUCH columns from just below the pane top down to the end of the
     * input-slot section.
     */
    private void drawSetupNormalSneakSectionLines(GuiGraphics guiGraphics, int left, int top) {
        this.drawSetupTwoColumnDivider(guiGraphics, left, top, top + 53, this.setupScrolledY(this.setupNormalSneakSectionBottom(top)));
    }

    private void drawSetupBottomControlSectionLines(GuiGraphics guiGraphics, int left, int top) {
        this.drawSetupSectionSeparator(guiGraphics, left, top, this.setupScrolledY(this.setupBottomControlSectionTop(top)));
    }

    /**
     * The separator above domain imbue is needed only when the input-slot section sits above it.
     * The column divider is drawn only in the split layout.
     */
    private void drawSetupDomainImbueSectionLines(GuiGraphics guiGraphics, int left, int top) {
        if (this.setupNormalSneakVisible()) {
            this.drawSetupSectionSeparator(guiGraphics, left, top, this.setupScrolledY(this.setupDomainImbueSectionTop(top)));
        }
        if (this.setupDomainImbueSplitVisible()) {
            this.drawSetupTwoColumnDivider(guiGraphics, left, top, this.setupScrolledY(this.setupDomainImbueSectionTop(top)), this.setupScrolledY(this.setupDomainImbueSectionBottom(top)));
        }
    }

    private void drawSetupSectionSeparator(GuiGraphics guiGraphics, int left, int top, int y) {
        this.drawPaneSectionSeparator(guiGraphics, left, top + 52, this.setupPaneBottom(top), y);
    }

    private void drawSetupTwoColumnDivider(GuiGraphics guiGraphics, int left, int top, int sectionTop, int sectionBottom) {
        this.drawPaneCenterDivider(guiGraphics, left, top + 52, this.setupPaneBottom(top), sectionTop, sectionBottom);
    }

    /**
     * The accent appears only while the toggle is on and its button is flagged by f_93624_, so a
     * button scrolled out of view gets no stray underline.
     */
    private void drawNaoyaFastFrameButtonAccent(GuiGraphics guiGraphics) {
        if (!this.viewState.naoyaFastFrameGenerationVisible() || this.naoyaFastFrameButton == null || !this.naoyaFastFrameButton.f_93624_
                || !this.viewState.naoyaFastFrameGenerationEnabled()) {
            return;
        }
        int left = this.naoyaFastFrameButton.m_252754_();
        int right = this.naoyaFastFrameButton.m_252754_() + this.naoyaFastFrameButton.m_5711_();
        int bottom = this.naoyaFastFrameButton.m_252907_() + this.naoyaFastFrameButton.m_93694_();
        guiGraphics.m_280509_(left, bottom - 2, right, bottom, CARD_ACCENT);
    }

    /**
     * Only retained entries with a flagged button get the underline, and the index is bounded by
     * both the entries and the two-button array.
     */
    private void drawKenjakuRetainedTechniqueButtonAccents(GuiGraphics guiGraphics) {
        List<TechniqueSettingKenjakuRetainedEntry> entries = this.viewState.kenjakuRetainedTechniqueEntries();
        for (int index = 0; index < entries.size() && index < this.kenjakuRetainedTechniqueButtons.length; index++) {
            if (!entries.get(index).retained()) {
                continue;
            }
            Button button = this.kenjakuRetainedTechniqueButtons[index];
            if (button == null || !button.f_93624_) {
                continue;
            }
            int left = button.m_252754_();
            int right = button.m_252754_() + button.m_5711_();
            int bottom = button.m_252907_() + button.m_93694_();
            guiGraphics.m_280509_(left, bottom - 2, right, bottom, CARD_ACCENT);
        }
    }

    /**
     * Shows the retained count against the capacity, one pixel above the header position.
     */
    private void drawKenjakuRetainedTechniqueHeader(GuiGraphics guiGraphics, int left, int top) {
        if (!this.viewState.hasKenjakuRetainedTechniqueEntries()) {
            return;
        }
        MutableComponent header = Component.m_237110_("screen.jja.technique_management.setting.kenjaku_retained_techniques",
                this.viewState.kenjakuRetainedTechniqueCount(), this.viewState.kenjakuRetainedTechniqueCapacity());
        guiGraphics.m_280653_(this.f_96547_, header, left + this.cardWidth() / 2, this.setupScrolledY(this.setupKenjakuRetainedHeaderY(top)) - 1, 0xD1D5DB);
    }

    /**
     * In the split layout each column header shows the used total for its own topology, computed
     * locally from displayCost. Otherwise a single centered header uses the used total supplied by
     * the view state.
     */
    private void drawSetupDomainImbueHeader(GuiGraphics guiGraphics, int left, int top) {
        if (!this.setupDomainImbueVisible()) {
            return;
        }
        if (this.setupDomainImbueSplitVisible()) {
            for (TechniqueInputSlot slot : TechniqueInputSlot.values()) {
                DomainImbueTopology topology = this.domainImbueTopologyForSlot(slot);
                if (!this.hasDomainImbueEntriesFor(topology)) {
                    continue;
                }
                MutableComponent header = Component.m_237110_(
                        "screen.jja.technique_management.setting.domain_imbue_capacity",
                        this.domainImbueUsed(topology),
                        this.viewState.domainImbueCapacity()
                );
                guiGraphics.m_280653_(this.f_96547_, header, this.setupTableColumnX(left, slot) + this.setupTableButtonWidth() / 2, this.setupScrolledY(this.setupDomainImbueHeaderY(top)) - 1, 0xD1D5DB);
            }
            return;
        }
        MutableComponent header = Component.m_237110_("screen.jja.technique_management.setting.domain_imbue_capacity", this.viewState.domainImbueUsed(),
                this.viewState.domainImbueCapacity());
        guiGraphics.m_280653_(this.f_96547_, header, left + this.cardWidth() / 2, this.setupScrolledY(this.setupDomainImbueHeaderY(top)) - 1, 0xD1D5DB);
    }

    private void drawSetupTable(GuiGraphics guiGraphics, int left, int top) {
        for (TechniqueInputSlot slot : TechniqueInputSlot.values()) {
            int centerX = this.setupTableColumnX(left, slot) + this.setupTableButtonWidth() / 2;
            guiGraphics.m_280653_(this.f_96547_, slot.displayName(), centerX, top + SETUP_TABLE_COLUMN_HEADER_Y, 0xD1D5DB);
        }
    }

    private void drawSetupBehaviorSection(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top) {
        for (TechniqueInputSlot slot : TechniqueInputSlot.values()) {
            this.drawSetupBehaviorColumn(guiGraphics, mouseX, mouseY, left, top, slot);
        }
    }

    /**
     * Every entry in the slot's column is drawn, with no row cap. Rows beyond the viewport are cut
     * by the caller's clip and reached by scrolling.
     */
    private void drawSetupBehaviorColumn(GuiGraphics guiGraphics, int mouseX, int mouseY, int left, int top, TechniqueInputSlot slot) {
        List<TechniqueSettingBehaviorEntry> entries = this.behaviorEntriesFor(slot);
        int rowX = this.setupBehaviorColumnX(left, slot);
        int rowWidth = this.setupBehaviorRowWidth();
        int rowY = this.setupBehaviorListStartY(top);
        for (int rowIndex = 0; rowIndex < entries.size(); rowIndex++) {
            int currentRowY = this.setupScrolledY(rowY + rowIndex * SETUP_BEHAVIOR_ROW_STEP);
            TechniqueSettingBehaviorEntry entry = entries.get(rowIndex);
            boolean hovered = this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, SETUP_BEHAVIOR_ROW_HEIGHT);
            this.drawRowBackground(guiGraphics, rowX, currentRowY, rowWidth, SETUP_BEHAVIOR_ROW_HEIGHT, false, hovered);
            this.drawClippedString(guiGraphics, this.resolveBehaviorEntryDisplayName(entry), rowX + 6, currentRowY + 3, rowWidth - 10, hovered ? 0xF8FAFC : 0xE5E7EB);
        }
    }

    /**
     * Thumb sizing and placement use the same formula as the control tab, applied to the setup
     * viewport and content heights.
     */
    private void drawSetupContentScrollBar(GuiGraphics guiGraphics, int left, int top) {
        int trackLeft = left + this.cardWidth() - 12 - SETUP_BEHAVIOR_SCROLLBAR_WIDTH;
        int trackTop = this.setupViewportTop(top);
        int trackHeight = this.setupVisibleViewportHeight();
        int contentHeight = this.setupContentHeight();
        int maxScrollOffset = this.setupContentMaxScrollOffset();
        guiGraphics.m_280509_(trackLeft, trackTop, trackLeft + SETUP_BEHAVIOR_SCROLLBAR_WIDTH, trackTop + trackHeight, 0x66111418);
        int thumbHeight = Math.max(12, trackHeight * trackHeight / Math.max(trackHeight, contentHeight));
        int thumbOffset = (trackHeight - thumbHeight) * this.setupContentScrollOffset / maxScrollOffset;
        guiGraphics.m_280509_(trackLeft, trackTop + thumbOffset, trackLeft + SETUP_BEHAVIOR_SCROLLBAR_WIDTH, trackTop + thumbOffset + thumbHeight, CARD_ACCENT);
    }

    /**
     * Only left clicks act, and only when a technique is active. Clicking a behavior row sends it
     * to the opposite input slot, so each click moves it between the NORMAL and CROUCH columns.
     */
    private boolean handleSetupMouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || this.viewState.activeCurseTechniqueId() == 0) {
            return false;
        }
        if (this.isMouseOverSetupContentScrollBar(mouseX, mouseY)) {
            this.setupContentScrollDragging = true;
            this.updateSetupContentScrollOffsetFromMouseY(mouseY);
            this.updateSetupWidgetPositions();
            return true;
        }
        for (TechniqueInputSlot slot : TechniqueInputSlot.values()) {
            TechniqueSettingBehaviorEntry entry = this.behaviorEntryAt(mouseX, mouseY, slot);
            if (entry != null) {
                this.sendBehaviorAssignment(entry, this.oppositeSlot(slot));
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls 16 px per event while the pointer is over the viewport, and moves the buttons only
     * when the offset actually changed.
     */
    private boolean handleSetupMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0D) {
            return false;
        }
        if (this.isMouseOverSetupViewport(mouseX, mouseY)) {
            int direction = scrollY > 0.0D ? -SETUP_BEHAVIOR_ROW_STEP : SETUP_BEHAVIOR_ROW_STEP;
            boolean changed = this.setSetupContentScrollOffset(this.setupContentScrollOffset + direction);
            if (changed) {
                this.updateSetupWidgetPositions();
            }
            return changed;
        }
        return false;
    }

    /**
     * Clicking a mode entry moves it to the opposite mode, and clicking an ally player selects it.
     * For a summon row, when m_96638_() is true the row becomes the range anchor. Otherwise an
     * existing anchor plus a selected player assigns the whole range, then an assigned summon is
     * unassigned, then an unassigned summon goes to the selected player.
     */
    private boolean handleControlMouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || this.viewState.activeCurseTechniqueId() == 0) {
            return false;
        }
        if (this.isMouseOverControlContentScrollBar(mouseX, mouseY)) {
            this.summonControlContentScrollDragging = true;
            this.updateControlContentScrollOffsetFromMouseY(mouseY);
            return true;
        }
        for (SummonControlMode mode : SummonControlMode.values()) {
            SummonControlEntry entry = this.summonControlEntryAt(mouseX, mouseY, mode);
            if (entry != null) {
                this.sendSummonControlAssignment(entry, mode.opposite());
                return true;
            }
        }
        SummonControlAllyPlayerEntry playerEntry = this.summonControlAllyPlayerEntryAt(mouseX, mouseY);
        if (playerEntry != null) {
            this.selectControlAllyPlayer(playerEntry);
            return true;
        }
        SummonControlAllyEntry allyEntry = this.summonControlAllyEntryAt(mouseX, mouseY);
        if (allyEntry != null) {
            if (m_96638_()) {
                this.selectControlAllyRangeAnchor(allyEntry);
                return true;
            }
            if (!this.selectedControlAllyEntityUuid.isEmpty() && !this.selectedControlAllyPlayerUuid.isEmpty()) {
                this.sendSummonControlAllyRangeAssignment(this.selectedControlAllyEntityUuid, allyEntry.entityUuid(), this.selectedControlAllyPlayerUuid);
                this.selectedControlAllyEntityUuid = "";
                return true;
            }
            if (!allyEntry.assignedPlayerUuid().isEmpty()) {
                this.sendSummonControlAllyAssignment(allyEntry, "");
                return true;
            }
            if (!this.selectedControlAllyPlayerUuid.isEmpty()) {
                this.sendSummonControlAllyAssignment(allyEntry, this.selectedControlAllyPlayerUuid);
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls 16 px per event; false at a limit lets the event fall through.
     */
    private boolean handleControlMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0D) {
            return false;
        }
        if (this.isMouseOverControlViewport(mouseX, mouseY)) {
            int direction = scrollY > 0.0D ? -SUMMON_CONTROL_ROW_STEP : SUMMON_CONTROL_ROW_STEP;
            return this.setControlContentScrollOffset(this.summonControlAllyScrollOffset + direction);
        }
        return false;
    }

    /**
     * Requires the pointer inside the viewport, so rows scrolled under the headers or below the
     * bottom cannot be clicked.
     */
    private TechniqueSettingBehaviorEntry behaviorEntryAt(double mouseX, double mouseY, TechniqueInputSlot slot) {
        if (!this.isMouseOverSetupViewport(mouseX, mouseY)) {
            return null;
        }
        List<TechniqueSettingBehaviorEntry> entries = this.behaviorEntriesFor(slot);
        if (entries.isEmpty()) {
            return null;
        }

        int rowX = this.setupBehaviorColumnX(this.cardLeft(), slot);
        int rowWidth = this.setupBehaviorRowWidth();
        int rowY = this.setupBehaviorListStartY(this.cardTop());
        for (int rowIndex = 0; rowIndex < entries.size(); rowIndex++) {
            int currentRowY = this.setupScrolledY(rowY + rowIndex * SETUP_BEHAVIOR_ROW_STEP);
            if (this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, SETUP_BEHAVIOR_ROW_HEIGHT)) {
                return entries.get(rowIndex);
            }
        }
        return null;
    }

    /**
     * Keeps the view-state order, so the row index matches between drawing and hit testing.
     */
    private List<TechniqueSettingBehaviorEntry> behaviorEntriesFor(TechniqueInputSlot slot) {
        return this.viewState.behaviorEntries().stream().filter(entry -> entry.assignedSlot() == slot).toList();
    }

    /**
     * Matches drawControlColumn's geometry exactly, including the shared scroll offset and a start
     * index of 0.
     */
    private SummonControlEntry summonControlEntryAt(double mouseX, double mouseY, SummonControlMode mode) {
        if (!this.isMouseOverControlViewport(mouseX, mouseY)) {
            return null;
        }
        List<SummonControlEntry> entries = this.summonControlEntriesFor(mode);
        if (entries.isEmpty()) {
            return null;
        }
        int visibleRows = this.summonControlVisibleRows(entries.size());
        int startIndex = 0;

        int rowX = this.summonControlColumnX(this.cardLeft(), mode);
        int rowWidth = this.summonControlRowWidth();
        int rowY = this.summonControlListStartY(this.cardTop());
        for (int rowIndex = 0; rowIndex < visibleRows; rowIndex++) {
            int entryIndex = startIndex + rowIndex;
            if (entryIndex >= entries.size()) {
                break;
            }
            int currentRowY = this.summonControlScrolledY(rowY + rowIndex * SUMMON_CONTROL_ROW_STEP);
            if (this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, SUMMON_CONTROL_ROW_HEIGHT)) {
                return entries.get(entryIndex);
            }
        }
        return null;
    }

    /**
     * The ally player rows begin at the scrolled ally list start in the NORMAL column.
     */
    private SummonControlAllyPlayerEntry summonControlAllyPlayerEntryAt(double mouseX, double mouseY) {
        if (!this.isMouseOverControlViewport(mouseX, mouseY)) {
            return null;
        }
        int rowX = this.summonControlColumnX(this.cardLeft(), SummonControlMode.NORMAL);
        int rowY = this.summonControlScrolledY(this.summonControlAllySuggestionStartY(this.cardTop()));
        int rowWidth = this.summonControlRowWidth();
        List<SummonControlAllyPlayerEntry> entries = this.summonControlAllyPlayerSuggestions();
        int visibleRows = this.summonControlAllyPlayerVisibleRows(entries.size());
        for (int i = 0; i < Math.min(visibleRows, entries.size()); i++) {
            int currentRowY = rowY + i * SUMMON_CONTROL_ALLY_ROW_STEP;
            if (this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, SUMMON_CONTROL_ALLY_ROW_HEIGHT)) {
                return entries.get(i);
            }
        }
        return null;
    }

    /**
     * The same as the player lookup but over the summon column, which is FOLLOW.
     */
    private SummonControlAllyEntry summonControlAllyEntryAt(double mouseX, double mouseY) {
        if (!this.isMouseOverControlViewport(mouseX, mouseY)) {
            return null;
        }
        int rowX = this.summonControlColumnX(this.cardLeft(), SummonControlMode.FOLLOW);
        int rowY = this.summonControlScrolledY(this.summonControlAllySuggestionStartY(this.cardTop()));
        int rowWidth = this.summonControlRowWidth();
        List<SummonControlAllyEntry> entries = this.summonControlAllySummonSuggestions();
        int visibleRows = this.summonControlAllySummonVisibleRows(entries.size());
        int startIndex = 0;
        for (int i = 0; i < Math.min(visibleRows, entries.size()); i++) {
            int entryIndex = startIndex + i;
            if (entryIndex >= entries.size()) {
                break;
            }
            int currentRowY = rowY + i * SUMMON_CONTROL_ALLY_ROW_STEP;
            if (this.isMouseOverArea(mouseX, mouseY, rowX, currentRowY, rowWidth, SUMMON_CONTROL_ALLY_ROW_HEIGHT)) {
                return entries.get(entryIndex);
            }
        }
        return null;
    }

    private boolean isMouseOverControlAllyList(double mouseX, double mouseY) {
        int left = this.summonControlColumnX(this.cardLeft(), SummonControlMode.FOLLOW);
        int top = this.summonControlScrolledY(this.summonControlAllySuggestionStartY(this.cardTop()));
        int width = this.summonControlRowWidth();
        return this.isMouseOverArea(mouseX, mouseY, left, top, width, this.summonControlAllyListHeight());
    }

    private List<SummonControlEntry> summonControlEntriesFor(SummonControlMode mode) {
        return this.viewState.summonControlEntries().stream().filter(entry -> entry.assignedMode() == mode).toList();
    }

    private List<SummonControlAllyPlayerEntry> summonControlAllyPlayerSuggestions() {
        return this.viewState.summonAllyPlayerEntries();
    }

    private List<SummonControlAllyEntry> summonControlAllySummonSuggestions() {
        return this.viewState.summonAllyEntries();
    }

    /**
     * Rebuilds the widgets after selecting, which also resets the registration pointer state and
     * any scroll drag.
     */
    private void selectControlAllyPlayer(SummonControlAllyPlayerEntry entry) {
        this.selectedControlAllyPlayerUuid = entry.playerUuid();
        if (this.f_96541_ != null) {
            this.rebuildTechniqueManagementWidgets();
        }
    }

    /**
     * Only remembers the anchor; nothing is sent until the second summon click.
     */
    private void selectControlAllyRangeAnchor(SummonControlAllyEntry entry) {
        this.selectedControlAllyEntityUuid = entry.entityUuid();
    }

    private void clampSetupContentScrollOffset() {
        int maxScrollOffset = this.setupContentMaxScrollOffset();
        if (this.setupContentScrollOffset < 0) {
            this.setupContentScrollOffset = 0;
        } else if (this.setupContentScrollOffset > maxScrollOffset) {
            this.setupContentScrollOffset = maxScrollOffset;
        }
    }

    /**
     * The ally maximum is the whole control content maximum, since a single offset scrolls the
     * tab.
     */
    private void clampControlAllyScrollOffset() {
        int maxScrollOffset = this.summonControlAllyMaxScrollOffset();
        if (this.summonControlAllyScrollOffset < 0) {
            this.summonControlAllyScrollOffset = 0;
        } else if (this.summonControlAllyScrollOffset > maxScrollOffset) {
            this.summonControlAllyScrollOffset = maxScrollOffset;
        }
    }

    /**
     * Clamps to 0 through the content maximum and reports whether the offset changed, so scroll
     * events at a limit are not consumed.
     */
    private boolean setControlContentScrollOffset(int offset) {
        int maxScrollOffset = this.summonControlContentMaxScrollOffset();
        int clampedOffset = Math.max(0, Math.min(offset, maxScrollOffset));
        if (clampedOffset == this.summonControlAllyScrollOffset) {
            return false;
        }
        this.summonControlAllyScrollOffset = clampedOffset;
        return true;
    }

    private boolean setSetupContentScrollOffset(int offset) {
        int maxScrollOffset = this.setupContentMaxScrollOffset();
        int clampedOffset = Math.max(0, Math.min(offset, maxScrollOffset));
        if (clampedOffset == this.setupContentScrollOffset) {
            return false;
        }
        this.setupContentScrollOffset = clampedOffset;
        return true;
    }

    /**
     * The control-tab version below uses the same thumb and track math. Zero travel or no overflow
     * pins the offset to 0.
     */
    private void updateSetupContentScrollOffsetFromMouseY(double mouseY) {
        int maxScrollOffset = this.setupContentMaxScrollOffset();
        if (maxScrollOffset <= 0) {
            this.setupContentScrollOffset = 0;
            return;
        }
        int trackTop = this.setupViewportTop(this.cardTop());
        int trackHeight = this.setupVisibleViewportHeight();
        int thumbHeight = Math.max(12, trackHeight * trackHeight / Math.max(trackHeight, this.setupContentHeight()));
        int draggableHeight = Math.max(0, trackHeight - thumbHeight);
        if (draggableHeight == 0) {
            this.setupContentScrollOffset = 0;
            return;
        }
        this.setupContentScrollOffset = this.scrollOffsetFromMouseY(mouseY, trackTop, thumbHeight, maxScrollOffset, draggableHeight);
    }

    private void updateControlContentScrollOffsetFromMouseY(double mouseY) {
        int maxScrollOffset = this.summonControlContentMaxScrollOffset();
        if (maxScrollOffset <= 0) {
            this.summonControlAllyScrollOffset = 0;
            return;
        }
        int trackTop = this.summonControlViewportTop(this.cardTop());
        int trackHeight = this.summonControlVisibleViewportHeight();
        int thumbHeight = Math.max(12, trackHeight * trackHeight / Math.max(trackHeight, this.summonControlContentHeight()));
        int draggableHeight = Math.max(0, trackHeight - thumbHeight);
        if (draggableHeight == 0) {
            this.summonControlAllyScrollOffset = 0;
            return;
        }
        this.summonControlAllyScrollOffset = this.scrollOffsetFromMouseY(mouseY, trackTop, thumbHeight, maxScrollOffset, draggableHeight);
    }

    /**
     * Centers the thumb on the pointer and clamps the result between 0 and the maximum. With 75 px
     * of travel, a maximum of 84 and the pointer 40 px below the thumb-centred start, the offset
     * is round(40 * 84 / 75) = 45.
     */
    private int scrollOffsetFromMouseY(double mouseY, int trackTop, int thumbHeight, int maxScrollOffset, int draggableHeight) {
        double relativeY = mouseY - trackTop - thumbHeight / 2.0D;
        int newOffset = (int) Math.round(relativeY * maxScrollOffset / draggableHeight);
        if (newOffset < 0) {
            return 0;
        }
        return Math.min(newOffset, maxScrollOffset);
    }

    /**
     * Sends the active technique id with the behavior key, so the server knows whose behavior is
     * moving.
     */
    private void sendBehaviorAssignment(TechniqueSettingBehaviorEntry entry, TechniqueInputSlot targetSlot) {
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueSettingAssignMessage(this.viewState.activeCurseTechniqueId(), entry.behaviorKey(), targetSlot));
    }

    /**
     * Does nothing when the entry is null or the view state reports imbue as locked. Otherwise
     * m_96638_() is forwarded with the topology and assignment keys.
     */
    private void sendDomainImbueCycle(TechniqueSettingDomainImbueEntry entry) {
        if (entry == null || this.viewState.domainImbueLocked()) {
            return;
        }
        JjaNetwork.CHANNEL.sendToServer(new JjaDomainImbueCycleMessage(entry.topologyKey(), entry.assignmentKey(), this.m_96638_()));
    }

    private void sendSummonControlAssignment(SummonControlEntry entry, SummonControlMode targetMode) {
        JjaNetwork.CHANNEL.sendToServer(new JjaSummonControlModeAssignMessage(this.viewState.activeCurseTechniqueId(), entry.controlKey(), targetMode));
    }

    private void sendSummonControlAllyAssignment(SummonControlAllyEntry entry, String playerUuid) {
        JjaNetwork.CHANNEL.sendToServer(new JjaSummonControlAllyAssignMessage(entry.entityUuid(), playerUuid));
    }

    /**
     * Assigns every summon between the anchor and the target, inclusive, in either order, with one
     * message per entry. Anchor index 4 and target 1 send for indices 1, 2, 3 and 4. Nothing is
     * sent if either UUID is no longer listed.
     */
    private void sendSummonControlAllyRangeAssignment(String anchorEntityUuid, String targetEntityUuid, String playerUuid) {
        List<SummonControlAllyEntry> entries = this.summonControlAllySummonSuggestions();
        int anchorIndex = this.summonControlAllyEntryIndex(anchorEntityUuid, entries);
        int targetIndex = this.summonControlAllyEntryIndex(targetEntityUuid, entries);
        if (anchorIndex < 0 || targetIndex < 0) {
            return;
        }
        int start = Math.min(anchorIndex, targetIndex);
        int end = Math.max(anchorIndex, targetIndex);
        for (int i = start; i <= end; i++) {
            this.sendSummonControlAllyAssignment(entries.get(i), playerUuid);
        }
    }

    /**
     * Returns the first index with an equal UUID, or -1 for null, empty or missing.
     */
    private int summonControlAllyEntryIndex(String entityUuid, List<SummonControlAllyEntry> entries) {
        if (entityUuid == null || entityUuid.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entityUuid.equals(entries.get(i).entityUuid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any slot other than CROUCH maps to CROUCH.
     */
    private TechniqueInputSlot oppositeSlot(TechniqueInputSlot slot) {
        return slot == TechniqueInputSlot.CROUCH ? TechniqueInputSlot.NORMAL : TechniqueInputSlot.CROUCH;
    }

    /**
     * Sends only the category and slot; the next option is chosen on the server, and the label
     * updates once new state arrives.
     */
    private void sendCycle(TechniqueSettingCategory category, TechniqueInputSlot slot) {
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueSettingCycleMessage(category, slot));
    }

    private void sendKenjakuRetainedTechniqueToggle(TechniqueSettingKenjakuRetainedEntry entry) {
        if (entry == null) {
            return;
        }
        JjaNetwork.CHANNEL.sendToServer(new JjaKenjakuRetainedTechniqueToggleMessage(entry.curseTechniqueId()));
    }

    /**
     * An unavailable tab falls back to registration, and a switch to the current tab is ignored.
     * On a real change, drags end, slot-selection mode follows the new tab, and the widgets are
     * rebuilt with the interaction state cleared.
     */
    private void setActiveTab(MenuTab tab) {
        if (tab == MenuTab.SETUP && !this.hasSetupTab()) {
            tab = MenuTab.REGISTRATION;
        }
        if (tab == MenuTab.SHIKIGAMI_CONTROL && !this.hasControlTab()) {
            tab = MenuTab.REGISTRATION;
        }
        if (this.activeTab == tab) {
            return;
        }
        this.clearActiveScrollDragState();
        this.activeTab = tab;
        this.syncRegistrationMode(tab == MenuTab.REGISTRATION);
        if (this.f_96541_ != null) {
            this.rebuildTechniqueManagementWidgets();
        }
    }

    /**
     * Turns slot-selection mode off before leaving, and hands this screen to the new one.
     */
    private void openBodyHealthDebugScreen() {
        this.syncRegistrationMode(false);
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new BodyHealthDebugScreen(this));
        }
    }

    /**
     * Fits a 32 by 64 icon inside the button with 2 px of padding. For the 18 px button the scale
     * is min(14 / 32, 14 / 64) = 0.21875, giving a 7 by 14 icon drawn 5 px in from the left and 2
     * px from the top.
     */
    private void drawBodyHealthButtonIcon(GuiGraphics guiGraphics) {
        if (this.bodyHealthButton == null) {
            return;
        }
        float scale = Math.min((this.bodyHealthButton.m_5711_() - 4) / 32.0F,
                (this.bodyHealthButton.m_93694_() - 4) / 64.0F);
        int iconWidth = Math.round(32.0F * scale);
        int iconHeight = Math.round(64.0F * scale);
        int iconX = this.bodyHealthButton.m_252754_() + (this.bodyHealthButton.m_5711_() - iconWidth) / 2;
        int iconY = this.bodyHealthButton.m_252907_() + (this.bodyHealthButton.m_93694_() - iconHeight) / 2;
        BodyHealthHudRenderer.renderHealthyIcon(guiGraphics, iconX, iconY, scale);
    }

    /**
     * Skipped while no player is available.
     */
    private void syncRegistrationMode(boolean enabled) {
        if (this.player() == null) {
            return;
        }
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueSlotSelectionModeMessage(enabled));
    }

    private void requestViewStateRefresh() {
        if (this.player() == null) {
            return;
        }
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueManagementRefreshMessage());
    }

    private void drawDimmedBackground(GuiGraphics guiGraphics) {
        this.m_280273_(guiGraphics);
    }

    /**
     * Draws the card fill, then lighter top and right edges with darker bottom and left edges,
     * then a faint inner overlay.
     */
    private void drawPanel(GuiGraphics guiGraphics) {
        int left = this.cardLeft();
        int top = this.cardTop();
        int width = this.cardWidth();
        int height = this.cardHeight();
        guiGraphics.m_280509_(left, top, left + width, top + height, CARD_BACKGROUND);
        guiGraphics.m_280509_(left, top, left + width, top + 1, CARD_BORDER);
        guiGraphics.m_280509_(left, top + height - 1, left + width, top + height, CARD_BORDER_DARK);
        guiGraphics.m_280509_(left, top, left + 1, top + height, CARD_BORDER_DARK);
        guiGraphics.m_280509_(left + width - 1, top, left + width, top + height, CARD_BORDER);
        guiGraphics.m_280509_(left + 1, top + 1, left + width - 1, top + height - 1, 0x18000000);
    }

    private void drawSectionBackground(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xAA0F141A);
        guiGraphics.m_280509_(x, y, x + width, y + 1, 0xFF252A33);
        guiGraphics.m_280509_(x, y + height - 1, x + width, y + height, 0xFF252A33);
        guiGraphics.m_280509_(x, y, x + 1, y + height, CARD_BORDER_DARK);
        guiGraphics.m_280509_(x + width - 1, y, x + width, y + height, CARD_BORDER);
    }

    /**
     * Every pane uses the setup content column, from 11 px inside the card's left edge to 12 px
     * inside its right.
     */
    private void drawPaneBackground(GuiGraphics guiGraphics, int left, int y, int height) {
        this.drawSectionBackground(guiGraphics, this.setupPaneContentLeft(left), y, this.setupPaneContentWidth(), height);
    }

    /**
     * Lines on or outside the pane's top or bottom edge are skipped, which hides a separator that
     * has scrolled out of view.
     */
    private void drawPaneSectionSeparator(GuiGraphics guiGraphics, int left, int paneTop, int paneBottom, int y) {
        if (y <= paneTop || y >= paneBottom) {
            return;
        }
        guiGraphics.m_280509_(this.setupPaneContentLeft(left) + 1, y, this.setupPaneContentRight(left) - 1, y + 1, 0xFF252A33);
    }

    /**
     * The divider is clipped to the pane interior, and nothing is drawn when the clipped span is
     * empty.
     */
    private void drawPaneCenterDivider(GuiGraphics guiGraphics, int left, int paneTop, int paneBottom, int sectionTop, int sectionBottom) {
        int startY = Math.max(paneTop + 1, sectionTop);
        int endY = Math.min(paneBottom - 1, sectionBottom);
        if (endY <= startY) {
            return;
        }
        int dividerX = this.registrationDividerX(left);
        guiGraphics.m_280509_(dividerX, startY, dividerX + 1, endY, 0xFF252A33);
    }

    /**
     * Only the registration tab has a header. The hint switches while a candidate is pressed to
     * show what the next action does.
     */
    private void drawHeader(GuiGraphics guiGraphics) {
        int left = this.cardLeft();
        int top = this.cardTop();
        if (this.activeTab == MenuTab.REGISTRATION) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.jja.technique_management.tab.slots"), left + REGISTRATION_SLOT_X_OFFSET, top + REGISTRATION_SLOT_HEADER_Y, 0xD1D5DB, true);
            MutableComponent hint = Component.m_237115_(this.registrationPressedCandidate == null ? "screen.jja.technique_management.slots.select_slot_hint"
                    : "screen.jja.technique_management.slots.select_technique_hint");
            guiGraphics.m_280614_(this.f_96547_, hint, this.registrationTechniqueRowX(left), top + REGISTRATION_HINT_Y, 0x9CA3AF, true);
        }
    }

    private void drawActiveTabAccent(GuiGraphics guiGraphics) {
        Button button = switch (this.activeTab) {
            case REGISTRATION -> this.registrationTabButton;
            case SETUP -> this.setupTabButton;
            case SHIKIGAMI_CONTROL -> this.summonControlTabButton;
        };
        if (button == null) {
            return;
        }
        int left = button.m_252754_();
        int right = button.m_252754_() + button.m_5711_();
        int bottom = button.m_252907_() + button.m_93694_();
        guiGraphics.m_280509_(left, bottom - 2, right, bottom, CARD_ACCENT);
    }

    /**
     * The box is at least as wide as a technique row, at most the screen width minus 12, and kept
     * 6 px inside every screen edge. On a 400-wide screen a 300 px box dragged to x 150 is pushed
     * back to 400 - 6 - 300 = 94.
     */
    private void drawDraggedRegistrationCandidate(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.registrationPressedCandidate == null || !this.registrationPressedCandidateDragged) {
            return;
        }
        String candidateLabel = this.registrationPressedCandidate.displayName(this.player(), this.viewState.activeCurseTechniqueId());
        int textWidth = this.f_96547_.m_92895_(candidateLabel);
        int boxWidth = Math.min(Math.max(this.registrationTechniqueRowWidth(), textWidth + 12), this.f_96543_ - 12);
        int boxHeight = REGISTRATION_TECHNIQUE_ROW_HEIGHT;
        int x = (int) Math.round(mouseX - this.registrationPressedGrabOffsetX);
        int y = (int) Math.round(mouseY - this.registrationPressedGrabOffsetY);
        if (x + boxWidth > this.f_96543_ - 6) {
            x = this.f_96543_ - 6 - boxWidth;
        }
        if (x < 6) {
            x = 6;
        }
        if (y + boxHeight > this.f_96544_ - 6) {
            y = this.f_96544_ - 6 - boxHeight;
        }
        if (y < 6) {
            y = 6;
        }
        this.drawRowBackground(guiGraphics, x, y, boxWidth, boxHeight, true, false);
        String visibleLabel = textWidth > boxWidth - 12 ? this.f_96547_.m_92834_(candidateLabel, boxWidth - 12) : candidateLabel;
        guiGraphics.m_280056_(this.f_96547_, visibleLabel, x + 6, y + 3, 0xF8FAFC, true);
    }

    /**
     * The active tab is bold and the rest gray. The label is copied with m_6881_ before styling,
     * so the translatable component is never styled twice.
     */
    private Component tabLabel(MenuTab tab) {
        MutableComponent label = Component.m_237115_(switch (tab) {
            case REGISTRATION -> "screen.jja.technique_management.tab.slots";
            case SETUP -> "screen.jja.technique_management.tab.setting";
            case SHIKIGAMI_CONTROL -> "screen.jja.technique_management.tab.shikigami_control";
        });
        return tab == this.activeTab ? label.m_6881_().m_130940_(ChatFormatting.BOLD) : label.m_6881_().m_130940_(ChatFormatting.GRAY);
    }

    /**
     * Counts only visible categories before the given one, so hidden categories leave no gaps; a
     * hidden or missing category returns 0.
     */
    private int setupTableRowIndex(TechniqueSettingCategory category) {
        int rowIndex = 0;
        for (TechniqueSettingCategory candidate : CATEGORIES) {
            if (!this.viewState.isVisible(candidate)) {
                continue;
            }
            if (candidate == category) {
                return rowIndex;
            }
            rowIndex++;
        }
        return 0;
    }

    private int setupTableColumnX(int cardLeft, TechniqueInputSlot slot) {
        return this.setupBehaviorColumnX(cardLeft, slot);
    }

    private int setupTableRowY(int cardTop, TechniqueSettingCategory category) {
        return cardTop + SETUP_TABLE_START_Y + this.setupTableRowIndex(category) * SETUP_TABLE_ROW_STEP;
    }

    private int setupScrolledY(int unscrolledY) {
        return unscrolledY - this.setupContentScrollOffset;
    }

    private int setupBehaviorColumnX(int cardLeft, TechniqueInputSlot slot) {
        return this.splitColumnContentX(cardLeft, slot.id());
    }

    private int summonControlColumnX(int cardLeft, SummonControlMode mode) {
        return this.splitColumnContentX(cardLeft, mode.id());
    }

    /**
     * Behavior rows start 2 px below the last table row. With two visible categories that is top +
     * 72 + 40 + 2 = top + 114.
     */
    private int setupBehaviorListStartY(int cardTop) {
        return cardTop + SETUP_TABLE_START_Y + this.viewState.visibleCategoryCount() * SETUP_TABLE_ROW_STEP + 2;
    }

    /**
     * When the input-slot section is hidden, later sections start where the table would have
     * begun.
     */
    private int setupAfterNormalSneakY(int cardTop) {
        return this.setupNormalSneakVisible()
                ? this.setupBehaviorListStartY(cardTop) + this.behaviorListHeight()
                : cardTop + SETUP_TABLE_START_Y;
    }

    /**
     * The row leaves room for a scrollbar gap and width inside the column; the table buttons take
     * the full column width.
     */
    private int setupBehaviorRowWidth() {
        return this.setupBehaviorColumnWidth() - SETUP_BEHAVIOR_SCROLLBAR_GAP - SETUP_BEHAVIOR_SCROLLBAR_WIDTH;
    }

    private int setupTableButtonWidth() {
        return this.setupBehaviorColumnWidth();
    }

    private int summonControlListStartY(int cardTop) {
        return cardTop + SUMMON_CONTROL_LIST_START_Y;
    }

    private int summonControlScrolledY(int unscrolledY) {
        return unscrolledY - this.summonControlAllyScrollOffset;
    }

    private int summonControlRowWidth() {
        return this.setupBehaviorColumnWidth() - SUMMON_CONTROL_CONTENT_SCROLLBAR_GAP - SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH;
    }

    private int summonControlListHeight() {
        return listHeight(this.summonControlControlFrameRows(), SUMMON_CONTROL_ROW_STEP, SUMMON_CONTROL_ROW_HEIGHT);
    }

    /**
     * The ally list starts at least 212 px below the card top, or 30 px below the control list
     * when that list is taller. Ten entries make a 158 px list, so it starts at 72 + 158 + 30 =
     * 260.
     */
    private int summonControlAllyListStartY(int cardTop) {
        return cardTop + Math.max(SUMMON_CONTROL_ALLY_START_Y, SUMMON_CONTROL_LIST_START_Y + this.summonControlListHeight() + 30);
    }

    private int summonControlAllySectionTop(int cardTop) {
        return this.summonControlAllyListStartY(cardTop) - 9;
    }

    private int summonControlAllyListHeight() {
        return listHeight(this.summonControlAllyFrameRows(), SUMMON_CONTROL_ALLY_ROW_STEP, SUMMON_CONTROL_ALLY_ROW_HEIGHT);
    }

    private int summonControlAllyMaxScrollOffset() {
        return this.summonControlContentMaxScrollOffset();
    }

    /**
     * Extra toggles stack at the button height; a negative row index is treated as 0.
     */
    private int setupExtraToggleButtonY(int cardTop, int rowIndex) {
        return this.setupExtraToggleListStartY(cardTop) + Math.max(rowIndex, 0) * SETUP_EXTRA_TOGGLE_BUTTON_HEIGHT;
    }

    private int setupBehaviorListBottomLimit(int cardTop) {
        return cardTop + this.cardHeight() - 12;
    }

    private int setupPaneBottom(int cardTop) {
        return this.setupBehaviorListBottomLimit(cardTop);
    }

    private int setupPaneContentLeft(int cardLeft) {
        return cardLeft + 11;
    }

    private int setupPaneContentRight(int cardLeft) {
        return cardLeft + this.cardWidth() - 12;
    }

    private int setupPaneContentWidth() {
        return this.cardWidth() - 23;
    }

    private int summonControlVisibleRows(int entryCount) {
        return entryCount;
    }

    /**
     * Always at least 1, so listHeight and the scroll math never divide by an empty frame.
     */
    private int registrationFrameRows(int entryCount) {
        return Math.max(1, Math.min(registrationVisibleRowCapacity(this.registrationAvailableRows(), entryCount), Math.max(entryCount, 0)));
    }

    private int behaviorFrameRows() {
        return Math.max(0, this.behaviorMaxSlotEntryCount());
    }

    private boolean setupExtraToggleVisible() {
        return this.viewState.naoyaFastFrameGenerationVisible();
    }

    private boolean setupBottomControlsVisible() {
        return this.setupExtraToggleVisible() || this.viewState.hasKenjakuRetainedTechniqueEntries();
    }

    /**
     * The input-slot section ends where the next shown section begins, or where its own content
     * ends when nothing follows.
     */
    private int setupNormalSneakSectionBottom(int cardTop) {
        if (this.setupDomainImbueVisible()) {
            return this.setupDomainImbueSectionTop(cardTop);
        }
        if (this.setupBottomControlsVisible()) {
            return this.setupBottomControlSectionTop(cardTop);
        }
        return this.setupAfterNormalSneakY(cardTop);
    }

    private boolean setupNormalSneakVisible() {
        return this.viewState.hasSetupNormalSneakSection();
    }

    private boolean setupDomainImbueVisible() {
        return this.viewState.hasDomainImbueEntries();
    }

    /**
     * The split layout needs the domain type category visible, entries for both the closed and
     * open topologies, and an input slot whose current domain type maps to each. If any of these
     * fails, the imbue buttons are centered in one list.
     */
    private boolean setupDomainImbueSplitVisible() {
        return this.setupDomainImbueVisible()
                && this.viewState.isVisible(TechniqueSettingCategory.DOMAIN_TYPE)
                && this.hasDomainImbueEntriesFor(DomainImbueTopology.CLOSED)
                && this.hasDomainImbueEntriesFor(DomainImbueTopology.OPEN)
                && this.domainImbueSlotForTopology(DomainImbueTopology.CLOSED) != null
                && this.domainImbueSlotForTopology(DomainImbueTopology.OPEN) != null;
    }

    private boolean hasDomainImbueEntriesFor(DomainImbueTopology topology) {
        return this.domainImbueEntryCount(topology) > 0;
    }

    private int domainImbueEntryCount(DomainImbueTopology topology) {
        int count = 0;
        for (TechniqueSettingDomainImbueEntry entry : this.viewState.domainImbueEntries()) {
            if (entry.topology() == topology) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sums displayCost over entries of the topology whose mode is not DISABLED.
     */
    private long domainImbueUsed(DomainImbueTopology topology) {
        long used = 0L;
        for (TechniqueSettingDomainImbueEntry entry : this.viewState.domainImbueEntries()) {
            if (entry.topology() == topology && entry.mode() != DomainImbueMode.DISABLED) {
                used += entry.displayCost();
            }
        }
        return used;
    }

    /**
     * In the split layout an entry's row is its position among entries of the same topology;
     * otherwise it is its list index. The entries CLOSED, OPEN, CLOSED get rows 0, 0 and 1.
     */
    private int domainImbueEntryVisualIndex(int entryIndex) {
        if (!this.setupDomainImbueSplitVisible() || entryIndex < 0 || entryIndex >= this.viewState.domainImbueEntries().size()) {
            return Math.max(entryIndex, 0);
        }
        DomainImbueTopology topology = this.viewState.domainImbueEntries().get(entryIndex).topology();
        int visualIndex = 0;
        for (int index = 0; index < entryIndex; index++) {
            if (this.viewState.domainImbueEntries().get(index).topology() == topology) {
                visualIndex++;
            }
        }
        return visualIndex;
    }

    /**
     * Derives the topology from the domain type selected for that slot, and returns DEFAULT when
     * there is no slot or the domain type category is hidden.
     */
    private DomainImbueTopology domainImbueTopologyForSlot(TechniqueInputSlot slot) {
        if (slot == null || !this.viewState.isVisible(TechniqueSettingCategory.DOMAIN_TYPE)) {
            return DomainImbueTopology.DEFAULT;
        }
        return DomainImbueTopology.fromDomainType(DomainTypeOption.fromId(this.viewState.selectionId(TechniqueSettingCategory.DOMAIN_TYPE, slot)));
    }

    /**
     * Returns the first slot whose topology matches, or null for a null or non-specific topology.
     */
    private TechniqueInputSlot domainImbueSlotForTopology(DomainImbueTopology topology) {
        if (topology == null || !topology.isSpecific()) {
            return null;
        }
        for (TechniqueInputSlot slot : TechniqueInputSlot.values()) {
            if (this.domainImbueTopologyForSlot(slot) == topology) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The domain section has 8 px of padding above it only when the input-slot section precedes
     * it. The header comes 8 px below that, and the buttons 12 px below the header.
     */
    private int setupDomainImbueSectionTop(int cardTop) {
        return this.setupAfterNormalSneakY(cardTop) + (this.setupNormalSneakVisible() ? SETUP_DOMAIN_IMBUE_SECTION_PADDING : 0);
    }

    private int setupDomainImbueSectionBottom(int cardTop) {
        return this.setupDomainImbueListStartY(cardTop) + this.setupDomainImbueListHeight() + SETUP_DOMAIN_IMBUE_SECTION_PADDING;
    }

    private int setupDomainImbueHeaderY(int cardTop) {
        return this.setupDomainImbueSectionTop(cardTop) + SETUP_DOMAIN_IMBUE_SECTION_PADDING;
    }

    private int setupDomainImbueListStartY(int cardTop) {
        return this.setupDomainImbueHeaderY(cardTop) + SETUP_DOMAIN_IMBUE_HEADER_HEIGHT;
    }

    private int setupDomainImbueButtonY(int cardTop, int index) {
        return this.setupDomainImbueListStartY(cardTop) + this.domainImbueEntryVisualIndex(index) * SETUP_DOMAIN_IMBUE_ROW_STEP;
    }

    /**
     * The split layout needs only as many rows as the longer topology column. An empty list has
     * zero height.
     */
    private int setupDomainImbueListHeight() {
        int rows = this.setupDomainImbueSplitVisible()
                ? Math.max(this.domainImbueEntryCount(DomainImbueTopology.CLOSED), this.domainImbueEntryCount(DomainImbueTopology.OPEN))
                : this.viewState.domainImbueEntries().size();
        return rows <= 0 ? 0 : listHeight(rows, SETUP_DOMAIN_IMBUE_ROW_STEP, SETUP_DOMAIN_IMBUE_BUTTON_HEIGHT);
    }

    /**
     * In the split layout a button sits in the column of the slot mapped to its topology;
     * otherwise, or without an entry, it is centered on the card.
     */
    private int setupDomainImbueButtonX(int cardLeft, TechniqueSettingDomainImbueEntry entry) {
        if (this.setupDomainImbueSplitVisible() && entry != null) {
            TechniqueInputSlot slot = this.domainImbueSlotForTopology(entry.topology());
            if (slot != null) {
                return this.setupTableColumnX(cardLeft, slot);
            }
        }
        return cardLeft + (this.cardWidth() - this.setupDomainImbueButtonWidth(entry)) / 2;
    }

    private int setupDomainImbueButtonWidth(TechniqueSettingDomainImbueEntry entry) {
        return this.setupTableButtonWidth();
    }

    /**
     * One 20 px row per extra toggle, plus a header row and up to two rows when retained entries
     * exist. The Naoya toggle with two retained entries gives 4 rows, or 80 px.
     */
    private int setupBottomSectionHeight() {
        int rows = this.setupExtraToggleVisible() ? this.setupExtraToggleCount() : 0;
        if (this.viewState.hasKenjakuRetainedTechniqueEntries()) {
            rows += 1 + Math.min(this.viewState.kenjakuRetainedTechniqueEntries().size(), this.kenjakuRetainedTechniqueButtons.length);
        }
        return rows <= 0 ? 0 : (Math.max(0, rows - 1) * SETUP_EXTRA_TOGGLE_BUTTON_HEIGHT + SETUP_EXTRA_TOGGLE_BUTTON_HEIGHT);
    }

    private int setupBottomControlSectionTop(int cardTop) {
        return this.setupExtraToggleListStartY(cardTop) - 4;
    }

    /**
     * The extra toggles start 8 px below whichever section precedes them.
     */
    private int setupExtraToggleListStartY(int cardTop) {
        int previousBottom = this.setupAfterNormalSneakY(cardTop);
        if (this.setupDomainImbueVisible()) {
            previousBottom = this.setupDomainImbueListStartY(cardTop) + this.setupDomainImbueListHeight();
        }
        return previousBottom + SETUP_EXTRA_TOGGLE_SECTION_PADDING;
    }

    private int setupExtraToggleCount() {
        int count = 0;
        if (this.viewState.naoyaFastFrameGenerationVisible()) {
            count++;
        }
        return count;
    }

    // The toggle for technique 19 comes first; anything after it is pushed below the visible toggles.
    private int setupExtraToggleRowIndex(int curseTechniqueId) {
        int rowIndex = 0;
        // The id 81 used for the retained-technique header resolves to row 1 when the Naoya toggle
        // is visible and row 0 otherwise, so the header takes the row after the toggle.
        if (curseTechniqueId == 19) {
            return rowIndex;
        }
        if (this.viewState.naoyaFastFrameGenerationVisible()) {
            rowIndex++;
        }
        return rowIndex;
    }

    private int setupKenjakuRetainedHeaderY(int cardTop) {
        return this.setupExtraToggleButtonY(cardTop, this.setupExtraToggleRowIndex(81));
    }

    /**
     * The viewport starts 2 px above the first table row so that row's top edge is not clipped.
     */
    private int setupViewportTop(int cardTop) {
        return cardTop + SETUP_TABLE_START_Y - 2;
    }

    private int setupViewportBottom(int cardTop) {
        return cardTop + this.cardHeight() - 12;
    }

    private int setupVisibleViewportHeight() {
        return Math.max(1, this.setupViewportBottom(this.cardTop()) - this.setupViewportTop(this.cardTop()));
    }

    private int setupContentHeight() {
        return Math.max(1, this.setupContentBottom(this.cardTop()) - this.setupViewportTop(this.cardTop()));
    }

    /**
     * The content ends at the lowest shown section plus 20 px of bottom padding.
     */
    private int setupContentBottom(int cardTop) {
        int bottom = this.setupAfterNormalSneakY(cardTop);
        if (this.setupDomainImbueVisible()) {
            bottom = Math.max(bottom, this.setupDomainImbueListStartY(cardTop) + this.setupDomainImbueListHeight());
        }
        if (this.setupBottomControlsVisible()) {
            bottom = Math.max(bottom, this.setupExtraToggleListStartY(cardTop) + this.setupBottomSectionHeight());
        }
        return bottom + SETUP_EXTRA_TOGGLE_BUTTON_BOTTOM_PADDING;
    }

    /**
     * On the minimum card the viewport is 248 - 12 - 70 = 166 px tall. A content bottom 320 px
     * below the card top gives a content height of 250 and a maximum offset of 84.
     */
    private int setupContentMaxScrollOffset() {
        return Math.max(0, this.setupContentHeight() - this.setupVisibleViewportHeight());
    }

    private boolean isMouseOverSetupViewport(double mouseX, double mouseY) {
        return this.isMouseOverArea(mouseX, mouseY, this.cardLeft() + 11, this.setupViewportTop(this.cardTop()), this.cardWidth() - 23, this.setupVisibleViewportHeight());
    }

    private boolean isMouseOverSetupContentScrollBar(double mouseX, double mouseY) {
        if (this.setupContentMaxScrollOffset() <= 0) {
            return false;
        }
        int left = this.cardLeft() + this.cardWidth() - 12 - SETUP_BEHAVIOR_SCROLLBAR_WIDTH;
        return this.isMouseOverArea(mouseX, mouseY, left, this.setupViewportTop(this.cardTop()), SETUP_BEHAVIOR_SCROLLBAR_WIDTH, this.setupVisibleViewportHeight());
    }

    private int summonControlControlFrameRows() {
        return Math.max(1, this.summonControlMaxModeEntryCount());
    }

    /**
     * At least one row each, and the ally frame takes whichever column is longer.
     */
    private int summonControlAllyFrameRows() {
        return Math.max(1, Math.max(this.summonControlAllyPlayerVisibleRows(this.summonControlAllyPlayerSuggestions().size()),
                this.summonControlAllySummonVisibleRows(this.summonControlAllySummonSuggestions().size())));
    }

    private int summonControlAllyPlayerVisibleRows(int entryCount) {
        return Math.max(1, Math.max(entryCount, 0));
    }

    private int summonControlAllySummonVisibleRows(int entryCount) {
        return Math.max(1, Math.max(entryCount, 0));
    }

    private int summonControlViewportTop(int cardTop) {
        return cardTop + SUMMON_CONTROL_LIST_START_Y;
    }

    private int summonControlViewportBottom(int cardTop) {
        return cardTop + this.cardHeight() - 12;
    }

    private int summonControlVisibleViewportHeight() {
        return Math.max(1, this.summonControlViewportBottom(this.cardTop()) - this.summonControlViewportTop(this.cardTop()));
    }

    /**
     * Measured from the control list start to the end of the ally list, so the maximum offset lets
     * the last ally row reach the viewport bottom.
     */
    private int summonControlContentHeight() {
        return Math.max(1, this.summonControlAllySuggestionStartY(this.cardTop()) + this.summonControlAllyListHeight() - this.summonControlListStartY(this.cardTop()));
    }

    private int summonControlContentMaxScrollOffset() {
        return Math.max(0, this.summonControlContentHeight() - this.summonControlVisibleViewportHeight());
    }

    private boolean isMouseOverControlViewport(double mouseX, double mouseY) {
        return this.isMouseOverArea(mouseX, mouseY, this.cardLeft() + 11, this.summonControlViewportTop(this.cardTop()), this.cardWidth() - 23, this.summonControlVisibleViewportHeight());
    }

    private boolean isMouseOverControlContentScrollBar(double mouseX, double mouseY) {
        if (this.summonControlContentMaxScrollOffset() <= 0) {
            return false;
        }
        int left = this.cardLeft() + this.cardWidth() - 12 - SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH;
        return this.isMouseOverArea(mouseX, mouseY, left, this.summonControlViewportTop(this.cardTop()), SUMMON_CONTROL_CONTENT_SCROLLBAR_WIDTH, this.summonControlVisibleViewportHeight());
    }

    private int behaviorMaxSlotEntryCount() {
        return Math.max(this.behaviorEntriesFor(TechniqueInputSlot.NORMAL).size(), this.behaviorEntriesFor(TechniqueInputSlot.CROUCH).size());
    }

    private int summonControlMaxModeEntryCount() {
        return Math.max(this.summonControlEntriesFor(SummonControlMode.NORMAL).size(), this.summonControlEntriesFor(SummonControlMode.FOLLOW).size());
    }

    private int summonControlAllyHeaderY(int cardTop) {
        return this.summonControlAllyListStartY(cardTop) - 14;
    }

    private int summonControlAllySuggestionStartY(int cardTop) {
        return this.summonControlAllyListStartY(cardTop);
    }

    private boolean hasControlTab() {
        return this.viewState.hasSummonControlEntries();
    }

    private boolean hasSetupTab() {
        return this.viewState.hasSetupContent();
    }

    static int resolveCardWidth(int screenWidth) {
        return Math.max(CARD_WIDTH, screenWidth - CARD_HORIZONTAL_MARGIN);
    }

    static int resolveCardHeight(int screenHeight) {
        return Math.max(CARD_HEIGHT, screenHeight - CARD_VERTICAL_MARGIN);
    }

    /**
     * Adds rows for card height beyond the minimum. This overload passes 10 as the entry count.
     */
    static int registrationVisibleRowCapacity(int cardHeight) {
        return registrationVisibleRowCapacity(REGISTRATION_TECHNIQUE_VISIBLE_ROWS + extraRows(cardHeight, REGISTRATION_TECHNIQUE_ROW_STEP), REGISTRATION_TECHNIQUE_VISIBLE_ROWS);
    }

    /**
     * At least 10, otherwise the entry count capped at the larger of 10 and the capacity. Inputs
     * of (12, 15) give 12 and (12, 4) give 10.
     */
    static int registrationVisibleRowCapacity(int rowCapacity, int entryCount) {
        return Math.max(REGISTRATION_TECHNIQUE_VISIBLE_ROWS, Math.min(Math.max(entryCount, 0), Math.max(REGISTRATION_TECHNIQUE_VISIBLE_ROWS, rowCapacity)));
    }

    static int behaviorVisibleRowCapacity(int cardHeight, int visibleCategoryCount, boolean naoyaFastFrameVisible) {
        return behaviorVisibleRowCapacity(SETUP_BEHAVIOR_VISIBLE_ROWS + extraRows(cardHeight, SETUP_BEHAVIOR_ROW_STEP), visibleCategoryCount, naoyaFastFrameVisible, SETUP_BEHAVIOR_VISIBLE_ROWS);
    }

    /**
     * Clamps the entry count into 1 to max(1, rowCapacity).
     */
    static int behaviorVisibleRowCapacity(int rowCapacity, int visibleCategoryCount, boolean naoyaFastFrameVisible,
                                          int entryCount) {
        return Math.max(1, Math.min(Math.max(entryCount, 0), Math.max(1, rowCapacity)));
    }

    static int summonControlVisibleRowCapacity(int cardHeight) {
        return summonControlVisibleRowCapacity(cardHeight, SUMMON_CONTROL_VISIBLE_ROWS);
    }

    /**
     * Never below 7 rows; above that, the entry count is capped by 7 plus the rows gained from
     * extra card height.
     */
    static int summonControlVisibleRowCapacity(int cardHeight, int entryCount) {
        return Math.max(SUMMON_CONTROL_VISIBLE_ROWS, Math.min(Math.max(entryCount, 0),
                SUMMON_CONTROL_VISIBLE_ROWS + extraRows(cardHeight, SUMMON_CONTROL_ROW_STEP)));
    }

    static int summonControlAllyVisibleRowCapacity(int cardHeight) {
        return summonControlAllyVisibleRowCapacity(cardHeight, SUMMON_CONTROL_ALLY_VISIBLE_ROWS);
    }

    /**
     * Never below one row; above that, the entry count is capped by one plus the rows gained from
     * extra card height.
     */
    static int summonControlAllyVisibleRowCapacity(int cardHeight, int entryCount) {
        return Math.max(SUMMON_CONTROL_ALLY_VISIBLE_ROWS,
                Math.min(Math.max(entryCount, 0), SUMMON_CONTROL_ALLY_VISIBLE_ROWS + extraRows(cardHeight, SUMMON_CONTROL_ALLY_ROW_STEP)));
    }

    /**
     * The height of the rows minus the trailing gap after the last row, with fewer than one row
     * treated as one. Five rows at a 16 px step and 14 px height give 80 - 2 = 78.
     */
    static int listHeight(int rows, int rowStep, int rowHeight) {
        int safeRows = Math.max(1, rows);
        return safeRows * rowStep - (rowStep - rowHeight);
    }

    /**
     * Counts the first row by its height and each further row by its step, never returning fewer
     * than 1. 170 px at a step of 16 and a height of 14 gives 1 + 156 / 16 = 10.
     */
    static int rowsFitting(int availableHeight, int rowStep, int rowHeight) {
        if (availableHeight < rowHeight) {
            return 1;
        }
        return 1 + Math.max(0, availableHeight - rowHeight) / rowStep;
    }

    /**
     * Rows gained from card height above the minimum; a 408 px card at 16 px per row gains 10.
     */
    private static int extraRows(int cardHeight, int pixelsPerRow) {
        return Math.max(0, cardHeight - CARD_HEIGHT) / pixelsPerRow;
    }

    private void registrationButtonsFill(Button button) {
        for (int i = 0; i < this.registrationButtons.length; i++) {
            this.registrationButtons[i] = button;
        }
    }

    private void setupButtonsFill(Button normalButton, Button crouchButton) {
        for (int i = 0; i < this.setupNormalButtons.length; i++) {
            this.setupNormalButtons[i] = normalButton;
            this.setupCrouchButtons[i] = crouchButton;
        }
    }

    private void kenjakuRetainedTechniqueButtonsFill(Button button) {
        for (int i = 0; i < this.kenjakuRetainedTechniqueButtons.length; i++) {
            this.kenjakuRetainedTechniqueButtons[i] = button;
        }
    }

    /**
     * Null until f_96541_ is set; callers treat null as having no player state.
     */
    private Player player() {
        return this.f_96541_ == null ? null : this.f_96541_.f_91074_;
    }

    private int cardWidth() {
        return resolveCardWidth(this.f_96543_);
    }

    private int cardHeight() {
        return resolveCardHeight(this.f_96544_);
    }

    private int setupBehaviorColumnWidth() {
        return this.splitColumnContentWidth(this.cardLeft(), 0);
    }

    /**
     * Centers the card; this goes negative when the minimum card is wider or taller than the
     * screen.
     */
    private int cardLeft() {
        return (this.f_96543_ - this.cardWidth()) / 2;
    }

    private int cardTop() {
        return (this.f_96544_ - this.cardHeight()) / 2;
    }

    private enum MenuTab {
        REGISTRATION,
        SETUP,
        SHIKIGAMI_CONTROL
    }

    /**
     * Carries the candidate together with the row rectangle it was hit in, which
     * beginRegistrationCandidateDrag copies into the pressed-candidate fields.
     */
    private record RegistrationCandidateHit(TechniqueSlotCandidate candidate, int rowX, int rowY, int rowWidth) {
    }
}
