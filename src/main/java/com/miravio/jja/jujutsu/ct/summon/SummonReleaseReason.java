/*
 * Causes for releasing a summon, passed to SummonReturnService.
 */
package com.miravio.jja.jujutsu.ct.summon;

public enum SummonReleaseReason {
	CURSED_SPEECH,
	POSITIVE_ENERGY_NEUTRALIZATION,
	OWNER_STUN,
	CURSED_ENERGY_DEPLETION
}
