/*
 * Hands an addon technique activation, with only the world and entity, to the self idle
 * transfiguration service and returns its boolean result.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.mahito.MahitoSelfIdleTransfigurationService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueMahitoProcedureHook {
	private CursedTechniqueMahitoProcedureHook() {
	}

	public static boolean handleAddonTechnique(LevelAccessor world, Entity entity) {
		return MahitoSelfIdleTransfigurationService.handleActivation(world, entity);
	}
}
