/*
 * Builds replacement ON/OFF toggle messages from one fixed translation key, each followed by a
 * literal suffix.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.network.chat.Component;

public final class TechniqueFlowingRedScaleProcedureAdapter {
	/**
	 * This key is shared by both messages, so changing it changes both texts.
	 */
	private static final String CHOSO_FLOWING_RED_SCALE_KEY = "jujutsu.technique.choso5";

	private TechniqueFlowingRedScaleProcedureAdapter() {
	}

	public static Component buildOnMessage(Component originalMessage) {
		return Component.m_237115_(CHOSO_FLOWING_RED_SCALE_KEY).m_7220_(Component.m_237113_(": ON"));
	}

	public static Component buildOffMessage(Component originalMessage) {
		return Component.m_237115_(CHOSO_FLOWING_RED_SCALE_KEY).m_7220_(Component.m_237113_(": OFF"));
	}
}
