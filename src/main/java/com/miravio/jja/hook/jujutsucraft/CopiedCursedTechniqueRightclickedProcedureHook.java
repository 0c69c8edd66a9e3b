/*
 * Forwards each use of a copied technique item by an entity to the Rika rules, which mark that use
 * for preservation.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRikaRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class CopiedCursedTechniqueRightclickedProcedureHook {

	private CopiedCursedTechniqueRightclickedProcedureHook() {
	}

	public static void markCopiedTechniqueUseForPreservation(Entity entity, ItemStack itemStack) {
		OkkotsuRikaRules.markCopiedTechniqueUseForPreservation(entity, itemStack);
	}
}
