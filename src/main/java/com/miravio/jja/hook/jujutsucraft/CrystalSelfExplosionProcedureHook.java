/*
 * Stands in for the crystal self-explosion's damage call and gives back cursed energy that was
 * queued for a charge that was then cancelled.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.player.health.body.BodyHealthRules;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CrystalSelfExplosionProcedureHook {
	private CrystalSelfExplosionProcedureHook() {
	}

	public static boolean resolveSelfDamage(Entity entity, DamageSource damageSource, float amount,
			Operation<Boolean> original) {
		// Living entities on the server side never take the wrapped damage. They are left at 1
		// health and the call reports true.
		if (entity instanceof LivingEntity entityLiving && !entityLiving.m_9236_().m_5776_()) {
			// When body health is enabled and the API accepts setting every part to 1, plain
			// health is left alone.
			if (BodyHealthRules.isEnabled(entityLiving)
					&& JjaBodyHealthApi.setAllPartsHealth(entityLiving, 1.0F)) {
				return true;
			}
			entityLiving.m_21153_(1.0F);
			return true;
		}
		// Non-living entities and client-side calls keep the original damage call and its result.
		return original.call(entity, damageSource, amount);
	}

	/**
	 * Uses the same positive queued-change recovery call as the cursed speech and Ten Shadows
	 * hooks.
	 */
	public static void recoverCancelledChargeCost(Entity entity,
			JujutsucraftModVariables.PlayerVariables playerVariables, double assignedQueuedChange) {
		JjaCurseEnergyApi.recoverPositiveQueuedChangeAssignment(entity, playerVariables,
				assignedQueuedChange);
	}
}
