/*
 * Carries no behavior: the only member is a private constructor, so it cannot be instantiated.
 */
package com.miravio.jja.hook.jujutsucraft;

/**
 * Jujutsucraft 寒风冷静 Hook.
 */
public final class FrostCalmProcedureHook {

    private FrostCalmProcedureHook() {
    }
}
