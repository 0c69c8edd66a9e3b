/*
 * Holds no members beyond a private constructor.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class JogoFlame3ProcedureHook {
    private JogoFlame3ProcedureHook() {}
}
