/*
 * Declares no members and cannot be instantiated, because its only constructor is private.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class TechniqueSmallpoxDeityBreathProcedureHook {
    private TechniqueSmallpoxDeityBreathProcedureHook() {
    }
}
