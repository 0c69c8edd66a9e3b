/*
 * Answers fixed questions about domain ids: whether an id is recognised, and which special clash
 * multiplier applies to it.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.feature.jja.technique.shared.selection.UpstreamTechniqueSelectionMetadata;

import java.util.Map;
import java.util.Set;

public final class DomainMetadataCatalog {
	public static final int KENJAKU_DOMAIN_ID = 81;

	/**
	 * These ids are accepted even when the upstream selection metadata does not list them as
	 * active.
	 */
	private static final Set<Integer> JJA_SEMANTIC_DOMAIN_IDS = Set.of(33, 37, KENJAKU_DOMAIN_ID);
	/**
	 * Any other id falls back to 1.0, so 81 yields 1.0.
	 */
	private static final Map<Integer, Double> FIXED_SPECIAL_CLASH_MULTIPLIERS = Map.of(
		27, 1.5D,
		29, 2.0D
	);

	private DomainMetadataCatalog() {
	}

	public static boolean isKnownDomain(int domainId) {
		return UpstreamTechniqueSelectionMetadata.get().hasDomainActiveId(domainId)
			|| JJA_SEMANTIC_DOMAIN_IDS.contains(domainId);
	}

	public static double fixedSpecialClashMultiplier(int domainId) {
		return FIXED_SPECIAL_CLASH_MULTIPLIERS.getOrDefault(domainId, 1.0D);
	}
}
