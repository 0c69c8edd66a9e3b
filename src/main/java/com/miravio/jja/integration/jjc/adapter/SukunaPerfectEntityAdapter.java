/*
 * Tells an entity constructor to skip equipping the Sukuna body chestplate in the chest slot; any
 * other slot, any other item or a null stack is not skipped.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class SukunaPerfectEntityAdapter {
	private SukunaPerfectEntityAdapter() {
	}

	public static boolean shouldSkipConstructorEquipmentSlot(EquipmentSlot slot, ItemStack stack) {
		return slot == EquipmentSlot.CHEST
				&& stack != null
				&& stack.m_41720_() == JujutsucraftModItems.SUKUNA_BODY_CHESTPLATE.get();
	}
}
