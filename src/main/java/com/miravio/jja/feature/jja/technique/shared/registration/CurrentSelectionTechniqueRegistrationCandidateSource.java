/*
 * Yields at most one registration candidate, built from the player's currently selected technique
 * with its original cost and passive and physical flags.
 */
package com.miravio.jja.feature.jja.technique.shared.registration;

import java.util.List;

final class CurrentSelectionTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
	static final CurrentSelectionTechniqueRegistrationCandidateSource INSTANCE = new CurrentSelectionTechniqueRegistrationCandidateSource();

	private CurrentSelectionTechniqueRegistrationCandidateSource() {
	}

	@Override
	public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
		// The stored selection is a double, and rounding maps 2.9999 to 3 instead of truncating it
		// to 2.
		int selectTechniqueId = (int) Math.round(context.playerVariables().PlayerSelectCurseTechnique);
		String canonicalName = context.playerVariables().PlayerSelectCurseTechniqueName;
		// An id of zero or below, a missing or empty name, or the "-----" placeholder means no
		// selection, so the list is empty.
		if (selectTechniqueId <= 0 || canonicalName == null || canonicalName.isEmpty() || "-----".equals(canonicalName)) {
			return List.of();
		}
		return List.of(new TechniqueRegistrationCandidate(
				context.curseTechniqueId(),
				selectTechniqueId,
				canonicalName,
				context.playerVariables().PlayerSelectCurseTechniqueCostOrgin,
				context.playerVariables().PassiveTechnique,
				context.playerVariables().PhysicalAttack));
	}
}
