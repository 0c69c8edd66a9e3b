/*
 * Decides whether one technique-selection candidate is skipped, and records each decision through
 * JjcTechniqueDefinitionProbeContext.captureProbeValidation before returning it. For non-living
 * entities the incoming skip is kept, and the current addon candidate is ruled on by
 * TechniqueSelectionAddonInjector alone. Every other candidate passes in order through the JJA
 * overrides, then TechniqueSelectionEffectRules with the jackpot and domain-expansion flags, then
 * an exception for select id 20, and last a hidden-technique check.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.adapter.procedure.MegumiShikigamiCommandAdapter;
import com.miravio.jja.jujutsu.ct.character.mahito.MahitoTransfigurationRules;
import com.miravio.jja.jujutsu.ct.character.miguel.MiguelPrayerSongService;
import com.miravio.jja.jujutsu.ct.jjc.activation.TechniqueSelectionEffectRules;
import com.miravio.jja.jujutsu.ct.jjc.character.jinichi.JinichiFistRules;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.ct.jjc.selection.JjcTechniqueDefinitionProbeContext;
import com.miravio.jja.jujutsu.ct.management.TechniqueVisibilityService;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionAddonInjector;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionProbeEvaluator;
import com.miravio.jja.jujutsu.rct.RCTRuntimeQuery;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class ChangeTechniqueSelectionAdapterSupport {
    private ChangeTechniqueSelectionAdapterSupport() {
    }

    static TechniqueSelectionProbeEvaluator.CandidateProbeScope beginCandidate(
            Entity entity, double techniqueId, double selectId, String name) {
        return TechniqueSelectionProbeEvaluator.beginCandidate(entity, techniqueId, selectId, name);
    }

    static boolean hasJackpot(LivingEntity entity) {
        return RCTRuntimeQuery.hasJackpot(entity);
    }

    static boolean applySelectionRules(
            Entity entity, double techniqueValue, double selectValue, boolean originalSkip,
            boolean hasJackpot, boolean hasDomainExpansion) {
        if (!(entity instanceof LivingEntity)) {
            JjcTechniqueDefinitionProbeContext.captureProbeValidation(techniqueValue, selectValue, originalSkip);
            return originalSkip;
        }

        // Values are rounded, not truncated, so 19.6 becomes 20 and 3.4 becomes 3.
        int techniqueId = (int) Math.round(techniqueValue);
        int selectId = (int) Math.round(selectValue);
        JjcTechniqueDefinitionProbeContext.CandidateContext candidate =
                JjcTechniqueDefinitionProbeContext.getCurrentCandidate();
        // When the probe context's current candidate is the active addon candidate, the injector's
        // answer is final and the JjC rules below are bypassed.
        if (candidate != null && TechniqueSelectionAddonInjector.isCurrentAddonCandidate(
                entity, candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.canonicalName())) {
            boolean skipped = TechniqueSelectionAddonInjector.shouldSkipAddonCandidate(
                    entity, candidate.curseTechniqueId(), candidate.canonicalName(),
                    JjcTechniqueDefinitionProbeContext.isIgnoringHiddenProbe());
            JjcTechniqueDefinitionProbeContext.captureProbeValidation(techniqueValue, selectValue, skipped);
            return skipped;
        }

        // The JJA overrides run first, and their result is the skip value that the effect rules
        // then refine.
        boolean skipped = TechniqueSelectionEffectRules.resolveSelectionSkip(
                techniqueId, selectId,
                resolveJjcSkipAfterJjaOverrides(entity, techniqueId, selectId, originalSkip),
                hasJackpot, hasDomainExpansion);
        // A skipped select id 20 is shown again only while the probe context allows the
        // domain-expansion lifecycle probe.
        if (skipped && selectId == 20 && JjcTechniqueDefinitionProbeContext.isAllowingDomainExpansionLifecycleProbe()) {
            skipped = false;
        }
        // Only a candidate that is still visible can be hidden here, and not while the probe
        // ignores hidden techniques or has no current candidate.
        if (!skipped
                && !JjcTechniqueDefinitionProbeContext.isIgnoringHiddenProbe()
                && candidate != null) {
            skipped = TechniqueVisibilityService.isHiddenCandidate(
                    entity, candidate.curseTechniqueId(), candidate.canonicalName());
        }
        JjcTechniqueDefinitionProbeContext.captureProbeValidation(techniqueValue, selectValue, skipped);
        return skipped;
    }

    /**
     * Checks run in a fixed order and the first match wins. So MegumiShikigamiCommandAdapter
     * keeping an entry visible beats every hide rule below it, and the Mahito hide rule beats the
     * cancel-technique rule.
     */
    static boolean resolveJjcSkipAfterJjaOverrides(Entity entity, int techniqueId, int selectId, boolean originalSkip) {
        if (MegumiShikigamiCommandAdapter.shouldKeepVisible(entity, techniqueId, selectId)) return false;
        if (JinichiFistRules.shouldHideSelection(techniqueId, selectId)) return true;
        if (techniqueId == 43 && selectId == 7) return true;
        if (MahitoTransfigurationRules.shouldHideSelection(entity, techniqueId, selectId)) return true;
        if (MahitoInstantSpiritBodyService.shouldUseCancelTechnique(entity, techniqueId, selectId)) return false;
        // When no override matches, the caller's original skip is returned.
        return MiguelPrayerSongService.shouldKeepSelectionVisible(techniqueId, selectId) ? false : originalSkip;
    }
}
