/*
 * Holds a fixed list of addon technique definitions and answers lookups against it. A lookup can
 * find a selection candidate by curse id and select id, with or without the per-entity
 * availability check, or find the free-hand requirement by packed skill id. The list is scanned in
 * order, and the first entry that matches wins. When nothing matches, the candidate lookups return
 * an empty candidate for the requested select id, and the hand lookup returns null.
 */
package com.miravio.jja.feature.jja.technique.shared.selection;

import com.miravio.jja.feature.jja.domain.de.DomainExpansionProgression;
import com.miravio.jja.feature.jja.technique.family.geto.GetoTechniqueSelectionService;
import com.miravio.jja.feature.jja.technique.family.gojo.GojoTechniqueSelectionService;
import com.miravio.jja.feature.jja.technique.family.inumaki.InumakiTechniqueSelectionService;
import com.miravio.jja.feature.jja.technique.family.itadori.EffectiveSukunaService;
import com.miravio.jja.feature.jja.technique.family.itadori.ItadoriTechniqueSelectionService;
import com.miravio.jja.feature.jja.technique.family.mahito.MahitoSelfIdleTransfigurationService;
import com.miravio.jja.feature.jja.technique.family.megumi.MegumiShadowTechniqueSelectionService;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class JjaAddonTechniqueSelectionCatalog {
    /**
     * Arguments in each entry are curse id, select id, name key, passive, physical, cost, required
     * free hands and the availability predicate. Each curse and select id pair appears once, so
     * scan order only matters if a duplicate is added.
     */
    private static final List<AddonTechniqueDefinition> DEFINITIONS = List.of(
            new AddonTechniqueDefinition(2, 16, "jujutsu.technique.jja_gojo_teleport", true, false, 0.0D, 0, GojoTechniqueSelectionService::canSelectTeleport),
            new AddonTechniqueDefinition(3, 10, "jujutsu.technique.jja_inumaki_return", false, false, 150.0D, 0, InumakiTechniqueSelectionService::canSelectReturn),
            new AddonTechniqueDefinition(6, 16, "block.jja.shadow_block", true, false, 0.0D, 0, MegumiShadowTechniqueSelectionService::hasShadowUnlock),
            new AddonTechniqueDefinition(7, 18, "jujutsu.technique.jja_kashimo_nyoi_staff_recall", true, true, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(21, 7, "jujutsu.technique.jja_itadori_suppress_sukuna", true, true, 0.0D, 0, ItadoriTechniqueSelectionService::canSelectSuppressSukuna),
            new AddonTechniqueDefinition(12, 7, "jujutsu.technique.granite_blast", false, false, 100.0D, 0, entity -> true),
            new AddonTechniqueDefinition(9, 18, "jujutsu.technique.jja_tsukumo_garuda_recall", true, false, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(34, 10, "jujutsu.technique.jja_kugisaki_nail_refill", true, true, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(33, 5, "jujutsu.technique.jja_yaga_doll_creation", true, false, 200.0D, 0, entity -> true),
            new AddonTechniqueDefinition(33, 7, "jujutsu.technique.jja_yaga_doll_summon", true, true, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(33, 16, "jujutsu.technique.cancel", true, true, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(14, 16, "jujutsu.technique.jja_hanami_flower", false, false, 200.0D, 1, entity -> true),
            new AddonTechniqueDefinition(18, 14, "jujutsu.technique.jja_geto_cursed_spirit_attraction", true, false, 0.0D, 1, GetoTechniqueSelectionService::canSelectCursedSpiritAttraction),
            new AddonTechniqueDefinition(30, 19, "jujutsu.technique.jja_miguel_dodge", true, false, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(15, 17, "jujutsu.technique.idle_transfiguration: jujutsu.technique.jja.recovery", true, false, 0.0D, 0, MahitoSelfIdleTransfigurationService::canSelectSelfIdleTransfiguration),
            new AddonTechniqueDefinition(22, 2, "jujutsu.technique.attack3", false, true, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(43, 10, "jujutsu.technique.cancel", true, true, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(81, 5, "jujutsu.technique.kenjaku.body_takeover", true, false, 0.0D, 0, entity -> true),
            new AddonTechniqueDefinition(81, 20, "entity.jujutsucraft.entity_womb_profusion", false, false, 1250.0D, 0, JjaAddonTechniqueSelectionCatalog::canSelectDomainExpansion)
    );

    private JjaAddonTechniqueSelectionCatalog() {
    }

    /**
     * Returns the shared List.of instance itself, which cannot be modified.
     */
    public static List<AddonTechniqueDefinition> definitions() {
        return DEFINITIONS;
    }

    public static boolean hasDefinitionForCurseTechnique(int curseTechniqueId) {
        return DEFINITIONS.stream().anyMatch(definition -> definition.curseTechniqueId() == curseTechniqueId);
    }

    /**
     * Returns 0 for an empty list; with the current entries the result is 81.
     */
    public static int maxCurseTechniqueId() {
        return DEFINITIONS.stream().mapToInt(AddonTechniqueDefinition::curseTechniqueId).max().orElse(0);
    }

    /**
     * Returns 0 for an empty list; with the current entries the result is 20.
     */
    public static int maxSelectTechniqueId() {
        return DEFINITIONS.stream().mapToInt(AddonTechniqueDefinition::selectTechniqueId).max().orElse(0);
    }

    /**
     * Passes a null entity, so every predicate is called with null.
     */
    public static TechniqueSelectionCandidate resolveCandidate(int curseTechniqueId, int selectTechniqueId) {
        return resolveCandidate(null, curseTechniqueId, selectTechniqueId);
    }

    /**
     * Skips the availability predicate, so a definition matches even when the entity could not
     * currently select it.
     */
    public static TechniqueSelectionCandidate resolveDefinedCandidate(int curseTechniqueId, int selectTechniqueId) {
        for (AddonTechniqueDefinition definition : DEFINITIONS) {
            if (definition.matches(curseTechniqueId, selectTechniqueId)) {
                return definition.toCandidate();
            }
        }
        return TechniqueSelectionCandidate.none(selectTechniqueId);
    }

    /**
     * A matching definition that is unavailable is skipped and the scan continues. Because no
     * other entry shares its ids, the result is then the empty candidate.
     */
    public static TechniqueSelectionCandidate resolveCandidate(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId) {
        for (AddonTechniqueDefinition definition : DEFINITIONS) {
            if (definition.matches(curseTechniqueId, selectTechniqueId) && definition.isAvailable(entity)) {
                return definition.toCandidate();
            }
        }
        return TechniqueSelectionCandidate.none(selectTechniqueId);
    }

    /**
     * Matches on the packed skill id; for example 1416 (curse 14, select 16) returns 1, and an id
     * with no definition returns null rather than 0.
     */
    @Nullable
    public static Integer resolveRequiredFreeHands(int skillId) {
        for (AddonTechniqueDefinition definition : DEFINITIONS) {
            if (definition.skillId() == skillId) {
                return definition.requiredFreeHands();
            }
        }
        return null;
    }

    /**
     * A server player passes on the m_7500_ check or on owning the domain mastery advancement.
     * Every other case, including null and non-player entities, falls back to the effective Sukuna
     * check.
     */
    private static boolean canSelectDomainExpansion(@Nullable Entity entity) {
        if (entity instanceof ServerPlayer player
                && (player.m_7500_() || JjaPlayerProgressionApi.has(player, DomainExpansionProgression.MASTERY_ID))) {
            return true;
        }
        return EffectiveSukunaService.isEffectiveSukuna(entity);
    }
}
