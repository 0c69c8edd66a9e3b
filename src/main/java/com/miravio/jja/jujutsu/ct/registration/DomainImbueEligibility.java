/*
 * Three-way setting carried by each registration candidate; the shorter candidate constructors set
 * it to AUTO.
 */
package com.miravio.jja.jujutsu.ct.registration;

public enum DomainImbueEligibility {
	AUTO,
	ELIGIBLE,
	EXCLUDED
}
