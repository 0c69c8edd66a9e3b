/*
 * Applies a velocity to an entity by passing the vector's three component fields, in order, to
 * JJC's EntityVectorProcedure, which does the actual work.
 */
package com.miravio.jja.integration.jjc.player;

import com.miravio.jja.player.mobility.JjcVelocitySyncPort;

import net.mcreator.jujutsucraft.procedures.EntityVectorProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Delegates velocity synchronization to the JJC procedure. */
public final class JjcVelocitySyncPortAdapter implements JjcVelocitySyncPort.Driver {
	@Override
	public void set(Entity entity, Vec3 velocity) {
		EntityVectorProcedure.execute(entity, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
	}
}
