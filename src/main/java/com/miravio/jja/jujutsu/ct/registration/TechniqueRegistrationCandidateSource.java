/*
 * Single-method contract each candidate source implements to list candidates for a context.
 */
package com.miravio.jja.jujutsu.ct.registration;

import java.util.List;

@FunctionalInterface
interface TechniqueRegistrationCandidateSource {
	List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context);
}
