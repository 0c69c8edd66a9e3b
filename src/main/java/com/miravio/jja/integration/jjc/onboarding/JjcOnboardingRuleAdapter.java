/*
 * Supplies the onboarding rule as a BooleanSupplier, answering each call with the current result
 * of ReturnConfigForceRandomCursedTechniqueProcedure.execute and caching nothing.
 */
package com.miravio.jja.integration.jjc.onboarding;

import java.util.function.BooleanSupplier;

import net.mcreator.jujutsucraft.procedures.ReturnConfigForceRandomCursedTechniqueProcedure;

/** Bridges JJC's onboarding rule. */
public final class JjcOnboardingRuleAdapter implements BooleanSupplier {
	@Override
	public boolean getAsBoolean() {
		return ReturnConfigForceRandomCursedTechniqueProcedure.execute();
	}
}
