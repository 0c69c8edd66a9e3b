/*
 * Builds the list of techniques a player may imbue into a domain from four sources, in this order.
 * First come native domain candidates derived from the player's raw registration candidates. Next
 * come the two Malevolent Shrine slash techniques, when the configured domain is SUKUNA_DOMAIN_ID.
 * Then comes the native candidate for the runtime domain id, and last every raw candidate that
 * passes isEligible and the catalog's normal-candidate rule. Native and runtime-domain entries get
 * a display name filled in when theirs is empty, and every entry ends in withRuntimeSnapshot,
 * which overlays cost, effect and shikigami data. collectForView adds the session registry's
 * latched candidates on top of collect.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaInventoryService;
import com.miravio.jja.jujutsu.ct.display.JjaTechniqueDisplayNameResolver;
import com.miravio.jja.jujutsu.ct.registration.DomainImbueEligibility;
import com.miravio.jja.jujutsu.ct.registration.JjaSkillManagementProbe;
import com.miravio.jja.jujutsu.ct.registration.TechniqueRegistrationCandidate;
import com.miravio.jja.jujutsu.ct.selection.JjcTechniqueDefinitionProbe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.server.level.ServerPlayer;

final class DomainImbueCandidateResolver {
    /**
     * Select ids that isEligible rejects outright, so the domain expansion and release entries
     * themselves are never offered as normal candidates.
     */
    private static final int DOMAIN_EXPANSION_SELECT_ID = 20;
    private static final int DOMAIN_RELEASE_SELECT_ID = 21;
    /**
     * Skill ids, as produced by resolveCandidateSkillId, that isEligible refuses even when every
     * structural test passes.
     */
    private static final Set<Integer> EXCLUDED_UTILITY_SKILLS = Set.of(
        205,
        216,
        1907
    );
    /**
     * Canonical names refused in the same way, matched exactly against the candidate's
     * canonicalName.
     */
    private static final Set<String> EXCLUDED_UTILITY_NAMES = Set.of(
        "jujutsu.technique.jja_gojo_teleport",
        "jujutsu.technique.top_speed"
    );

    private DomainImbueCandidateResolver() {
    }

    /**
     * A null player gives an empty list; otherwise the result is an immutable copy. The slash and
     * runtime-domain steps skip any key already in the list, so they only dedupe against entries
     * added before them. The final loop adds raw candidates without any key check.
     */
    static List<DomainImbueCandidate> collect(ServerPlayer player) {
        if (player == null) {
            return List.of();
        }
        List<DomainImbueCandidate> candidates = new ArrayList<>();
        // The raw list is read twice: once by the catalog to derive native domain candidates, and
        // again in the loop below for ordinary techniques.
        List<TechniqueRegistrationCandidate> rawCandidates = JjaSkillManagementProbe.collectRawRegistrationCandidatesForDomainImbue(player);
        for (DomainImbueCandidate candidate : DomainImbueCatalog.collectNativeCandidates(player, rawCandidates)) {
            candidates.add(withRuntimeSnapshot(player, withDisplayName(player, candidate)));
        }
        appendMalevolentShrineSlashCandidates(player, candidates);
        appendActiveNativeDomainCandidate(player, candidates);
        for (TechniqueRegistrationCandidate candidate : rawCandidates) {
            if (!isEligible(candidate)) {
                continue;
            }
            // The resolved skill id is what the catalog's deny list and per-character rules
            // (Okkotsu copied selections, Megumi shikigami) are checked against.
            int skillId = OkkotsuRegisteredCopiedTechniqueService.resolveCandidateSkillId(candidate.curseTechniqueId(), candidate.selectTechniqueId());
            if (DomainImbueCatalog.isNormalCandidateAllowed(player, candidate, skillId)) {
                candidates.add(toDomainCandidate(player, candidate));
            }
        }
        return List.copyOf(candidates);
    }

    /**
     * Runs only when the configured domain resolves to SUKUNA_DOMAIN_ID. The slash techniques are
     * probed by definition here rather than read from the raw registration list.
     */
    private static void appendMalevolentShrineSlashCandidates(ServerPlayer player, List<DomainImbueCandidate> candidates) {
        if (DomainImbueCatalog.resolveConfigDomainId(player) != DomainImbueCatalog.SUKUNA_DOMAIN_ID) {
            return;
        }
        // Select ids come from skill ids minus 100: 105 - 100 = 5 for Dismantle and 106 - 100 = 6
        // for Cleave. This matches the domainId * 100 + selectId pattern with domain 1.
        appendObservedSukunaCandidate(player, candidates, DomainImbueCatalog.SUKUNA_DISMANTLE_SKILL - 100);
        appendObservedSukunaCandidate(player, candidates, DomainImbueCatalog.SUKUNA_CLEAVE_SKILL - 100);
    }

    /**
     * A null definition adds nothing. Otherwise the definition is copied into a
     * TechniqueRegistrationCandidate so it gets the same key, display name and snapshot handling
     * as ordinary candidates. It is dropped when an entry with the same assignment key is already
     * listed.
     */
    private static void appendObservedSukunaCandidate(ServerPlayer player, List<DomainImbueCandidate> candidates, int selectTechniqueId) {
        JjcTechniqueDefinitionProbe.Definition definition = JjcTechniqueDefinitionProbe.probe(
            player,
            DomainImbueCatalog.SUKUNA_DOMAIN_ID,
            selectTechniqueId,
            true
        );
        if (definition == null) {
            return;
        }
        TechniqueRegistrationCandidate registration = new TechniqueRegistrationCandidate(
            definition.curseTechniqueId(),
            definition.selectTechniqueId(),
            definition.canonicalName(),
            definition.cost(),
            definition.passive(),
            definition.physical()
        );
        DomainImbueCandidate candidate = toDomainCandidate(player, registration);
        if (find(candidates, candidate.assignmentKey()) == null) {
            candidates.add(candidate);
        }
    }

    /**
     * Passes a fresh collect result to DomainImbueSessionRegistry.appendLatchedCandidates, which
     * decides what is added for the view.
     */
    static List<DomainImbueCandidate> collectForView(ServerPlayer player) {
        return DomainImbueSessionRegistry.appendLatchedCandidates(player, collect(player));
    }

    /**
     * Null and EXCLUDED candidates fail first. An ELIGIBLE mark lifts only the passive and
     * physical bars; a positive select id other than 20 or 21, a cost above zero (or a
     * passive-allowed skill), and absence from both exclusion sets are still required. Example: a
     * passive, physical candidate with cost 3.0 and no ELIGIBLE mark fails on the physical test
     * even when its skill is in the passive allow set.
     */
    static boolean isEligible(TechniqueRegistrationCandidate candidate) {
        if (candidate == null || candidate.domainImbueEligibility() == DomainImbueEligibility.EXCLUDED) {
            return false;
        }
        boolean semanticEligible = candidate.domainImbueEligibility() == DomainImbueEligibility.ELIGIBLE;
        int skillId = OkkotsuRegisteredCopiedTechniqueService.resolveCandidateSkillId(candidate.curseTechniqueId(), candidate.selectTechniqueId());
        boolean passiveAllowed = DomainImbueCatalog.isPassiveNormalCandidateAllowed(skillId);
        boolean structurallyEligible = candidate.selectTechniqueId() > 0
            && candidate.selectTechniqueId() != DOMAIN_EXPANSION_SELECT_ID
            && candidate.selectTechniqueId() != DOMAIN_RELEASE_SELECT_ID
            && (semanticEligible || !candidate.passive() || passiveAllowed)
            && (semanticEligible || !candidate.physical())
            && (candidate.cost() > 0.0D || passiveAllowed);
        return structurallyEligible
            && !EXCLUDED_UTILITY_SKILLS.contains(skillId)
            && !EXCLUDED_UTILITY_NAMES.contains(candidate.canonicalName());
    }

    /**
     * Linear scan that returns the first entry whose key equals assignmentKey, or null when none
     * matches.
     */
    static DomainImbueCandidate find(List<DomainImbueCandidate> candidates, String assignmentKey) {
        for (DomainImbueCandidate candidate : candidates) {
            if (candidate.assignmentKey().equals(assignmentKey)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds a non-native candidate that keeps the registration cost unscaled, has zeroed effect
     * and shikigami fields, and resolves its display name immediately. withRuntimeSnapshot then
     * replaces those values where inventory or ammo data exist.
     */
    private static DomainImbueCandidate toDomainCandidate(ServerPlayer player, TechniqueRegistrationCandidate candidate) {
        int skillId = OkkotsuRegisteredCopiedTechniqueService.resolveCandidateSkillId(candidate.curseTechniqueId(), candidate.selectTechniqueId());
        return withRuntimeSnapshot(
            player,
            new DomainImbueCandidate(
                assignmentKey(candidate),
                candidate.curseTechniqueId(),
                candidate.selectTechniqueId(),
                skillId,
                candidate.canonicalName(),
                JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(player, candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.canonicalName()),
                candidate.cost(),
                0.0D,
                "",
                0.0D
            )
        );
    }

    /**
     * Null candidates, and ones whose name isEmpty does not consider empty, come back unchanged.
     * Otherwise every field is copied and only the display name is resolved.
     */
    private static DomainImbueCandidate withDisplayName(ServerPlayer player, DomainImbueCandidate candidate) {
        if (candidate == null || !isEmpty(candidate.displayName())) {
            return candidate;
        }
        return new DomainImbueCandidate(
            candidate.assignmentKey(),
            candidate.curseTechniqueId(),
            candidate.selectTechniqueId(),
            candidate.skillId(),
            candidate.canonicalName(),
            JjaTechniqueDisplayNameResolver.resolveDisplayNameComponent(player, candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.canonicalName()),
            candidate.rawCost(),
            candidate.effect(),
            candidate.shikigamiName(),
            candidate.shikigamiHp(),
            candidate.nativeDomainTechnique()
        );
    }

    /**
     * True only when m_7360_() is empty and the contents are LiteralContents whose f_237368_()
     * value is empty. Any other contents type counts as non-empty, so that name is kept.
     */
    private static boolean isEmpty(Component component) {
        return component.m_7360_().isEmpty()
            && component.m_214077_() instanceof LiteralContents literal
            && literal.f_237368_().isEmpty();
    }

    /**
     * Priority order: a copied-technique entry for the skill id in the player's Rika inventory
     * replaces all four runtime values. Otherwise, for non-native candidates only, a ranged ammo
     * descriptor supplies the shikigami name (its entity type id) and hp, while cost and effect
     * stay. A native candidate without a copied entry keeps its values. Each override is logged
     * with its source label, and a null candidate returns null.
     */
    private static DomainImbueCandidate withRuntimeSnapshot(ServerPlayer player, DomainImbueCandidate candidate) {
        if (candidate == null) {
            return null;
        }
        double rawCost = candidate.rawCost();
        double effect = candidate.effect();
        String shikigamiName = candidate.shikigamiName();
        double shikigamiHp = candidate.shikigamiHp();
        OkkotsuRikaInventoryService.CopiedTechniqueEntry copiedEntry = OkkotsuRikaInventoryService.findCopiedTechnique(player, candidate.skillId());
        if (copiedEntry != null) {
            rawCost = copiedEntry.rawCost();
            effect = copiedEntry.effect();
            shikigamiName = copiedEntry.shikigamiName();
            shikigamiHp = copiedEntry.shikigamiHp();
            DomainImbueDiagnostics.logSnapshot("copied-item", player, candidate, effect, rawCost, shikigamiName, shikigamiHp);
        } else if (!candidate.nativeDomainTechnique()) {
            DomainTechniqueExecutionPolicy.RangedAmmoDescriptor descriptor = DomainTechniqueExecutionPolicy.resolveRangedAmmoDescriptor(candidate);
            if (descriptor != null) {
                shikigamiName = descriptor.entityTypeId();
                shikigamiHp = descriptor.health();
                DomainImbueDiagnostics.logSnapshot("generated-ranged-ammo", player, candidate, effect, rawCost, shikigamiName, shikigamiHp);
            }
        }
        return new DomainImbueCandidate(
            candidate.assignmentKey(),
            candidate.curseTechniqueId(),
            candidate.selectTechniqueId(),
            candidate.skillId(),
            candidate.canonicalName(),
            candidate.displayName(),
            rawCost,
            effect,
            shikigamiName,
            shikigamiHp,
            candidate.nativeDomainTechnique()
        );
    }

    /**
     * Uses DomainImbueSessionRegistry.resolveRuntimeDomainId rather than resolveConfigDomainId, so
     * this entry can come from a different id than collectNativeCandidates used. It is added only
     * when that id is native, its key is not already listed, and the registry holds a candidate
     * for that key.
     */
    private static void appendActiveNativeDomainCandidate(ServerPlayer player, List<DomainImbueCandidate> candidates) {
        int domainId = DomainImbueSessionRegistry.resolveRuntimeDomainId(player);
        if (!DomainImbueCatalog.isNativeDomainId(domainId)) {
            return;
        }
        String assignmentKey = DomainImbueCatalog.nativeAssignmentKey(domainId);
        if (find(candidates, assignmentKey) != null) {
            return;
        }
        DomainImbueCandidate candidate = DomainImbueSessionRegistry.findCandidate(player, assignmentKey);
        if (candidate != null) {
            candidates.add(withRuntimeSnapshot(player, withDisplayName(player, candidate)));
        }
    }

    /**
     * Joins curse id, select id and canonical name with "|", turning a null name into an empty
     * string; curse 6, select 5, name "x" gives "6|5|x". Because these keys start with a number,
     * they never collide with "native|" keys.
     */
    private static String assignmentKey(TechniqueRegistrationCandidate candidate) {
        return candidate.curseTechniqueId()
            + "|"
            + candidate.selectTechniqueId()
            + "|"
            + (candidate.canonicalName() == null ? "" : candidate.canonicalName());
    }
}
