/*
 * Only a private constructor is declared, so no instance exists.
 */
package com.miravio.jja.hook.jujutsucraft;

public final class WindScythe2ProcedureHook {

    private WindScythe2ProcedureHook() {
    }
}
