/*
 * Normalizes a requested mode through DomainImbueCatalog, falling back from SURE_KILL when the
 * executor lacks runtime support for it.
 */
package com.miravio.jja.jujutsu.barrier.de;

final class DomainImbueRuntimePolicy {
	private DomainImbueRuntimePolicy() {
	}

	static DomainImbueMode normalizeMode(DomainImbueCandidate candidate, DomainImbueMode mode, DomainImbueMode maxMode) {
		DomainImbueMode normalizedMode = DomainImbueCatalog.normalizeModeForCandidate(candidate, mode, maxMode);
		if (normalizedMode != DomainImbueMode.SURE_KILL) {
			return normalizedMode;
		}
		// The fallback normalizes SURE_HIT again, so per-candidate catalog rules still apply.
		return DomainTechniquePrimitiveExecutor.isSureKillRuntimeSupported(candidate) ? normalizedMode : DomainImbueCatalog.normalizeModeForCandidate(candidate, DomainImbueMode.SURE_HIT, maxMode);
	}
}
