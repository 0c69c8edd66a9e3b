/*
 * Drives the client setup page. It builds button text and colors for domain imbue entries, clips
 * strings to a pixel width and resolves display names for options and behaviors. It also turns
 * clicks into setting changes. Each send method first replaces the shared
 * context.state.settingState with a locally predicted state, then sends a
 * JjaTechniqueSettingTransactionMessage tagged with the screen's container id and a freshly
 * incremented context.state.settingSequence. The lookup methods scan that same settingState, so
 * they see predicted changes at once. The layout class sizes the branch columns through
 * behaviorEntriesFor.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.management.BarrierPreferencePort;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.JjaTechniqueSettingTransactionMessage;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchEntry;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;
import com.miravio.jja.network.ClientPacketTransport;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Holds no state of its own: every read and write goes through the shared context, so it sees the
 * same setting state as the widgets and layout classes.
 */
final class TechniqueManagementSetupController {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementSetupController(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    /**
     * A null entry gives an empty name, cost 0 and DISABLED mode rather than failing. The name,
     * mode text and cost fill the entry key's arguments in that order.
     */
    String domainImbueButtonText(BarrierPreferencePort.DomainEntry entry) {
        String displayName = entry == null ? "" : entry.displayName().getString();
        // Only the entry matched below has formatting codes removed from its name. Its look then
        // comes from the colors styleDomainImbueButtonLabel gives that entry.
        if (isCrystalSelfDestructDomainImbueEntry(entry)) {
            displayName = stripDomainImbueDisplayFormatting(displayName);
        }
        long cost = entry == null ? 0L : entry.displayCost();
        BarrierPreferencePort.ImbueMode mode = entry == null ? BarrierPreferencePort.ImbueMode.DISABLED : entry.configuredMode();
        // Each of the three modes has its own key, and the resolved text becomes the second
        // argument of the entry line.
        String modeName = Component.m_237115_(switch (mode) {
            case DISABLED -> "screen.jja.technique_management.setting.domain_imbue.disabled";
            case SURE_HIT -> "screen.jja.technique_management.setting.domain_imbue.sure_hit";
            case SURE_KILL -> "screen.jja.technique_management.setting.domain_imbue.sure_kill";
        }).getString();
        return Component.m_237110_("screen.jja.technique_management.setting.domain_imbue.entry", displayName, modeName, cost).getString();
    }

    /**
     * Both a null input and a null result come back as the empty string, so callers never get
     * null.
     */
    static String stripDomainImbueDisplayFormatting(String value) {
        String stripped = ChatFormatting.m_126649_(value == null ? "" : value);
        return stripped == null ? "" : stripped;
    }

    /**
     * True only when all three ids match exactly. A null entry or any other combination gets the
     * default name handling and palette.
     */
    static boolean isCrystalSelfDestructDomainImbueEntry(BarrierPreferencePort.DomainEntry entry) {
        return entry != null
                && entry.curseTechniqueId() == 47
                && entry.selectTechniqueId() == 15
                && entry.skillId() == 4715;
    }

    /**
     * Styling is picked in priority order: the configured-but-inactive gray comes first, then the
     * special entry's palette, then the default palette. A null label becomes a fresh empty
     * component, so a style is always applied to something.
     */
    static MutableComponent styleDomainImbueButtonLabel(MutableComponent label, BarrierPreferencePort.DomainEntry entry) {
        MutableComponent resolvedLabel = label == null ? Component.m_237119_() : label;
        BarrierPreferencePort.ImbueMode mode = entry == null ? BarrierPreferencePort.ImbueMode.DISABLED : entry.configuredMode();
        // A mode counts as inactive when the player picked SURE_HIT or SURE_KILL but activeMode is
        // still DISABLED. Example: configured SURE_KILL with active DISABLED gives dark gray bold,
        // and that case never reaches the palettes below.
        boolean configuredButInactive = entry != null
                && mode != BarrierPreferencePort.ImbueMode.DISABLED
                && entry.activeMode() == BarrierPreferencePort.ImbueMode.DISABLED;
        if (configuredButInactive) {
            return mode == BarrierPreferencePort.ImbueMode.SURE_KILL
                    ? resolvedLabel.m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD)
                    : resolvedLabel.m_130940_(ChatFormatting.DARK_GRAY);
        }
        // The matched entry uses dark red for both active modes. Other entries leave SURE_HIT
        // unstyled and only bold SURE_KILL; DISABLED is gray in both palettes.
        return isCrystalSelfDestructDomainImbueEntry(entry)
                ? switch (mode) {
                    case DISABLED -> resolvedLabel.m_130940_(ChatFormatting.GRAY);
                    case SURE_HIT -> resolvedLabel.m_130940_(ChatFormatting.DARK_RED);
                    case SURE_KILL -> resolvedLabel.m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
                }
                : switch (mode == null ? BarrierPreferencePort.ImbueMode.DISABLED : mode) {
                    case DISABLED -> resolvedLabel.m_130940_(ChatFormatting.GRAY);
                    case SURE_HIT -> resolvedLabel;
                    case SURE_KILL -> resolvedLabel.m_130940_(ChatFormatting.BOLD);
                };
    }

