/*
 * Holds no members beyond a private constructor that blocks instantiation.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class Crystal1ProcedureHook {
	
	private Crystal1ProcedureHook() {
	}
}
