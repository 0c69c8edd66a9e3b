/*
 * Forwards the procedure's tag step to RikaCursedSpiritAdjustment, which clears the named
 * cursed-spirit tag on the source entity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.okkotsu.RikaCursedSpiritAdjustment;

import net.minecraft.world.entity.Entity;

public final class SetTagCursedSpritProcedureHook {
	private SetTagCursedSpritProcedureHook() {}

	public static void clearRika2CursedSpiritTag(Entity source) {
		RikaCursedSpiritAdjustment.clearRika2CursedSpiritTag(source);
	}
}
