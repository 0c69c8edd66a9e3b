/*
 * Tells the entity constructor to skip a slot only when it is the chest slot holding the Sukuna
 * body chestplate item. A null stack, or any other slot or item, is not skipped.
 */
package com.miravio.jja.hook.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class SukunaPerfectEntityHook {
	private SukunaPerfectEntityHook() {}

	public static boolean shouldSkipConstructorEquipmentSlot(EquipmentSlot slot, ItemStack stack) {
		return slot == EquipmentSlot.CHEST && stack != null && stack.m_41720_() == JujutsucraftModItems.SUKUNA_BODY_CHESTPLATE.get();
	}
}
