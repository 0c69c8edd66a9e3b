/*
 * Offers one registration candidate per resolved summon-control entry, only for players whose
 * curse technique id is 18, copying each entry's select id and canonical name.
 */
package com.miravio.jja.feature.jja.technique.shared.registration;

import com.miravio.jja.feature.jja.technique.shared.summon.SummonEnhancementCatalog;

import java.util.ArrayList;
import java.util.List;

final class SummonControlTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
	static final SummonControlTechniqueRegistrationCandidateSource INSTANCE = new SummonControlTechniqueRegistrationCandidateSource();
	private static final int GETO_CT_ID = 18;

	private SummonControlTechniqueRegistrationCandidateSource() {
	}

	@Override
	public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
		if (context.curseTechniqueId() != GETO_CT_ID) {
			return List.of();
		}
		List<TechniqueRegistrationCandidate> candidates = new ArrayList<>();
		for (SummonEnhancementCatalog.ResolvedSummonControlEntry entry : SummonEnhancementCatalog.resolveControlEntries(context.player())) {
			// Cost is fixed at 0.0, which the candidate record documents as unknown; passive and
			// physical default to false.
			candidates.add(new TechniqueRegistrationCandidate(GETO_CT_ID, entry.selectTechniqueId(), entry.canonicalName(), 0.0D));
		}
		return candidates;
	}
}
