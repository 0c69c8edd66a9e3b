/*
 * Replaces the on and off messages with components built from one fixed translation key plus a
 * literal ": ON" or ": OFF" suffix.
 */
package com.miravio.jja.hook.jujutsucraft;

import net.minecraft.network.chat.Component;

public final class TechniqueFlowingRedScaleProcedureHook {
    private static final String CHOSO_FLOWING_RED_SCALE_KEY = "jujutsu.technique.choso5";

    private TechniqueFlowingRedScaleProcedureHook() {
    }

    /**
     * The result never depends on original, so any text the caller built is dropped.
     */
    public static Component buildOnMessage(Component original) {
        return Component.m_237115_(CHOSO_FLOWING_RED_SCALE_KEY).m_7220_(Component.m_237113_(": ON"));
    }

    public static Component buildOffMessage(Component original) {
        return Component.m_237115_(CHOSO_FLOWING_RED_SCALE_KEY).m_7220_(Component.m_237113_(": OFF"));
    }
}
