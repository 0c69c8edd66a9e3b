/*
 * Holds the mutable client-side state of the technique management screen in package-visible fields
 * that the renderer reads directly. The four parts of the initial state are stored as given. The
 * other fields track the active tab, widgets, selections, scroll positions and any press or drag
 * in progress, and they start from -1, 0, null or empty strings.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.TechniqueManagementCommonState;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementControlState;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementInitialState;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementRegistrationState;
import com.miravio.jja.jujutsu.ct.management.TechniqueManagementSettingState;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;
import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.components.Button;

final class TechniqueManagementScreenState {
    /**
     * Cached once because values() builds a new array on every call.
     */
    static final TechniqueSettingCategory[] CATEGORIES = TechniqueSettingCategory.values();
    TechniqueManagementCommonState commonState;
    TechniqueManagementRegistrationState registrationState;
    TechniqueManagementSettingState settingState;
    TechniqueManagementControlState controlState;
    TechniqueManagementMenuTab activeTab = TechniqueManagementMenuTab.REGISTRATION;
    Button bodyHealthButton;
    Button registrationTabButton;
    Button setupTabButton;
    Button summonControlTabButton;
    TechniqueRegistrationList registrationSlotList;
    TechniqueRegistrationList registrationCandidateList;
    Button registrationSlotHeading;
    Button registrationCandidateHeading;
    /**
     * A LinkedHashMap is used so that iterating the widgets follows the order they were added.
     */
    final Map<String, Button> setupWidgets = new LinkedHashMap<>();
    /**
     * Both heading arrays have a fixed length of two and start with null entries.
     */
    final Button[] controlModeHeadings = new Button[2];
    final Button[] controlAllyHeadings = new Button[2];
    int selectedRegistrationSlot;
    TechniqueSlotCandidate selectedRegistrationCandidate;
    boolean setupContentScrollDragging;
    boolean summonControlContentScrollDragging;
    int setupContentScrollOffset;
    int summonControlAllyScrollOffset;
    /**
     * The three control selection ids start as empty strings rather than null.
     */
    String selectedControlAllyPlayerUuid = "";
    String selectedControlAllyEntityUuid = "";
    String selectedControlRangeEndUuid = "";
    boolean controlRangeSelection;
    String controlPressedEntityUuid = "";
    String controlPressedAssignedPlayerUuid = "";
    boolean controlPressedEntityDragged;
    double controlPressedGrabOffsetX;
    double controlPressedGrabOffsetY;
    int controlPressedRowX;
    int controlPressedRowY;
    int controlPressedRowWidth;
    String controlDropPlayerUuid = "";
    String controlLastEntityClickUuid = "";
    /**
     * -1 marks that no entity click has been recorded yet, and registrationLastSlotClickTick uses
     * the same marker.
     */
    long controlLastEntityClickTime = -1L;
    /**
     * These fields describe one registration press in progress. The renderer draws a dragged
     * candidate or slot row at the mouse position minus the grab offsets, using the stored row
     * width.
     */
    TechniqueSlotCandidate registrationPressedCandidate;
    int registrationPressedButton = -1;
    double registrationPressedGrabOffsetX;
    double registrationPressedGrabOffsetY;
    int registrationPressedRowX;
    int registrationPressedRowY;
    int registrationPressedRowWidth;
    boolean registrationPressedCandidateDragged;
    /**
     * Zero means no slot is pressed, as the renderer's check treats it.
     */
    int registrationPressedSlot;
    boolean registrationPressedSlotDragged;
    int registrationCurrentDropTargetSlot;
    int registrationLastSlotClickSlot;
    int registrationLastSlotClickButton = -1;
    long registrationLastSlotClickTick = -1L;
    int registrationSequence;
    /**
     * Each applied-sequence marker starts at -1, one below its counter's initial 0, so the two
     * differ at the start.
     */
    int lastAppliedRegistrationSequence = -1;
    int settingSequence;
    int lastAppliedSettingSequence = -1;
    int controlSequence;
    int lastAppliedControlSequence = -1;
    double registrationSlotScroll;
    double registrationCandidateScroll;

    /**
     * Unpacks the initial state into its four parts, and every other field keeps its declared
     * default.
     */
    TechniqueManagementScreenState(TechniqueManagementInitialState state) {
        this.commonState = state.common();
        this.registrationState = state.registration();
        this.settingState = state.setting();
        this.controlState = state.control();
    }
}
