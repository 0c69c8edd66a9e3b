/*
 * Builds the snapshots the technique management screen shows for a server player: a common header,
 * the registration slots, the settings page and the control entries. Each builder first checks
 * ProgressionStateRepository.isAvailable and returns an empty snapshot when it fails instead of
 * querying other services. buildInitialState assembles all four at once and reuses the settings
 * snapshot for the header's settings flag. The public per-part builders let a single page be
 * rebuilt.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuExtraTechniqueRetentionService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.TechniqueSettingKenjakuRetainedEntry;
import com.miravio.jja.jujutsu.ct.character.naoya.NaoyaFrameGenerationSettings;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.ct.registration.JjaSkillManagementProbe;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.jujutsu.ct.summon.SummonControlCatalog;
import com.miravio.jja.jujutsu.ct.summon.SummonControlSettingsService;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class TechniqueManagementViewQuery {
    /**
     * Shared empty snapshots for players without progression state; List.of() is used because the
     * setting record's constructor rejects null lists.
     */
    private static final TechniqueManagementSettingState EMPTY_SETTING =
            new TechniqueManagementSettingState(0, 0, 0, 0, 0, 0, 0,
                    false, false, 0, 0, List.of(), 0L, 0L, 0, false, false,
                    List.of(), List.of());
    private static final TechniqueManagementRegistrationState EMPTY_REGISTRATION =
            new TechniqueManagementRegistrationState(List.of(), List.of());
    private static final TechniqueManagementControlState EMPTY_CONTROL =
            new TechniqueManagementControlState(List.of(), List.of(), List.of());

    private TechniqueManagementViewQuery() {
    }

    public static boolean shouldBlockAddonGui(ServerPlayer player) {
        return ReviveFlowService.isWaiting(player);
    }

    /**
     * Preferences are initialized before the availability check, so even a player without
     * progression state gets the attempt; the fallback header carries technique id 0 and both
     * flags false.
     */
    public static TechniqueManagementInitialState buildInitialState(ServerPlayer player) {
        TechniquePreferenceService.ensureInitialized(player);
        if (!ProgressionStateRepository.isAvailable(player)) {
            return new TechniqueManagementInitialState(
                    new TechniqueManagementCommonState(0, false, false),
                    EMPTY_REGISTRATION,
                    EMPTY_SETTING,
                    EMPTY_CONTROL);
        }
        // The setting snapshot is built before the header because the header's settings flag is
        // setting.hasContent().
        int activeCt = JjcPlayerStates.activeTechniqueId(player);
        TechniqueManagementSettingState setting = buildSettingState(player);
        TechniqueManagementControlState control = buildControlState(player);
        TechniqueManagementCommonState base = new TechniqueManagementCommonState(
                activeCt,
                setting.hasContent(),
                SummonControlCatalog.hasToggleableSkillForActiveCt(player)
        );
        return new TechniqueManagementInitialState(
                base,
                buildRegistrationState(player, activeCt),
                setting,
                control
        );
    }

    /**
     * Reply for the single-view requests: the open management menu marks its pages dirty and
     * sends them itself, so no direct reply is returned.
     */
    public static JjaTechniqueManagementStateMessage refreshOpenMenu(ServerPlayer player) {
        // Always returns null, so callers must accept a null message; the invalidation is the only
        // effect.
        TechniqueManagementMenus.invalidate(player);
        return null;
    }

    /**
     * A null settingState counts as having no settings content.
     */
    public static TechniqueManagementCommonState buildCommonState(
            ServerPlayer player,
            TechniqueManagementSettingState settingState
    ) {
        if (!ProgressionStateRepository.isAvailable(player)) {
            return new TechniqueManagementCommonState(0, false, false);
        }
        return new TechniqueManagementCommonState(
                JjcPlayerStates.activeTechniqueId(player),
                settingState != null && settingState.hasContent(),
                SummonControlCatalog.hasToggleableSkillForActiveCt(player)
        );
    }

    /**
     * Resolves the active technique id itself; buildInitialState instead calls the private
     * overload with the id it already read.
     */
    public static TechniqueManagementRegistrationState buildRegistrationState(ServerPlayer player) {
        if (!ProgressionStateRepository.isAvailable(player)) {
            return EMPTY_REGISTRATION;
        }
        return buildRegistrationState(player, JjcPlayerStates.activeTechniqueId(player));
    }

    public static TechniqueManagementSettingState buildSettingState(ServerPlayer player) {
        if (!ProgressionStateRepository.isAvailable(player)) {
            return EMPTY_SETTING;
        }
        // Availability supplies the three masks, the barrier view the four selection ids and all
        // domain imbue fields, and the Kenjaku service the retained entries and capacity.
        TechniqueManagementAvailability availability = TechniquePreferenceService.resolveAvailability(player);
        // 19 is the technique id checked for Naoya's frame generation setting
        boolean hasNaoya = JjcPlayerStates.hasTechnique(player, 19);
        // The retained count below is this list's size, so snapshots built here keep count and
        // entries in agreement.
        List<TechniqueSettingKenjakuRetainedEntry> retainedEntries =
                KenjakuExtraTechniqueRetentionService.resolveSetupEntries(player);
        BarrierPreferencePort.ManagementView barrier = BarrierPreferencePort.managementView(player);
        // The enabled flag is true only when the technique is held, and && skips the frame
        // generation lookup for players without it.
        return new TechniqueManagementSettingState(
                availability.visibleCategoriesMask(),
                availability.antiDomainAvailableMask(),
                availability.domainTypeAvailableMask(),
                barrier.baseAntiDomainOption(),
                barrier.branchAntiDomainOption(),
                barrier.baseDomainTypeOption(),
                barrier.branchDomainTypeOption(),
                hasNaoya,
                hasNaoya && NaoyaFrameGenerationSettings.isEnabled(player),
                KenjakuExtraTechniqueRetentionService.resolveExtraTechniqueCapacity(player),
                retainedEntries.size(),
                retainedEntries,
                barrier.domainCapacity(),
                barrier.domainUsed(),
                barrier.maximumImbueModeId(),
                barrier.domainImbueLocked(),
                barrier.domainImbueCostIgnored(),
                barrier.domainEntries(),
                TechniqueBranchAssignmentService.resolveBehaviorEntries(player)
        );
    }

    /**
     * The three lists come from the summon control settings service in constructor order: own
     * entries, ally player entries, then ally entries.
     */
    public static TechniqueManagementControlState buildControlState(ServerPlayer player) {
        if (!ProgressionStateRepository.isAvailable(player)) {
            return EMPTY_CONTROL;
        }
        return new TechniqueManagementControlState(
                SummonControlSettingsService.resolveEntries(player),
                SummonControlSettingsService.resolveAllyPlayerEntries(player),
                SummonControlSettingsService.resolveAllyEntries(player)
        );
    }

    /**
     * Scans slots 1 through 10 inclusive under the context id from the Mahito service for the
     * active technique, adding only occupied slots in ascending order; registrations in slots 2
     * and 7 yield two entries numbered 2 and 7.
     */
    private static TechniqueManagementRegistrationState buildRegistrationState(ServerPlayer player, int activeCt) {
        int registrationContextId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(player, activeCt);
        List<TechniqueSlotAssignment> assigned = new ArrayList<>();
        for (int i = 1; i <= 10; ++i) {
            if (RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, i, registrationContextId)) {
                assigned.add(new TechniqueSlotAssignment(
                        i,
                        RegisteredTechniqueStateRepository.registeredTechnique(player, i, registrationContextId),
                        RegisteredTechniqueStateRepository.registeredTechniqueName(player, i,
                                registrationContextId)));
            }
        }
        return new TechniqueManagementRegistrationState(
                JjaSkillManagementProbe.collectRegistrationCandidates(player),
                assigned);
    }
}
