/*
 * Forwards a right-click with a copied-technique item to OkkotsuRikaRules so the use is marked for
 * preservation; the adapter adds no logic of its own.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class CopiedCursedTechniqueRightclickedProcedureAdapter {
	private CopiedCursedTechniqueRightclickedProcedureAdapter() {
	}

	public static void markCopiedTechniqueUseForPreservation(Entity entity, ItemStack itemstack) {
		OkkotsuRikaRules.markCopiedTechniqueUseForPreservation(entity, itemstack);
	}
}
