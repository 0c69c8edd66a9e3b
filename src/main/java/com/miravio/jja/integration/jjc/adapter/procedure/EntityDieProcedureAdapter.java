/*
 * Supplies hooks for the death procedure: equipment reads go through EquipmentOperations, zone
 * fatal survival is switched off, and Comedian survival health is read and then written back.
 * afterComedianDeathSurvivalHealth first tries BodyHealthMutation.applySetHealthHeal with the
 * comedian context and calls m_21153_ itself only when that heal returns false.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EntityDieProcedureAdapter {
	private EntityDieProcedureAdapter() {
	}

	public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
		return EquipmentOperations.resolveEquipmentRead(livingEntity, equipmentSlot, original);
	}

	/**
	 * Ignores original and always returns false.
	 */
	public static boolean shouldAllowZoneFatalSurvival(boolean original) {
		return false;
	}

	/**
	 * Returns the entity's m_21223_ value with no adjustment.
	 */
	public static float resolveComedianNativeHealth(LivingEntity livingEntity) {
		return livingEntity.m_21223_();
	}

	public static void afterComedianDeathSurvivalHealth(LivingEntity livingEntity, float health) {
		if (!BodyHealthMutation.applySetHealthHeal(livingEntity, health, BodyHealthHealContext.comedian())) {
			livingEntity.m_21153_(health);
		}
	}
}
