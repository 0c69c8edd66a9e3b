/*
 * Yields at most one registration candidate, built from the player's current technique selection
 * held in player variables. The selected technique id, name, cost, passive flag and
 * physical-attack flag are copied straight into a single candidate.
 */
package com.miravio.jja.jujutsu.ct.registration;

import java.util.List;

final class CurrentSelectionTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
    static final CurrentSelectionTechniqueRegistrationCandidateSource INSTANCE =
            new CurrentSelectionTechniqueRegistrationCandidateSource();

    private CurrentSelectionTechniqueRegistrationCandidateSource() {
    }

    @Override
    public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
        // The stored selection is a double, so it is rounded to the nearest int before the range
        // check.
        int selectedTechnique = (int) Math.round(context.playerVariables().PlayerSelectCurseTechnique);
        String canonicalName = context.playerVariables().PlayerSelectCurseTechniqueName;
        // A zero or negative selection, or a null, empty or "-----" name, means nothing is
        // selected, so no candidate is offered.
        if (selectedTechnique <= 0 || canonicalName == null || canonicalName.isEmpty() || "-----".equals(canonicalName)) {
            return List.of();
        }
        return List.of(new TechniqueRegistrationCandidate(
                context.curseTechniqueId(),
                selectedTechnique,
                canonicalName,
                context.playerVariables().PlayerSelectCurseTechniqueCostOrgin,
                context.playerVariables().PassiveTechnique,
                context.playerVariables().PhysicalAttack));
    }
}
