/*
 * Holds the fixed domain and skill id tables and the rules that decide which imbue candidates
 * exist and which modes each may use. The configured domain id is taken from the skill domain,
 * then the selected domain, then the active technique, and it drives native candidate creation and
 * the Sukuna initial selection. The per-candidate maximum mode bounds the normalize, next and
 * previous mode steps. Barrierless topology decides whether the two Malevolent Shrine slashes may
 * both hold sure-kill. Native assignment keys are "native|" plus the domain id, and
 * isNativeAssignmentKey tells them apart by that prefix.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.jujutsu.ct.registration.TechniqueRegistrationCandidate;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class DomainImbueCatalog {
    /**
     * Select id of a domain expansion entry. Native candidates get skill id domainId * 100 + 20,
     * for example 2720 for HIGURUMA_DOMAIN_ID 27.
     */
    static final int DOMAIN_SELECT_ID = 20;
    static final int SUKUNA_DOMAIN_ID = 1;
    static final int SUKUNA_DISMANTLE_SKILL = 105;
    static final int SUKUNA_CLEAVE_SKILL = 106;
    static final int HIGURUMA_DOMAIN_ID = 27;
    static final int HAKARI_DOMAIN_ID = 29;
    static final int NANAMI_LINE_SEGMENT_SKILL = 1305;
    static final int NAOYA_PROJECTION_SORCERY_SKILL = 1905;
    static final int JINICHI_FIST_SKILL = 2205;
    private static final int OKKOTSU_CT_ID = 5;
    private static final int MEGUMI_CT_ID = 6;
    private static final String NATIVE_KEY_PREFIX = "native|";
    /**
     * Domain ids that yield a native candidate and count as native in isNativeDomainId. The
     * configured id and the runtime id are both checked against this set.
     */
    private static final Set<Integer> NATIVE_DOMAIN_ASSIGNMENT_POLICY_IDS = Set.of(
            2, 9, 14, 18, 25, 27, 29, 26, 33, 35, 36, 37, 43
    );
    /**
     * Subset reported by isSemanticNativeDomainAssignmentId.
     */
    private static final Set<Integer> SEMANTIC_NATIVE_DOMAIN_ASSIGNMENT_IDS = Set.of(33, 37);
    private static final String GENERIC_DOMAIN_EXPANSION_NAME_KEY = "effect.domain_expansion";
    /**
     * Okkotsu skill ids refused as normal candidates even when registered as copied selections.
     */
    private static final Set<Integer> RIKA_SKILLS = Set.of(510);
    /**
     * Skill ids refused as normal candidates for any character, checked before any per-character
     * rule.
     */
    private static final Set<Integer> NORMAL_CANDIDATE_DENIED_SKILLS = Set.of(
            208,
            1006,
            1018,
            1811,
            1812,
            1813,
            1817,
            1818,
            1819,
            2611,
            2612,
            2613,
            2614,
            2619,
            3912,
            3914,
            3915,
            1510,
            1515
    );
    /**
     * Non-native skills that, like native domain techniques, only switch between SURE_KILL and
     * DISABLED (see usesDomainActiveOnlyMode).
     */
    private static final Set<Integer> DOMAIN_ACTIVE_ONLY_MODE_SKILLS = Set.of(
        NANAMI_LINE_SEGMENT_SKILL,
        NAOYA_PROJECTION_SORCERY_SKILL
    );
    /**
     * Skills that isEligible lets through even when passive or with zero cost.
     */
    private static final Set<Integer> PASSIVE_NORMAL_CANDIDATE_ALLOWED_SKILLS = Set.of(
        NANAMI_LINE_SEGMENT_SKILL,
        NAOYA_PROJECTION_SORCERY_SKILL,
        JINICHI_FIST_SKILL
    );
    /**
     * Megumi shikigami skills, allowed as normal candidates only when tamed.
     */
    private static final Set<Integer> MEGUMI_SHIKIGAMI_SKILLS = Set.of(
            605,
            606,
            607,
            608,
            609,
            610,
            611,
            612,
            613,
            614,
            615,
            617,
            618
    );

    private DomainImbueCatalog() {
    }

    /**
     * Yields at most one candidate, and only when the configured domain id is native and the raw
     * list holds an entry with that curse id and select id 20. Its cost is the source cost clamped
     * at zero and divided by 10, so 45.0 becomes 4.5 and -3.0 becomes 0.0. The display name starts
     * as m_237119_(), which the resolver replaces when isEmpty reports it empty. The native flag
     * is set true.
     */
    static List<DomainImbueCandidate> collectNativeCandidates(ServerPlayer player, List<TechniqueRegistrationCandidate> rawCandidates) {
        int domainId = resolveConfigDomainId(player);
        if (!NATIVE_DOMAIN_ASSIGNMENT_POLICY_IDS.contains(domainId)) {
            return List.of();
        }
        TechniqueRegistrationCandidate source = findDomainCandidate(rawCandidates, domainId);
        if (source == null) {
            return List.of();
        }
        return List.of(new DomainImbueCandidate(
            nativeAssignmentKey(domainId),
            domainId,
            DOMAIN_SELECT_ID,
            domainId * 100 + DOMAIN_SELECT_ID,
            normalizeNativeDomainCanonicalName(domainId, source.canonicalName()),
            Component.m_237119_(),
            Math.max(0.0D, source.cost()) / 10.0D,
            0.0D,
            "",
            0.0D,
            true
        ));
    }

    /**
     * Rules in order: a non-positive or denied skill id fails. An Okkotsu candidate passes only if
     * registered as a copied selection and not a Rika skill. A Megumi candidate passes unless it
     * is a shikigami skill that is not tamed. Every other character passes.
     */
    static boolean isNormalCandidateAllowed(ServerPlayer player, TechniqueRegistrationCandidate candidate, int skillId) {
        if (skillId <= 0) {
            return false;
        }
        if (NORMAL_CANDIDATE_DENIED_SKILLS.contains(skillId)) {
            return false;
        }
        int curseTechniqueId = candidate.curseTechniqueId();
        if (curseTechniqueId == OKKOTSU_CT_ID) {
            return OkkotsuRegisteredCopiedTechniqueService.isRegisteredCopiedSelection(curseTechniqueId, candidate.selectTechniqueId())
                    && !RIKA_SKILLS.contains(skillId);
        }
        if (curseTechniqueId == MEGUMI_CT_ID) {
            return !MEGUMI_SHIKIGAMI_SKILLS.contains(skillId) || isTamedMegumiShikigami(player, skillId);
        }
        return true;
    }

    /**
     * Only the Sukuna domain gets a starting selection: both slashes when barrierless, Cleave
     * alone otherwise. A slash missing from candidates is left out, and any other domain returns
     * an empty mutable list.
     */
    static List<DomainImbueCandidate> resolveInitialCandidates(ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueTopology topology) {
        int domainId = resolveConfigDomainId(player);
        List<DomainImbueCandidate> selected = new ArrayList<>();
        if (domainId == SUKUNA_DOMAIN_ID) {
            if (isBarrierlessSelected(player, topology)) {
                addBySkill(selected, candidates, SUKUNA_DISMANTLE_SKILL);
                addBySkill(selected, candidates, SUKUNA_CLEAVE_SKILL);
            } else {
                addBySkill(selected, candidates, SUKUNA_CLEAVE_SKILL);
            }
            return selected;
        }
        return selected;
    }

    /**
     * Caps the global maximum per candidate. Null inputs or a DISABLED global give DISABLED.
     * Domain-active-only candidates get SURE_KILL only under a SURE_KILL global, else DISABLED.
     * Sure-hit-only skills get SURE_HIT when the global id is at least SURE_HIT's, else DISABLED.
     * Any other candidate drops from SURE_KILL to SURE_HIT when the executor cannot run sure-kill
     * for it.
     */
    static DomainImbueMode resolveCandidateMaxMode(DomainImbueCandidate candidate, DomainImbueMode globalMaxMode) {
        if (candidate == null || globalMaxMode == null || globalMaxMode == DomainImbueMode.DISABLED) {
            return DomainImbueMode.DISABLED;
        }
        if (usesDomainActiveOnlyMode(candidate)) {
            return globalMaxMode == DomainImbueMode.SURE_KILL
                ? DomainImbueMode.SURE_KILL
                : DomainImbueMode.DISABLED;
        }
        if (DomainTechniqueExecutionPolicy.isSureHitOnlySkill(candidate.skillId())) {
            return globalMaxMode.id() >= DomainImbueMode.SURE_HIT.id()
                ? DomainImbueMode.SURE_HIT
                : DomainImbueMode.DISABLED;
        }
        if (globalMaxMode == DomainImbueMode.SURE_KILL && !DomainTechniquePrimitiveExecutor.isSureKillRuntimeSupported(candidate)) {
            return DomainImbueMode.SURE_HIT;
        }
        return globalMaxMode;
    }

    /**
     * A null mode counts as DISABLED before clamping to the candidate cap. For domain-active-only
     * candidates a SURE_HIT result becomes DISABLED, leaving them only SURE_KILL or DISABLED.
     */
    static DomainImbueMode normalizeModeForCandidate(DomainImbueCandidate candidate, DomainImbueMode mode, DomainImbueMode globalMaxMode) {
        DomainImbueMode candidateMaxMode = resolveCandidateMaxMode(candidate, globalMaxMode);
        DomainImbueMode normalized = (mode == null ? DomainImbueMode.DISABLED : mode).clampTo(candidateMaxMode);
        return usesDomainActiveOnlyMode(candidate) && normalized == DomainImbueMode.SURE_HIT
            ? DomainImbueMode.DISABLED
            : normalized;
    }

    /**
     * Domain-active-only candidates toggle: SURE_KILL goes to DISABLED, and anything else goes to
     * their cap, which is SURE_KILL or DISABLED. Other candidates step with current.next bounded
     * by the cap.
     */
    static DomainImbueMode nextModeForCandidate(DomainImbueCandidate candidate, DomainImbueMode current, DomainImbueMode globalMaxMode) {
        if (usesDomainActiveOnlyMode(candidate)) {
            return current == DomainImbueMode.SURE_KILL
                ? DomainImbueMode.DISABLED
                : resolveCandidateMaxMode(candidate, globalMaxMode);
        }
        return current.next(resolveCandidateMaxMode(candidate, globalMaxMode));
    }

    /**
     * Uses the same toggle as nextModeForCandidate for domain-active-only candidates, so both
     * directions match. Other candidates step back with current.previous under the cap.
     */
    static DomainImbueMode previousModeForCandidate(DomainImbueCandidate candidate, DomainImbueMode current, DomainImbueMode globalMaxMode) {
        if (usesDomainActiveOnlyMode(candidate)) {
            return current == DomainImbueMode.SURE_KILL
                ? DomainImbueMode.DISABLED
                : resolveCandidateMaxMode(candidate, globalMaxMode);
        }
        return current.previous(resolveCandidateMaxMode(candidate, globalMaxMode));
    }

    static boolean isPassiveNormalCandidateAllowed(int skillId) {
        return PASSIVE_NORMAL_CANDIDATE_ALLOWED_SKILLS.contains(skillId);
    }

    /**
     * A null candidate, or two entries with the same key, never conflict. Any other pair is judged
     * by skill ids under the resolved topology.
     */
    static boolean canCoexistSureKill(ServerPlayer player, DomainImbueCandidate first, DomainImbueCandidate second, DomainImbueTopology topology) {
        if (first == null || second == null || first.assignmentKey().equals(second.assignmentKey())) {
            return true;
        }
        return canCoexistSureKill(isBarrierlessSelected(player, topology), first.skillId(), second.skillId());
    }

    /**
     * Only the slash pair coexists, and only barrierless. (true, 105, 106) gives true, while
     * (false, 105, 106) and (true, 105, 1305) give false.
     */
    static boolean canCoexistSureKill(boolean barrierless, int firstSkillId, int secondSkillId) {
        return barrierless && isMalevolentShrineSlash(firstSkillId) && isMalevolentShrineSlash(secondSkillId);
    }

    static boolean isNativeAssignmentKey(String assignmentKey) {
        return assignmentKey != null && assignmentKey.startsWith(NATIVE_KEY_PREFIX);
    }

    static boolean isNativeDomainId(int domainId) {
        return NATIVE_DOMAIN_ASSIGNMENT_POLICY_IDS.contains(domainId);
    }

    static boolean isSemanticNativeDomainAssignmentId(int domainId) {
        return SEMANTIC_NATIVE_DOMAIN_ASSIGNMENT_IDS.contains(domainId);
    }

    /**
     * Domain 18 always takes the generic expansion name key, whatever the source name is. Other
     * ids keep the source name, with null turned into an empty string.
     */
    static String normalizeNativeDomainCanonicalName(int domainId, String canonicalName) {
        if (domainId == 18) {
            return GENERIC_DOMAIN_EXPANSION_NAME_KEY;
        }
        return canonicalName == null ? "" : canonicalName;
    }

    static String nativeAssignmentKey(int domainId) {
        return NATIVE_KEY_PREFIX + domainId;
    }

    /**
     * A null entity yields 0, which is not in the native set.
     */
    static int resolveConfigDomainId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        DomainStateView state = DomainStateView.of(entity);
        int skillDomain = state.skillDomain();
        int selectedDomain = state.selectedDomain();
        int activeCt = JjcPlayerStates.activeTechniqueId(entity);
        return resolveConfigDomainId(skillDomain, selectedDomain, activeCt);
    }

    /**
     * Precedence: a positive skill domain wins, then a positive selected domain, then the active
     * technique id clamped at zero. So (0, 27, 5) gives 27, and (0, 0, -1) gives 0.
     */
    static int resolveConfigDomainId(int skillDomain, int selectedDomain, int activeCt) {
        if (skillDomain > 0) {
            return skillDomain;
        }
        if (selectedDomain > 0) {
            return selectedDomain;
        }
        return Math.max(activeCt, 0);
    }

    static boolean isHakariNativeAssigned(@Nullable Entity entity) {
        return isNativeDomainAssigned(entity, HAKARI_DOMAIN_ID);
    }

    static boolean isHigurumaNativeAssigned(@Nullable Entity entity) {
        return isNativeDomainAssigned(entity, HIGURUMA_DOMAIN_ID);
    }

    /**
     * True only for a ServerPlayer whose native key for domainId is active at SURE_KILL per
     * DomainImbueAssignmentQuery. Any other entity type gives false.
     */
    private static boolean isNativeDomainAssigned(@Nullable Entity entity, int domainId) {
        return entity instanceof ServerPlayer player
            && DomainImbueAssignmentQuery.isAssignmentActive(player, nativeAssignmentKey(domainId), DomainImbueMode.SURE_KILL);
    }

    /**
     * True only for a shikigami skill that MegumiSummonBranchResolver does not report as untamed.
     */
    private static boolean isTamedMegumiShikigami(ServerPlayer player, int skillId) {
        return MEGUMI_SHIKIGAMI_SKILLS.contains(skillId) && !MegumiSummonBranchResolver.isUntamedSkill(player, skillId);
    }

    static boolean isMalevolentShrineSlash(int skillId) {
        return skillId == SUKUNA_DISMANTLE_SKILL || skillId == SUKUNA_CLEAVE_SKILL;
    }

    /**
     * Native domain techniques and DOMAIN_ACTIVE_ONLY_MODE_SKILLS share the SURE_KILL-or-DISABLED
     * behaviour; a null candidate gives false.
     */
    private static boolean usesDomainActiveOnlyMode(DomainImbueCandidate candidate) {
        return candidate != null
            && (candidate.nativeDomainTechnique() || DOMAIN_ACTIVE_ONLY_MODE_SKILLS.contains(candidate.skillId()));
    }

    /**
     * Barrierless when either the player's preference asks for it or the domain state reports it.
     * A null player gives false.
     */
    private static boolean isBarrierlessSelected(ServerPlayer player) {
        return player != null
            && (DomainImbuePreferenceQuery.shouldUseBarrierlessDomain(player)
                || DomainStateView.of(player).isBarrierless());
    }

    /**
     * An explicit BARRIERLESS or CLOSED topology overrides the player's preference and state. Any
     * other value, including null, falls back to them.
     */
    static boolean isBarrierlessSelected(ServerPlayer player, DomainImbueTopology topology) {
        if (topology == DomainImbueTopology.BARRIERLESS) {
            return true;
        }
        if (topology == DomainImbueTopology.CLOSED) {
            return false;
        }
        return isBarrierlessSelected(player);
    }

    /**
     * Adds the first candidate with a matching skill id, or nothing when none matches.
     */
    private static void addBySkill(List<DomainImbueCandidate> selected, List<DomainImbueCandidate> candidates, int skillId) {
        DomainImbueCandidate candidate = findBySkill(candidates, skillId);
        if (candidate != null) {
            selected.add(candidate);
        }
    }

    private static DomainImbueCandidate findBySkill(List<DomainImbueCandidate> candidates, int skillId) {
        for (DomainImbueCandidate candidate : candidates) {
            if (candidate.skillId() == skillId) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns the first raw entry with curse id equal to the domain id and select id 20; that
     * entry becomes the native candidate's source, or null means no native candidate.
     */
    private static TechniqueRegistrationCandidate findDomainCandidate(List<TechniqueRegistrationCandidate> candidates, int domainId) {
        for (TechniqueRegistrationCandidate candidate : candidates) {
            if (candidate.curseTechniqueId() == domainId && candidate.selectTechniqueId() == DOMAIN_SELECT_ID) {
                return candidate;
            }
        }
        return null;
    }
}
