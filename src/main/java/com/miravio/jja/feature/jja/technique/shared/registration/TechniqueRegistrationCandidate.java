package com.miravio.jja.feature.jja.technique.shared.registration;

import java.util.Objects;

/**
 * One technique-registration candidate.
 *
 * @param curseTechniqueId curse technique id
 * @param selectTechniqueId selected technique id
 * @param canonicalName canonical selected technique name
 * @param cost raw cost, or {@code 0} when unknown
 * @param passive whether the candidate is a passive technique
 * @param physical whether the candidate is a physical technique
 * @param domainImbueEligibility whether this candidate may be used as a domain imbue source
 */
public record TechniqueRegistrationCandidate(
        int curseTechniqueId,
        int selectTechniqueId,
        String canonicalName,
        double cost,
        boolean passive,
        boolean physical,
        DomainImbueEligibility domainImbueEligibility
) {
	/**
	 * Passive and physical both default to false.
	 */
	public TechniqueRegistrationCandidate(int curseTechniqueId, int selectTechniqueId, String canonicalName, double cost) {
		this(curseTechniqueId, selectTechniqueId, canonicalName, cost, false, false);
	}

	/**
	 * Eligibility defaults to AUTO.
	 */
	public TechniqueRegistrationCandidate(int curseTechniqueId, int selectTechniqueId, String canonicalName, double cost,
			boolean passive, boolean physical) {
		this(curseTechniqueId, selectTechniqueId, canonicalName, cost, passive, physical, DomainImbueEligibility.AUTO);
	}

	/**
	 * A null name or eligibility throws here. An empty name is still accepted, so callers check
	 * hasDisplayableName.
	 */
	public TechniqueRegistrationCandidate {
		canonicalName = Objects.requireNonNull(canonicalName, "canonicalName");
		domainImbueEligibility = Objects.requireNonNull(domainImbueEligibility, "domainImbueEligibility");
	}

	/** Returns whether this candidate has a canonical display identity. */
	public boolean hasDisplayableName() {
		// "-----" counts as no name, the same filter the candidate sources apply before building
		// candidates.
		return !this.canonicalName.isEmpty() && !"-----".equals(this.canonicalName);
	}
}
