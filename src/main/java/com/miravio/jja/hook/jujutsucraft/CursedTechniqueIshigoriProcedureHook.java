/*
 * Delegates the third granite blast, with its world, coordinates and entity, to its service and
 * returns that service's boolean result unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlast3Service;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueIshigoriProcedureHook {
	private CursedTechniqueIshigoriProcedureHook() {
	}

	public static boolean executeGraniteBlast3(LevelAccessor world, double x, double y, double z, Entity entity) {
		return IshigoriGraniteBlast3Service.execute(world, x, y, z, entity);
	}
}
