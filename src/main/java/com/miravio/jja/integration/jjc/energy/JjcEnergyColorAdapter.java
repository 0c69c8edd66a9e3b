package com.miravio.jja.integration.jjc.energy;

import java.util.function.ToDoubleFunction;

import net.mcreator.jujutsucraft.procedures.ReturnEnergyColorProcedure;
import net.minecraft.world.entity.Entity;

/**
 * Delegates to the jujutsucraft procedure that returns the entity's energy color as a double.
 */
public final class JjcEnergyColorAdapter implements ToDoubleFunction<Entity> {
	@Override
	public double applyAsDouble(Entity entity) {
		return ReturnEnergyColorProcedure.execute(entity);
	}
}
