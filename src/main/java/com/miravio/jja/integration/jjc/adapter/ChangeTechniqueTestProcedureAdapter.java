/*
 * Forwards JJC's change-technique test procedure to ChangeTechniqueSelectionAdapterSupport, giving
 * it stable public static entry points. Nothing is decided here: each method passes its arguments
 * on unchanged and returns the support result.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionProbeEvaluator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static forwarders for JJC's change-technique test procedure. The rules live in
 * ChangeTechniqueSelectionAdapterSupport; the key-press adapters reuse beginCandidate so every
 * path scopes its candidates alike.
 */
public final class ChangeTechniqueTestProcedureAdapter {
    private ChangeTechniqueTestProcedureAdapter() {
    }

    public static TechniqueSelectionProbeEvaluator.CandidateProbeScope beginCandidate(
            Entity entity, double techniqueId, double selectId, String name) {
        return ChangeTechniqueSelectionAdapterSupport.beginCandidate(entity, techniqueId, selectId, name);
    }

    public static boolean hasJackpot(LivingEntity entity) {
        return ChangeTechniqueSelectionAdapterSupport.hasJackpot(entity);
    }

    /**
     * Every argument goes through in the same order, so the boolean returned is exactly what
     * applySelectionRules in ChangeTechniqueSelectionAdapterSupport decides.
     */
    public static boolean applySelectionRules(Entity entity, double techniqueValue, double selectValue,
            boolean originalSkip, boolean hasJackpot, boolean hasDomainExpansion) {
        return ChangeTechniqueSelectionAdapterSupport.applySelectionRules(
                entity, techniqueValue, selectValue, originalSkip, hasJackpot, hasDomainExpansion);
    }
}
