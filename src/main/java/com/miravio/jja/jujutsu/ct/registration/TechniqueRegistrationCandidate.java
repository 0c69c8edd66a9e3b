/*
 * Immutable description of one technique that can be registered: its ids, name, cost, flags and
 * domain-imbue setting. The shorter constructors fill in defaults, and the compact constructor
 * rejects a null name or a null eligibility.
 */
package com.miravio.jja.jujutsu.ct.registration;

import java.util.Objects;

public record TechniqueRegistrationCandidate(
		int curseTechniqueId,
		int selectTechniqueId,
		String canonicalName,
		double cost,
		boolean passive,
		boolean physical,
		DomainImbueEligibility domainImbueEligibility) {
	public TechniqueRegistrationCandidate(
			int curseTechniqueId,
			int selectTechniqueId,
			String canonicalName,
			double cost) {
		this(curseTechniqueId, selectTechniqueId, canonicalName, cost, false, false);
	}

	public TechniqueRegistrationCandidate(
			int curseTechniqueId,
			int selectTechniqueId,
			String canonicalName,
			double cost,
			boolean passive,
			boolean physical) {
		// Eligibility defaults to AUTO, so both shorter forms end with AUTO and with passive and
		// physical false when called through the four-argument form.
		this(curseTechniqueId, selectTechniqueId, canonicalName, cost, passive, physical, DomainImbueEligibility.AUTO);
	}

	public TechniqueRegistrationCandidate {
		canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
		domainImbueEligibility = Objects.requireNonNull(domainImbueEligibility, "domainImbueEligibility");
	}

	public boolean hasDisplayableName() {
		// A name that is empty or exactly "-----" counts as not displayable; any other text
		// passes.
		return !canonicalName.isEmpty() && !"-----".equals(canonicalName);
	}
}
