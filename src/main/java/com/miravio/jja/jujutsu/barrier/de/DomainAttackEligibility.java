/*
 * Adapts DomainContainmentService to DomainAttackExecution.Eligibility, treating an entity as
 * within an active domain exactly when containsOwner returns true for it.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.DomainAttackExecution;

import net.minecraft.world.entity.Entity;

public final class DomainAttackEligibility implements DomainAttackExecution.Eligibility {
	@Override
	public boolean isWithinActiveDomain(Entity entity) {
		return DomainContainmentService.containsOwner(entity);
	}
}