    /**
     * Returns the string unchanged when it fits in width pixels of the screen font. Otherwise it
     * trims the string and appends an ellipsis. Null, empty input or a non-positive width gives
     * the empty string.
     */
    String clippedText(String value, int width) {
        if (value == null || value.isEmpty() || width <= 0) {
            return "";
        }
        if (context.screen.managementFont().m_92895_(value) <= width) {
            return value;
        }
        String ellipsis = "…";
        int ellipsisWidth = context.screen.managementFont().m_92895_(ellipsis);
        // If the ellipsis measures 6 pixels, a width of 50 trims the text to 44 and then appends
        // it. A width of 6 or less is too narrow for the ellipsis, so the text is cut to the width
        // with no ellipsis.
        return width <= ellipsisWidth ? context.screen.managementFont().m_92834_(value, width)
                : context.screen.managementFont().m_92834_(value, width - ellipsisWidth) + ellipsis;
    }

    /**
     * Setup table buttons show only the current option name, so this passes straight through to
     * currentOptionLabel.
     */
    Component buildSetupLabel(TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        return currentOptionLabel(category, slot);
    }

    /**
     * Prefers the resolver's name for the technique behind behaviorKey. It falls back to the
     * entry's own name when the key matches no BranchAssignableTechnique or the resolver yields an
     * empty result.
     */
    String resolveBehaviorEntryDisplayName(TechniqueBranchEntry entry) {
        BranchAssignableTechnique technique = BranchAssignableTechnique.fromKey(entry.behaviorKey());
        if (technique == null) {
            return entry.displayName().getString();
        }

        String displayName = JjaTechniqueDisplayNameResolver
                .resolveDisplayNameComponent(
                        context.commonLayout.player(),
                        technique.curseTechniqueId(),
                        0,
                        technique.displayCanonicalName())
                .getString();
        if (displayName == null || displayName.isEmpty()) {
            return entry.displayName().getString();
        }
        return displayName;
    }

    /**
     * The selection id is read from the possibly predicted setting state, so a label refreshed
     * right after sendCycle already shows the new option. DOMAIN_TYPE goes through
     * DomainType.fromId; every other category uses the fixed table below.
     */
    Component currentOptionLabel(TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        int selectionId = context.state.settingState.selectionId(category, slot);
        return category == TechniqueSettingCategory.DOMAIN_TYPE
                ? BarrierPreferencePort.DomainType.fromId(selectionId).displayName()
                : antiDomainDisplayName(selectionId);
    }

    /**
     * Ids 0, 1 and 2 map to fixed keys, and any other id shows the unknown-key text instead of
     * failing.
     */
    private static Component antiDomainDisplayName(int selectionId) {
        return Component.m_237115_(switch (selectionId) {
            case 0 -> "effect.simple_domain";
            case 1 -> "advancements.mastery_hollow_wicker_basket.title";
            case 2 -> "effect.jujutsucraft.falling_blossom_emotion";
            default -> "key.keyboard.unknown";
        });
    }

    /**
     * Keeps the list order of settingState, so rows stay in the same order within each slot
     * column.
     */
    List<TechniqueBranchEntry> behaviorEntriesFor(TechniqueBranchSlot slot) {
        return context.state.settingState.behaviorEntries().stream()
                .filter(entry -> entry.assignedSlot() == slot)
                .toList();
    }

    /**
     * Returns the first entry with an equal key, or null when none matches; callers check for
     * null.
     */
    TechniqueBranchEntry currentBehaviorEntry(String behaviorKey) {
        return context.state.settingState.behaviorEntries().stream()
                .filter(entry -> entry.behaviorKey().equals(behaviorKey))
                .findFirst()
                .orElse(null);
    }

    /**
     * A key that is no longer in the state does nothing, so a stale click cannot send a move.
     */
    void moveBehaviorToOppositeSlot(String behaviorKey) {
        TechniqueBranchEntry entry = currentBehaviorEntry(behaviorKey);
        if (entry != null) {
            sendBehaviorAssignment(entry, oppositeSlot(entry.assignedSlot()));
        }
    }

