/*
 * Decides which branch slot, BASE or BRANCH, each assignable behavior of the active technique sits
 * in, and turns a raw branch input into the effective one. The listing combines fixed
 * BranchAssignableTechnique values that have a matching registration candidate with dynamic keys.
 * Those dynamic keys are built from GETO_BEHAVIOR_KEY_PREFIX for summon control entries when the
 * active id is GETO_CURSE_TECHNIQUE_ID. Stored slots go through
 * TechniqueManagementStateRepository, preceded by TechniquePreferenceService.ensureInitialized for
 * server players, and fall back to default slots when ProgressionStateRepository is unavailable.
 * Effective input is the raw input, inverted when the stored slot differs from the relevant
 * default.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.display.JjaLocalizedComponents;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.registration.JjaSkillManagementProbe;
import com.miravio.jja.jujutsu.ct.registration.TechniqueRegistrationCandidate;
import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;
import com.miravio.jja.jujutsu.ct.summon.SummonControlCatalog;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class TechniqueBranchAssignmentService {
    /**
     * Active technique id that enables the dynamic cursed-spirit behavior keys; any other id gets
     * only fixed entries.
     */
    private static final int GETO_CURSE_TECHNIQUE_ID = 18;
    private static final String GETO_BEHAVIOR_KEY_PREFIX = "geto_cursed_spirit:";
    private static final TechniqueBranchSlot GETO_CURSED_SPIRIT_DEFAULT_SLOT = TechniqueBranchSlot.BASE;

    private TechniqueBranchAssignmentService() {
    }

    /**
     * Returns an empty list for a null player, an active id of 0, or unavailable progression
     * state. Fixed entries come first, in forCurseTechnique order with their own sortOrder,
     * followed by the Geto entries. The result is an unmodifiable copy.
     */
    public static List<TechniqueBranchEntry> resolveBehaviorEntries(ServerPlayer player) {
        if (player == null) {
            return List.of();
        }
        int activeCtId = JjcPlayerStates.activeTechniqueId(player);
        if (activeCtId == 0 || !ProgressionStateRepository.isAvailable(player)) {
            return List.of();
        }
        List<TechniqueRegistrationCandidate> registrationCandidates = JjaSkillManagementProbe.collectRawRegistrationCandidates(player);
        ArrayList<TechniqueBranchEntry> entries = new ArrayList<>();
        for (BranchAssignableTechnique technique : resolveVisibleBehaviorIdsForRegistrationCandidates(activeCtId, registrationCandidates)) {
            TechniqueBranchSlot assignedSlot = resolveAssignedBehaviorSlot(player, technique);
            entries.add(new TechniqueBranchEntry(
                    technique.behaviorKey(),
                    resolveBehaviorDisplayName(player, technique),
                    assignedSlot.id(),
                    technique.sortOrder()));
        }
        appendGetoBehaviorEntries(player, activeCtId, entries);
        return List.copyOf(entries);
    }

    /**
     * A null technique maps to BRANCH, and unavailable progression maps to the technique's default
     * slot. ensureInitialized runs before the repository read so a server player's preferences
     * exist on first lookup; other entities skip it.
     */
    public static TechniqueBranchSlot resolveAssignedBehaviorSlot(Entity entity, BranchAssignableTechnique technique) {
        if (technique == null) {
            return TechniqueBranchSlot.BRANCH;
        }
        if (!ProgressionStateRepository.isAvailable(entity)) {
            return technique.defaultAssignedSlot();
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            TechniquePreferenceService.ensureInitialized(serverPlayer);
        }
        return TechniqueManagementStateRepository.behaviorSlot(entity, technique);
    }

    public static TechniqueBranchSlot resolveAssignedBehaviorSlot(
            Entity entity,
            int ctId,
            String behaviorKey,
            TechniqueBranchSlot defaultSlot) {
        if (behaviorKey == null || behaviorKey.isEmpty()) {
            return defaultSlot;
        }
        if (!ProgressionStateRepository.isAvailable(entity)) {
            return defaultSlot;
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            TechniquePreferenceService.ensureInitialized(serverPlayer);
        }
        // Example: a stored id of 1 gives BRANCH, while any other non-negative id that fromId does
        // not know becomes BASE.
        int assignedSlotId = TechniqueManagementStateRepository.branchAssignment(entity, ctId, behaviorKey);
        // A negative id means nothing was stored for this key
        return assignedSlotId < 0 ? defaultSlot : TechniqueBranchSlot.fromId(assignedSlotId);
    }

    /**
     * Gives BRANCH while the entity's raw branch input is held and BASE otherwise; no stored
     * assignment is consulted.
     */
    public static TechniqueBranchSlot resolveEffectiveInputSlot(@Nullable Entity entity) {
        return resolveTechniqueBranchInput(entity) ? TechniqueBranchSlot.BRANCH : TechniqueBranchSlot.BASE;
    }

    public static boolean resolveEffectiveBranchInput(@Nullable Entity entity, BranchAssignableTechnique technique) {
        return resolveEffectiveBranchInput(entity, technique, resolveTechniqueBranchInput(entity));
    }

    /**
     * Non-players and null techniques pass the caller's value through unchanged.
     */
    public static boolean resolveEffectiveBranchInput(
            @Nullable Entity entity, BranchAssignableTechnique technique, boolean rawBranchInput) {
        if (!(entity instanceof Player) || technique == null) {
            return rawBranchInput;
        }
        // Players always use their own branch input instead of the passed value
        rawBranchInput = resolveTechniqueBranchInput(entity);
        // Example: with default BASE and stored BRANCH, a raw input of false becomes true and a
        // raw input of true becomes false.
        TechniqueBranchSlot assignedSlot = resolveAssignedBehaviorSlot(entity, technique);
        return resolveEffectiveBranchInput(rawBranchInput, slotInvertsBranchInput(technique, assignedSlot));
    }

    public static boolean resolveEffectiveBranchInput(
            @Nullable Entity entity, int ctId, @Nullable String behaviorKey, boolean rawBranchInput) {
        return resolveEffectiveBranchInput(entity, ctId, behaviorKey, rawBranchInput, TechniqueBranchSlot.BRANCH);
    }

    /**
     * Unlike the technique overload, inversion here compares against the caller's defaultSlot
     * rather than a technique default. With stored BASE and defaultSlot BRANCH, the input is
     * inverted. The four-argument overload passes BRANCH as that default.
     */
    public static boolean resolveEffectiveBranchInput(
            @Nullable Entity entity, int ctId, @Nullable String behaviorKey,
            boolean rawBranchInput, TechniqueBranchSlot defaultSlot) {
        if (!(entity instanceof Player) || behaviorKey == null || behaviorKey.isEmpty()) {
            return rawBranchInput;
        }
        rawBranchInput = resolveTechniqueBranchInput(entity);
        TechniqueBranchSlot assignedSlot = resolveAssignedBehaviorSlot(entity, ctId, behaviorKey, defaultSlot);
        return resolveEffectiveBranchInput(rawBranchInput, assignedSlot != defaultSlot);
    }

    /**
     * Rejects a technique whose own id differs from ctId before delegating by key, where ctId is
     * checked again.
     */
    public static boolean assignBehaviorSlot(ServerPlayer player, int ctId, BranchAssignableTechnique technique, TechniqueBranchSlot slot) {
        if (player == null || technique == null || slot == null || technique.curseTechniqueId() != ctId) {
            return false;
        }
        return assignBehaviorSlot(player, ctId, technique.behaviorKey(), slot);
    }

    /**
     * A key is accepted if it names a fixed technique of ctId that has a registration candidate,
     * or if it carries the Geto prefix under GETO_CURSE_TECHNIQUE_ID. Dynamic keys need only that
     * prefix. Any rejected input returns false; otherwise the repository's result is returned.
     */
    public static boolean assignBehaviorSlot(ServerPlayer player, int ctId, String behaviorKey, TechniqueBranchSlot slot) {
        if (player == null || ctId <= 0 || behaviorKey == null || behaviorKey.isEmpty() || slot == null) {
            return false;
        }
        BranchAssignableTechnique technique = BranchAssignableTechnique.fromKey(behaviorKey);
        if (technique != null) {
            if (technique.curseTechniqueId() != ctId || !hasRegistrationCandidate(player, technique)) {
                return false;
            }
        } else if (!isDynamicBehaviorKey(ctId, behaviorKey)) {
            return false;
        }
        if (!ProgressionStateRepository.isAvailable(player)) {
            return false;
        }
        TechniquePreferenceService.ensureInitialized(player);
        return TechniqueManagementStateRepository.setBehaviorAssignment(player, ctId, behaviorKey, slot);
    }

    /**
     * Prefers the name stored in registered slots and falls back to the normalized selected
     * technique name. Returns null when no player state exists, the active id is not
     * GETO_CURSE_TECHNIQUE_ID, or the resulting name is empty or "-----". Otherwise returns the
     * prefix followed by that name.
     */
    @Nullable
    public static String resolveGetoCursedSpiritBehaviorKey(@Nullable Entity entity) {
        JjcPlayerState playerVariables = JjcPlayerStates.find(entity);
        if (playerVariables == null) {
            return null;
        }
        if (JjcPlayerStates.activeTechniqueId(playerVariables) != GETO_CURSE_TECHNIQUE_ID) {
            return null;
        }
        String storedName = RegisteredCursedTechniqueSlots.resolveGetoRegisteredTechniqueName(entity);
        if (storedName == null || storedName.isEmpty()) {
            storedName = RegisteredCursedTechniqueSlots.normalizeGetoTechniqueName(playerVariables.PlayerSelectCurseTechniqueName);
        }
        return storedName == null || storedName.isEmpty() || "-----".equals(storedName)
                ? null
                : resolveGetoBehaviorKey(storedName);
    }

    /**
     * Asks the resolver using the technique's curse id, 0 and its display canonical name. If that
     * yields null, it translates the name instead, or behaviorKey when the name is null or empty.
     * A null technique yields an empty component.
     */
    static Component resolveBehaviorDisplayName(@Nullable Entity entity, BranchAssignableTechnique technique) {
        if (technique == null) {
            return Component.m_237119_();
        }
        String canonicalName = technique.displayCanonicalName();
        @Nullable Component displayName = JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(
                entity,
                technique.curseTechniqueId(),
                0,
                canonicalName);
        return displayName != null ? displayName : JjaLocalizedComponents.canonicalTranslation(
                canonicalName == null || canonicalName.isEmpty() ? technique.behaviorKey() : canonicalName);
    }

    /**
     * Keeps, in forCurseTechnique order, only the techniques that have a matching candidate.
     * Returns an empty list for id 0 or when there are no candidates.
     */
    static List<BranchAssignableTechnique> resolveVisibleBehaviorIdsForRegistrationCandidates(
            int activeCtId,
            List<TechniqueRegistrationCandidate> registrationCandidates) {
        if (activeCtId == 0 || registrationCandidates == null || registrationCandidates.isEmpty()) {
            return List.of();
        }
        ArrayList<BranchAssignableTechnique> techniques = new ArrayList<>();
        for (BranchAssignableTechnique technique : BranchAssignableTechnique.forCurseTechnique(activeCtId)) {
            if (hasRegistrationCandidate(registrationCandidates, technique)) {
                techniques.add(technique);
            }
        }
        return List.copyOf(techniques);
    }

    private static boolean hasRegistrationCandidate(ServerPlayer player, BranchAssignableTechnique technique) {
        return hasRegistrationCandidate(JjaSkillManagementProbe.collectRawRegistrationCandidates(player), technique);
    }

    /**
     * A match needs both the curse id and registrationSelectTechniqueId to agree. Techniques that
     * report no registration candidate never match.
     */
    private static boolean hasRegistrationCandidate(
            List<TechniqueRegistrationCandidate> registrationCandidates,
            BranchAssignableTechnique technique) {
        if (technique == null || !technique.hasRegistrationCandidate() || registrationCandidates == null) {
            return false;
        }
        for (TechniqueRegistrationCandidate candidate : registrationCandidates) {
            if (candidate.curseTechniqueId() == technique.curseTechniqueId()
                    && candidate.selectTechniqueId() == technique.registrationSelectTechniqueId()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDynamicBehaviorKey(int ctId, String behaviorKey) {
        return ctId == GETO_CURSE_TECHNIQUE_ID
                && behaviorKey.startsWith(GETO_BEHAVIOR_KEY_PREFIX);
    }

    private static boolean resolveTechniqueBranchInput(@Nullable Entity entity) {
        return TechniqueBranchInput.resolve(entity);
    }

    /**
     * Example: raw true with invert true gives false, and raw true with invert false stays true.
     */
    static boolean resolveEffectiveBranchInput(boolean rawBranchInput, boolean invertBranchInput) {
        return invertBranchInput ? !rawBranchInput : rawBranchInput;
    }

    /**
     * Inversion happens only when the stored slot differs from the technique's own default; a null
     * technique never inverts.
     */
    static boolean slotInvertsBranchInput(BranchAssignableTechnique technique, TechniqueBranchSlot assignedSlot) {
        return technique != null && assignedSlot != technique.defaultAssignedSlot();
    }

    /**
     * Adds one entry per summon control entry whose normalized name is non-empty, numbering the
     * kept entries 10, 20, 30 and so on; skipped entries do not use up a number. Each entry's slot
     * defaults to GETO_CURSED_SPIRIT_DEFAULT_SLOT, and its label translates the raw canonical name
     * rather than the normalized one.
     */
    private static void appendGetoBehaviorEntries(
            ServerPlayer player,
            int activeCtId,
            ArrayList<TechniqueBranchEntry> entries
    ) {
        if (player == null || activeCtId != GETO_CURSE_TECHNIQUE_ID) {
            return;
        }
        int sortOrder = 10;
        for (var entry : SummonControlCatalog.resolveControlEntries(player)) {
            String storedName = RegisteredCursedTechniqueSlots.normalizeGetoTechniqueName(entry.canonicalName());
            if (storedName == null || storedName.isEmpty()) {
                continue;
            }
            TechniqueBranchSlot assignedSlot = resolveAssignedBehaviorSlot(
                    player,
                    activeCtId,
                    resolveGetoBehaviorKey(storedName),
                    GETO_CURSED_SPIRIT_DEFAULT_SLOT);
            entries.add(new TechniqueBranchEntry(
                    resolveGetoBehaviorKey(storedName),
                    JjaLocalizedComponents.canonicalTranslation(entry.canonicalName()),
                    assignedSlot.id(),
                    sortOrder));
            sortOrder += 10;
        }
    }

    private static String resolveGetoBehaviorKey(String storedName) {
        return GETO_BEHAVIOR_KEY_PREFIX + storedName;
    }

    /**
     * To match the listing, callers resolving dynamic keys must pass this value as defaultSlot;
     * any other default changes which stored slot counts as inverted.
     */
    public static TechniqueBranchSlot getoCursedSpiritDefaultSlot() {
        return GETO_CURSED_SPIRIT_DEFAULT_SLOT;
    }
}
