/*
 * Turns the copied techniques held by a player with curse technique 5 into registration
 * candidates. Each candidate is keyed by the entry's skill id and carries its raw cost. Only
 * entries whose resolved display token is non-empty are kept.
 */
package com.miravio.jja.feature.jja.technique.shared.registration;

import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaInventoryService;

import java.util.ArrayList;
import java.util.List;

final class OkkotsuCopiedTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
	private static final int OKKOTSU_CURSE_TECHNIQUE_ID = 5;
	static final OkkotsuCopiedTechniqueRegistrationCandidateSource INSTANCE = new OkkotsuCopiedTechniqueRegistrationCandidateSource();

	private OkkotsuCopiedTechniqueRegistrationCandidateSource() {
	}

	@Override
	public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
		// For any other curse technique this source returns an empty list and contributes nothing.
		if (context.curseTechniqueId() != OKKOTSU_CURSE_TECHNIQUE_ID) {
			return List.of();
		}
		List<TechniqueRegistrationCandidate> candidates = new ArrayList<>();
		for (OkkotsuRikaInventoryService.CopiedTechniqueEntry entry : OkkotsuRikaInventoryService.collectCopiedTechniques(context.player())) {
			int skillId = entry.skillId();
			String canonicalName = OkkotsuRegisteredCopiedTechniqueService.resolveDisplayNameToken(entry);
			// Entries with no display token cannot be named, so they are skipped.
			if (canonicalName.isEmpty()) {
				continue;
			}
			// The four-argument constructor leaves passive and physical false and eligibility
			// AUTO.
			candidates.add(new TechniqueRegistrationCandidate(
					OKKOTSU_CURSE_TECHNIQUE_ID,
					skillId,
					canonicalName,
					entry.rawCost()
			));
		}
		return candidates;
	}
}
