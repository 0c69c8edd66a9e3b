/*
 * Holds no behavior; only a private constructor blocking instantiation.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class ChojuroStoneHandProcedureHook {
	
	private ChojuroStoneHandProcedureHook() {
	}
}
