/*
 * Holds the fixed ID tables and rules that decide which techniques a player may imbue into a
 * domain, and at which mode. Native candidates come from the player's configured domain ID and
 * from the registered technique with that CT and select 20. Normal candidates must pass
 * isNormalCandidateAllowed, and resolveInitialCandidates preselects Sukuna's slashes. The mode
 * helpers cap each candidate below a global maximum. Native and the listed domain-active-only
 * skills switch only between DISABLED and SURE_KILL, sure-hit-only skills stop at SURE_HIT, and
 * skills without sure-kill runtime support fall back to SURE_HIT. Native assignment keys carry a
 * fixed prefix that sets them apart.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.feature.jja.technique.shared.registration.TechniqueRegistrationCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class DomainImbueCatalog {
    /**
     * Select ID of a CT's domain technique; it also forms the end of a native candidate's skill
     * ID, domainId * 100 + 20.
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
    /**
     * Native assignment keys are this prefix plus the domain ID, e.g. "native|27".
     */
    private static final String NATIVE_KEY_PREFIX = "native|";
    /**
     * Domain IDs whose CT:20 domain technique may be assigned as a native candidate.
     * CT:20 の領域技術を固有候補として割り振れる領域ID。
     */
    private static final Set<Integer> NATIVE_DOMAIN_ASSIGNMENT_POLICY_IDS = Set.of(
            2, 9, 14, 18, 25, HIGURUMA_DOMAIN_ID, HAKARI_DOMAIN_ID,
            26, 33, 35, 36, 37, 43
    );
    /** Domain IDs that must keep normal semantic assignment instead of the generic domain bucket. / 汎用領域バケットではなく通常技術扱いにする領域ID。 */
    private static final Set<Integer> SEMANTIC_NATIVE_DOMAIN_ASSIGNMENT_IDS = Set.of(33, 37);
    /**
     * Name key that normalizeNativeDomainCanonicalName substitutes for domain 18.
     */
    private static final String GENERIC_DOMAIN_EXPANSION_NAME_KEY = "effect.domain_expansion";
    private static final Set<Integer> RIKA_SKILLS = Set.of(510);
    /**
     * Skills that isNormalCandidateAllowed always rejects, whatever their CT.
     */
    private static final Set<Integer> NORMAL_CANDIDATE_DENIED_SKILLS = Set.of(
            208,
            1006, 1018,
            1811, 1812, 1813, 1817, 1818, 1819,
            2611, 2612, 2613, 2614, 2619,
            3912, 3914, 3915,
            1510, 1515
    );
    /**
     * Skills the mode helpers treat like native techniques, switching only between DISABLED and
     * SURE_KILL.
     */
    private static final Set<Integer> DOMAIN_ACTIVE_ONLY_MODE_SKILLS = Set.of(
            NANAMI_LINE_SEGMENT_SKILL,
            NAOYA_PROJECTION_SORCERY_SKILL
        );
    /**
     * Skills that isPassiveNormalCandidateAllowed accepts.
     */
    private static final Set<Integer> PASSIVE_NORMAL_CANDIDATE_ALLOWED_SKILLS = Set.of(
            NANAMI_LINE_SEGMENT_SKILL,
            NAOYA_PROJECTION_SORCERY_SKILL,
            JINICHI_FIST_SKILL
    );
    /**
     * Megumi skills that pass isNormalCandidateAllowed only once tamed.
     */
    private static final Set<Integer> MEGUMI_SHIKIGAMI_SKILLS = Set.of(
            605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 617, 618
    );

    private DomainImbueCatalog() {
    }

    /**
     * Builds the native CT:20 candidate for the player's configured domain when the assignment policy allows it / 割り振り方針が許す場合にプレイヤーの領域のCT:20固有候補を作る。
     */
    static List<DomainImbueCandidate> collectNativeCandidates(
            ServerPlayer player,
            List<TechniqueRegistrationCandidate> rawCandidates
    ) {
        // An entity with no configured domain resolves to 0, which is not in the policy set, so
        // the result is empty.
        int domainId = resolveConfigDomainId(player);
        if (!NATIVE_DOMAIN_ASSIGNMENT_POLICY_IDS.contains(domainId)) {
            return List.of();
        }
        TechniqueRegistrationCandidate source = findDomainCandidate(rawCandidates, domainId);
        if (source == null) {
            return List.of();
        }
        // Raw cost is the registered cost clamped at zero and divided by 10, e.g. 250 becomes
        // 25.0; the skill ID for domain 27 is 2720.
        return List.of(new DomainImbueCandidate(
                nativeAssignmentKey(domainId),
                domainId,
                DOMAIN_SELECT_ID,
                domainId * 100 + DOMAIN_SELECT_ID,
            normalizeNativeDomainCanonicalName(domainId, source.canonicalName()),
                "",
                Math.max(0.0, source.cost()) / 10.0,
                0.0,
                "",
                0.0,
                true
        ));
    }

    /** Checks whether one normal technique candidate may enter the domain inventory / 通常技術が領域在庫へ載るか確認する。 */
    static boolean isNormalCandidateAllowed(
            ServerPlayer player,
            TechniqueRegistrationCandidate candidate,
            int skillId
    ) {
        // Non-positive IDs and the denied list are rejected before any CT-specific rule.
        if (skillId <= 0) {
            return false;
        }
        if (NORMAL_CANDIDATE_DENIED_SKILLS.contains(skillId)) {
            return false;
        }
        int curseTechniqueId = candidate.curseTechniqueId();
        // Okkotsu candidates pass only when their select is a registered copied selection and the
        // skill is not Rika's.
        if (curseTechniqueId == OKKOTSU_CT_ID) {
            return OkkotsuRegisteredCopiedTechniqueService.isRegisteredCopiedSelection(
                    curseTechniqueId,
                    candidate.selectTechniqueId()
            ) && !RIKA_SKILLS.contains(skillId);
        }
        // Any other CT passes; Megumi passes for non-shikigami skills or for tamed shikigami.
        return curseTechniqueId != MEGUMI_CT_ID
                || !MEGUMI_SHIKIGAMI_SKILLS.contains(skillId)
                || isTamedMegumiShikigami(player, skillId);
    }

    /** Resolves Sukuna-specific initial imbues from the active domain-expansion state / 領域展開状態から宿儺専用初期付与を解決する。 */
    static List<DomainImbueCandidate> resolveInitialCandidates(
            ServerPlayer player,
            List<DomainImbueCandidate> candidates,
            DomainImbueTopology topology
    ) {
        int domainId = resolveConfigDomainId(player);
        List<DomainImbueCandidate> selected = new ArrayList<>();
        // Only Sukuna's domain gets preselected imbues: both slashes, dismantle then cleave, with
        // an open barrier, and otherwise cleave alone. A slash missing from candidates is skipped,
        // so the list may be shorter or empty.
        if (domainId == SUKUNA_DOMAIN_ID) {
            if (isOpenBarrierSelected(player, topology)) {
                addBySkill(selected, candidates, SUKUNA_DISMANTLE_SKILL);
                addBySkill(selected, candidates, SUKUNA_CLEAVE_SKILL);
                return selected;
            }
            addBySkill(selected, candidates, SUKUNA_CLEAVE_SKILL);
            return selected;
        }
        return selected;
    }

    static DomainImbueMode resolveCandidateMaxMode(
            DomainImbueCandidate candidate,
            DomainImbueMode globalMaxMode
    ) {
        // Precedence: null inputs or a disabled global cap disable the candidate;
        // domain-active-only candidates need a SURE_KILL cap; sure-hit-only skills cap at
        // SURE_HIT; candidates without sure-kill runtime support drop a SURE_KILL cap to SURE_HIT.
        if (candidate == null || globalMaxMode == null || globalMaxMode == DomainImbueMode.DISABLED) {
            return DomainImbueMode.DISABLED;
        }
        if (usesDomainActiveOnlyMode(candidate)) {
            return globalMaxMode == DomainImbueMode.SURE_KILL
                    ? DomainImbueMode.SURE_KILL
                    : DomainImbueMode.DISABLED;
        }
        if (DomainImbuedTechniqueExecutionSupport.isSureHitOnlySkill(candidate.skillId())) {
            // Mode IDs are compared, so any cap whose ID is at least SURE_HIT's yields SURE_HIT.
            // Example: a global SURE_KILL cap with a sure-hit-only skill gives SURE_HIT.
            return globalMaxMode.id() >= DomainImbueMode.SURE_HIT.id()
                    ? DomainImbueMode.SURE_HIT
                    : DomainImbueMode.DISABLED;
        }
        if (globalMaxMode == DomainImbueMode.SURE_KILL
                && !DomainImbuedTechniqueRuntimeService.isSureKillRuntimeSupported(candidate)) {
            return DomainImbueMode.SURE_HIT;
        }
        return globalMaxMode;
    }

    static DomainImbueMode normalizeModeForCandidate(
            DomainImbueCandidate candidate,
            DomainImbueMode mode,
            DomainImbueMode globalMaxMode
    ) {
        DomainImbueMode candidateMaxMode = resolveCandidateMaxMode(candidate, globalMaxMode);
        // A null requested mode counts as DISABLED before it is clamped to the candidate's cap.
        DomainImbueMode normalized = (mode == null ? DomainImbueMode.DISABLED : mode).clampTo(candidateMaxMode);
        // Domain-active-only candidates have no sure-hit setting, so a clamped SURE_HIT becomes
        // DISABLED.
        if (usesDomainActiveOnlyMode(candidate) && normalized == DomainImbueMode.SURE_HIT) {
            return DomainImbueMode.DISABLED;
        }
        return normalized;
    }

    static DomainImbueMode nextModeForCandidate(
            DomainImbueCandidate candidate,
            DomainImbueMode current,
            DomainImbueMode globalMaxMode
    ) {
        // Active-only candidates toggle: SURE_KILL goes to DISABLED, and anything else goes to the
        // candidate cap, which is SURE_KILL or DISABLED. Under a global cap below SURE_KILL they
        // stay DISABLED.
        if (usesDomainActiveOnlyMode(candidate)) {
            return current == DomainImbueMode.SURE_KILL
                    ? DomainImbueMode.DISABLED
                    : resolveCandidateMaxMode(candidate, globalMaxMode);
        }
        // Other candidates step through the mode's own order within their cap.
        return current.next(resolveCandidateMaxMode(candidate, globalMaxMode));
    }

    static DomainImbueMode previousModeForCandidate(
            DomainImbueCandidate candidate,
            DomainImbueMode current,
            DomainImbueMode globalMaxMode
    ) {
        // Same toggle as nextModeForCandidate, so both directions behave alike for active-only
        // candidates.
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

    static boolean canCoexistSureKill(
            ServerPlayer player,
            DomainImbueCandidate first,
            DomainImbueCandidate second,
            DomainImbueTopology topology
    ) {
        // Null entries, or two entries with the same key, never conflict.
        if (first == null || second == null || first.assignmentKey().equals(second.assignmentKey())) {
            return true;
        }
        // Distinct sure-kill assignments may coexist only when both are Sukuna slashes and the
        // barrier is open.
        return isOpenBarrierSelected(player, topology)
                && isSukunaSlash(first.skillId())
                && isSukunaSlash(second.skillId());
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

    static String normalizeNativeDomainCanonicalName(int domainId, String canonicalName) {
        if (domainId == 18) {
            return GENERIC_DOMAIN_EXPANSION_NAME_KEY;
        }
        return canonicalName == null ? "" : canonicalName;
    }

    static String nativeAssignmentKey(int domainId) {
        return NATIVE_KEY_PREFIX + domainId;
    }

    static int resolveConfigDomainId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        int activeCt = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity);
        // A positive active CT wins; otherwise the stored select value is rounded, e.g. 26.7 gives
        // 27.
        return activeCt > 0 ? activeCt : (int) Math.round(entity.getPersistentData().m_128459_("select"));
    }

    /** True only when Hakari's native domain is explicitly toggled into the sure-kill pool / 秤の固有領域が必殺枠へ明示的に割り当てられている時のみ真。 */
    static boolean isHakariNativeAssigned(@Nullable Entity entity) {
        return isNativeDomainAssigned(entity, HAKARI_DOMAIN_ID);
    }

    static boolean isHigurumaNativeAssigned(@Nullable Entity entity) {
        return isNativeDomainAssigned(entity, HIGURUMA_DOMAIN_ID);
    }

    private static boolean isNativeDomainAssigned(@Nullable Entity entity, int domainId) {
        // Only a ServerPlayer can hold the assignment, and it counts only when active at
        // SURE_KILL.
        return entity instanceof ServerPlayer player
                && DomainImbueService.isAssignmentActive(
                        player,
                        nativeAssignmentKey(domainId),
                        DomainImbueMode.SURE_KILL
                );
    }

    private static boolean isTamedMegumiShikigami(ServerPlayer player, int skillId) {
        // Membership is checked here too, so the result is false for non-shikigami skills on any
        // call.
        return MEGUMI_SHIKIGAMI_SKILLS.contains(skillId)
                && !MegumiSummonBranchResolver.isUntamedSkill(player, skillId);
    }

    static boolean isSukunaSlash(int skillId) {
        return skillId == SUKUNA_DISMANTLE_SKILL || skillId == SUKUNA_CLEAVE_SKILL;
    }

    private static boolean usesDomainActiveOnlyMode(DomainImbueCandidate candidate) {
        return candidate != null
                && (candidate.nativeDomainTechnique()
                || DOMAIN_ACTIVE_ONLY_MODE_SKILLS.contains(candidate.skillId()));
    }

    private static boolean isOpenBarrierSelected(ServerPlayer player) {
        // Open if the player's technique chooses an open barrier or the current domain state is
        // open; a null player counts as closed.
        return player != null && (JjaTechniqueApi.shouldUseOpenBarrier(player)
                || DomainStateView.of(player).isOpen());
    }

    static boolean isOpenBarrierSelected(ServerPlayer player, DomainImbueTopology topology) {
        // An explicit OPEN or CLOSED topology overrides the player's state; any other value, null
        // included, falls back to it.
        if (topology == DomainImbueTopology.OPEN) {
            return true;
        }
        if (topology == DomainImbueTopology.CLOSED) {
            return false;
        }
        return isOpenBarrierSelected(player);
    }

    private static void addBySkill(
            List<DomainImbueCandidate> selected,
            List<DomainImbueCandidate> candidates,
            int skillId
    ) {
        DomainImbueCandidate candidate = findBySkill(candidates, skillId);
        if (candidate != null) {
            selected.add(candidate);
        }
    }

    /**
     * Returns the first candidate with that skill ID, or null.
     */
    private static DomainImbueCandidate findBySkill(List<DomainImbueCandidate> candidates, int skillId) {
        for (DomainImbueCandidate candidate : candidates) {
            if (candidate.skillId() == skillId) {
                return candidate;
            }
        }
        return null;
    }

    private static TechniqueRegistrationCandidate findDomainCandidate(
            List<TechniqueRegistrationCandidate> candidates,
            int domainId
    ) {
        for (TechniqueRegistrationCandidate candidate : candidates) {
            // The first registered technique with the domain's CT and select 20 is taken as the
            // domain technique; null if none matches.
            if (candidate.curseTechniqueId() == domainId && candidate.selectTechniqueId() == DOMAIN_SELECT_ID) {
                return candidate;
            }
        }
        return null;
    }
}
