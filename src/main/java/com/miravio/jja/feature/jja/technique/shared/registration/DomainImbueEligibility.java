/*
 * Three states for whether a candidate may be a domain imbue source.
 */
package com.miravio.jja.feature.jja.technique.shared.registration;

public enum DomainImbueEligibility {
	AUTO,
	ELIGIBLE,
	EXCLUDED
}
