/*
 * Empty holder class; its only member is a private constructor, so it cannot be instantiated.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class TechniqueBodyRepelSingleProcedureHook {
	private TechniqueBodyRepelSingleProcedureHook() {
	}
}
