/*
 * Handles expiry of the mythical beast amber effect. A delayed cleanup removes the amber helmet,
 * and the forced death uses a dedicated damage source with the maximum float amount.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MythicalBeastAmberEffectEffectExpiresProcedureAdapter {
	private MythicalBeastAmberEffectEffectExpiresProcedureAdapter() {
	}

	public static void scheduleManagedCleanup(Entity entity) {
		// The check runs after a delay of 1 in the server work queue. It clears the helmet only if
		// the entity is living and no longer has the amber effect, so an effect that has been
		// reapplied keeps the helmet.
		JujutsucraftMod.queueServerWork(1, () -> {
			if (entity instanceof LivingEntity livingEntity
					&& !livingEntity.m_21023_(JujutsucraftModMobEffects.MYTHICAL_BEAST_AMBER_EFFECT.get())) {
				JjcCuriosEquipmentAdapterSupport.clearMythicalBeastAmberHelmet(entity);
			}
		});
	}
	public static DamageSource resolveForcedDeathSource(Entity entity, DamageSource originalSource) {
		return entity == null ? originalSource : JjcRevivalForcedDeathAdapterSupport.create(entity);
	}
	public static float resolveForcedDeathAmount(Entity entity, float originalAmount) {
		// Float.MAX_VALUE makes the damage as large as a float allows; a null entity keeps the
		// original source and amount.
		return entity == null ? originalAmount : Float.MAX_VALUE;
	}
}
