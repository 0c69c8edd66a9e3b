/*
 * Holds no behaviour; the private constructor only blocks instantiation.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class CrystalExplosionProcedureHook {
	private CrystalExplosionProcedureHook() {
	}
}
