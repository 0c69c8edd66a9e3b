package com.miravio.jja.feature.jja.technique.shared.registration;

import java.util.List;

/**
 * Extracts zero or more registration-layer candidates for one context.
 */
@FunctionalInterface
public interface TechniqueRegistrationCandidateSource {
	/**
	 * Resolve candidates for the supplied context.
	 *
	 * @param context context snapshot
	 * @return extracted candidates, or an empty list
	 */
	List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context);
}
