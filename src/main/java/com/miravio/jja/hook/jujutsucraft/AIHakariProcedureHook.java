/*
 * Always reports no jackpot domain block, whatever jackpot value upstream passes in.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class AIHakariProcedureHook {
	private AIHakariProcedureHook() {
	}

	public static boolean ignoreJackpotDomainBlock(boolean originalJackpot) {
		return false;
	}
}