    /**
     * The order matters: the state is predicted first, so the widget refresh at the end already
     * sees the entry in targetSlot.
     */
    void sendBehaviorAssignment(TechniqueBranchEntry entry, TechniqueBranchSlot targetSlot) {
        context.state.settingState = TechniqueManagementSettingPrediction.moveBranch(context.state.settingState, entry.behaviorKey(), targetSlot);
        // Only the slot id and behavior key carry data for MOVE_BRANCH; the other number, string
        // and flag fields are left at 0, "" and false. The pre-increment gives each message a
        // sequence one higher than the last one sent.
        ClientPacketTransport.send(new JjaTechniqueSettingTransactionMessage(
                context.screen.managementContainerId(),
                ++context.state.settingSequence,
                JjaTechniqueSettingTransactionMessage.Operation.MOVE_BRANCH,
                0,
                targetSlot.id(),
                0,
                entry.behaviorKey(),
                "",
                false));
        // A move changes how many rows each slot holds, and that can change
        // behaviorMaxSlotEntryCount and everything laid out below the branch list, so positions
        // are redone before labels.
        context.widgets.updateSetupWidgetPositions();
        context.widgets.refreshBehaviorButtonLabels();
    }

    /**
     * Does nothing for a null entry, or while domain imbue is locked in the current state. In both
     * cases no prediction is made and no sequence number is used.
     */
    void sendDomainImbueCycle(BarrierPreferencePort.DomainEntry entry) {
        if (entry == null) {
            return;
        }
        if (context.state.settingState.domainImbueLocked()) {
            return;
        }
        // The direction comes from a static Screen query. The same value is applied to the
        // prediction and sent with the message, so the local and sent cycles go the same way.
        boolean reverse = Screen.m_96638_();
        context.state.settingState = TechniqueManagementSettingPrediction.cycleDomain(context.state.settingState, entry, reverse);
        ClientPacketTransport.send(new JjaTechniqueSettingTransactionMessage(
                context.screen.managementContainerId(),
                ++context.state.settingSequence,
                JjaTechniqueSettingTransactionMessage.Operation.CYCLE_DOMAIN,
                0,
                0,
                0,
                entry.topologyKey(),
                entry.assignmentKey(),
                reverse));
    }

    /**
     * Both keys must be equal; a matching topology key alone is not enough. Returns null when
     * nothing matches.
     */
    BarrierPreferencePort.DomainEntry currentDomainEntry(String topologyKey, String assignmentKey) {
        return context.state.settingState.domainImbueEntries().stream()
                .filter(entry -> entry.topologyKey().equals(topologyKey) && entry.assignmentKey().equals(assignmentKey))
                .findFirst()
                .orElse(null);
    }

    /**
     * BRANCH maps to BASE, and every other value, including BASE, maps to BRANCH.
     */
    TechniqueBranchSlot oppositeSlot(TechniqueBranchSlot slot) {
        return slot == TechniqueBranchSlot.BRANCH ? TechniqueBranchSlot.BASE : TechniqueBranchSlot.BRANCH;
    }

    /**
     * The category and slot ids travel in the first two number fields, the same pair cycleOption
     * was given locally.
     */
    void sendCycle(TechniqueSettingCategory category, TechniqueBranchSlot slot) {
        context.state.settingState = TechniqueManagementSettingPrediction.cycleOption(context.state.settingState, category, slot);
        ClientPacketTransport.send(new JjaTechniqueSettingTransactionMessage(
                context.screen.managementContainerId(),
                ++context.state.settingSequence,
                JjaTechniqueSettingTransactionMessage.Operation.CYCLE_OPTION,
                category.id(),
                slot.id(),
                0,
                "",
                "",
                false));
    }

    /**
     * Unlike the other toggles, the technique id goes in the third number field. A null entry
     * sends nothing.
     */
    void sendKenjakuRetainedTechniqueToggle(TechniqueSettingKenjakuRetainedEntry entry) {
        if (entry == null) {
            return;
        }
        context.state.settingState = TechniqueManagementSettingPrediction.toggleRetained(context.state.settingState, entry.curseTechniqueId());
        ClientPacketTransport.send(new JjaTechniqueSettingTransactionMessage(
                context.screen.managementContainerId(),
                ++context.state.settingSequence,
                JjaTechniqueSettingTransactionMessage.Operation.TOGGLE_RETAINED,
                0,
                0,
                entry.curseTechniqueId(),
                "",
                "",
                false));
    }

    /**
     * Returns the first retained entry with this id, or null.
     */
    TechniqueSettingKenjakuRetainedEntry currentRetainedEntry(int curseTechniqueId) {
        return context.state.settingState.kenjakuRetainedTechniqueEntries().stream()
                .filter(entry -> entry.curseTechniqueId() == curseTechniqueId)
                .findFirst()
                .orElse(null);
    }

    /**
     * The new flag is the inverse of the current state, which may already hold an earlier
     * unconfirmed toggle. The message names only the operation and carries no target value.
     */
    void sendFastFrameToggle() {
        context.state.settingState = context.state
                .settingState
                .withFastFrameEnabled(!context.state.settingState.naoyaFastFrameGenerationEnabled());
        ClientPacketTransport.send(new JjaTechniqueSettingTransactionMessage(
                context.screen.managementContainerId(),
                ++context.state.settingSequence,
                JjaTechniqueSettingTransactionMessage.Operation.TOGGLE_FAST_FRAME,
                0,
                0,
                0,
                "",
                "",
                false));
    }
}
