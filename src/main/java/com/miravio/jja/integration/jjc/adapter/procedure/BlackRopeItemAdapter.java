/*
 * Charges durability when the black rope item is used for mining. It calls m_41622_ on the stack
 * with 2 and a callback calling m_21166_ for the main hand, then returns true.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BlackRopeItemAdapter {
   private BlackRopeItemAdapter() {
   }

   public static boolean applyMiningDurability(ItemStack itemstack, LivingEntity entity) {
      itemstack.m_41622_(2, entity, p -> p.m_21166_(EquipmentSlot.MAINHAND));
      return true;
   }
}
