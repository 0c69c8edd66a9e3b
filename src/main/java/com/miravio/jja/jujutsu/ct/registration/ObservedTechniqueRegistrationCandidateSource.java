package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.selection.JjcTechniqueDefinitionProbe;
import com.miravio.jja.jujutsu.ct.summon.SummonControlCatalog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

final class ObservedTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
	static final ObservedTechniqueRegistrationCandidateSource INSTANCE = new ObservedTechniqueRegistrationCandidateSource();

	private static final int FIRST_SELECT_TECHNIQUE_ID = 0;
	private static final int DISCOVERY_GUARD_STEPS = 256;

	private ObservedTechniqueRegistrationCandidateSource() {
	}

	@Override
	public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
		List<TechniqueRegistrationCandidate> observed = collectObservedCandidates(selectTechniqueId -> JjcTechniqueDefinitionProbe.probe(
				context.player(),
				context.curseTechniqueId(),
				selectTechniqueId,
				context.allowActiveDomainExpansionSelection()));
		if (context.curseTechniqueId() != 18) {
			return observed;
		}

		// Summon control entries are inserted before select id 12, which itself is dropped
		List<TechniqueRegistrationCandidate> ordered = new ArrayList<>();
		boolean inserted = false;
		for (TechniqueRegistrationCandidate candidate : observed) {
			if (!inserted && candidate.selectTechniqueId() >= 12) {
				appendGetoCandidates(context, ordered);
				inserted = true;
			}
			if (candidate.selectTechniqueId() != 12) {
				ordered.add(candidate);
			}
		}
		if (!inserted) {
			appendGetoCandidates(context, ordered);
		}
		return ordered;
	}

	private static void appendGetoCandidates(
			TechniqueRegistrationCandidateContext context,
			List<TechniqueRegistrationCandidate> candidates) {
		for (SummonControlCatalog.ResolvedSummonControlEntry entry : SummonControlCatalog.resolveControlEntries(context.player())) {
			candidates.add(new TechniqueRegistrationCandidate(
					18,
					entry.selectTechniqueId(),
					entry.canonicalName(),
					0.0D));
		}
	}

	static List<TechniqueRegistrationCandidate> collectObservedCandidates(
			IntFunction<JjcTechniqueDefinitionProbe.Definition> definitionProbe) {
		List<TechniqueRegistrationCandidate> candidates = new ArrayList<>();
		Set<String> observedSelections = new LinkedHashSet<>();
		int probeSelect = FIRST_SELECT_TECHNIQUE_ID;
		for (int step = 0; step < DISCOVERY_GUARD_STEPS; step++) {
			JjcTechniqueDefinitionProbe.Definition definition = definitionProbe.apply(probeSelect);
			if (definition == null) {
				probeSelect++;
				continue;
			}

			String observedKey = definition.curseTechniqueId() + "\u0000" + definition.selectTechniqueId();
			if (!observedSelections.add(observedKey)) {
				break;
			}

			candidates.add(toCandidate(definition));
			probeSelect = definition.selectTechniqueId() + 1;
		}
		return candidates;
	}

	static TechniqueRegistrationCandidate toCandidate(JjcTechniqueDefinitionProbe.Definition definition) {
		return new TechniqueRegistrationCandidate(
				definition.curseTechniqueId(),
				definition.selectTechniqueId(),
				definition.canonicalName(),
				definition.cost(),
				definition.passive(),
				definition.physical());
	}
}
