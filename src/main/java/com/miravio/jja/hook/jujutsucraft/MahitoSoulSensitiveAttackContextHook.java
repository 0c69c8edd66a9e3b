/*
 * Pair of argument-less pass-throughs that enter and exit the soul-sensitive mode of
 * JjaAttackTargetSelectionContextService. That service holds whatever state the mode needs; this
 * class keeps none.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.targeting.JjaAttackTargetSelectionContextService;

public final class MahitoSoulSensitiveAttackContextHook {
	private MahitoSoulSensitiveAttackContextHook() {
	}

	public static void enterSoulSensitiveAttackContext() {
		JjaAttackTargetSelectionContextService.jjaEnterSoulSensitive();
	}

	public static void exitSoulSensitiveAttackContext() {
		JjaAttackTargetSelectionContextService.jjaExitSoulSensitive();
	}
}
