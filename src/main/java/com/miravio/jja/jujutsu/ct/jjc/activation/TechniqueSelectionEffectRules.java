package com.miravio.jja.jujutsu.ct.jjc.activation;

/**
 * Selection rules that depend on the caster's effects. The domain-expansion selection is a
 * lifecycle step: it cannot be chosen again while the caster's domain is active.
 */
public final class TechniqueSelectionEffectRules {
	static final int DOMAIN_EXPANSION_SELECT_ID = 20;

	private TechniqueSelectionEffectRules() {
	}

	/**
	 * Adds the domain lifecycle rule to the skip decided so far. A jackpot changes nothing here:
	 * the decision passed in already holds what it allows.
	 */
	public static boolean resolveSelectionSkip(int techniqueId, int selectId, boolean skip, boolean hasJackpot, boolean hasDomainExpansion) {
		return skip || !isDomainLifecycleSelectionUsable(selectId, hasDomainExpansion);
	}

	public static boolean isDomainLifecycleSelectionUsable(int selectId, boolean domainExpansion) {
		return selectId != DOMAIN_EXPANSION_SELECT_ID || !domainExpansion;
	}
}
