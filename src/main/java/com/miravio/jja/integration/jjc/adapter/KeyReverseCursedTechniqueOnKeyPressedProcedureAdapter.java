/*
 * Provides the reverse-cursed-technique key-press hooks, each passing the entity and the
 * procedure's own boolean to JjcRCTKeyAdapterSupport and returning its answer unchanged.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.minecraft.world.entity.Entity;

public final class KeyReverseCursedTechniqueOnKeyPressedProcedureAdapter {
	private KeyReverseCursedTechniqueOnKeyPressedProcedureAdapter() {
	}

	public static boolean resolveManualStartAlreadyActive(Entity entity, boolean original) {
		return JjcRCTKeyAdapterSupport.resolveManualStartAlreadyActive(entity, original);
	}

	public static boolean hasUsableRctStartFormer(Entity entity, boolean original) {
		return JjcRCTKeyAdapterSupport.hasUsableStartFormer(entity, original);
	}
}
