/*
 * Holds no members, and its private constructor prevents instantiation.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class HanamiSpear3ProcedureHook {
    private HanamiSpear3ProcedureHook() {
    }
}
