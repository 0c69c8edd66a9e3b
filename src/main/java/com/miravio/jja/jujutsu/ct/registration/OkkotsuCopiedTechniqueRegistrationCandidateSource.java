/*
 * Turns the copied techniques listed for a player into registration candidates, but only when the
 * context's curse technique id is 5; any other id yields an empty list. Candidates keep the order
 * the inventory service returns, using each entry's skill id as the select id and its raw cost as
 * the cost.
 */
package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaInventoryService;

import java.util.ArrayList;
import java.util.List;

final class OkkotsuCopiedTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
	private static final int OKKOTSU_CURSE_TECHNIQUE_ID = 5;

	static final OkkotsuCopiedTechniqueRegistrationCandidateSource INSTANCE = new OkkotsuCopiedTechniqueRegistrationCandidateSource();

	private OkkotsuCopiedTechniqueRegistrationCandidateSource() {
	}

	@Override
	public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
		if (context.curseTechniqueId() != OKKOTSU_CURSE_TECHNIQUE_ID) {
			return List.of();
		}

		List<TechniqueRegistrationCandidate> candidates = new ArrayList<>();
		for (OkkotsuRikaInventoryService.CopiedTechniqueEntry entry : OkkotsuRikaInventoryService.collectCopiedTechniques(context.player())) {
			int skillId = entry.skillId();
			String canonicalName = OkkotsuRegisteredCopiedTechniqueService.resolveDisplayNameToken(entry);
			// Entries whose resolved name is empty are skipped, so no unnamed candidate is ever
			// registered.
			if (canonicalName.isEmpty()) {
				continue;
			}
			// The four-argument constructor supplies the defaults for passive, physical and
			// domain-imbue eligibility.
			candidates.add(new TechniqueRegistrationCandidate(
					OKKOTSU_CURSE_TECHNIQUE_ID,
					skillId,
					canonicalName,
					entry.rawCost()));
		}
		return candidates;
	}
}
