/*
 * Declares a class that has no members beyond a private constructor.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class OtakeThunderProcedureHook {
	private OtakeThunderProcedureHook() {
	}
}
