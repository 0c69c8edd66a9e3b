/*
 * Gates use of the twinned body's extra hands in combat. A hand is usable only for a LivingEntity
 * marked as twinned body whose arm for that hand passes TwinnedBodyArmHealth. Item lookups build
 * on that gate and read the stored stack only for players, so other living entities get
 * ItemStack.f_41583_.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyExtraHandCombatService {
   private TwinnedBodyExtraHandCombatService() {
   }

   public static boolean hasUsableExtraRightAttackItem(@Nullable Entity entity) {
      return !resolveUsableExtraRightAttackItem(entity).m_41619_();
   }

   public static boolean canUseExtraRightAttackArm(@Nullable Entity entity) {
      return canUseExtraHand(entity, TwinnedBodyExtraHand.RIGHT);
   }

   public static ItemStack resolveUsableExtraRightAttackItem(@Nullable Entity entity) {
      return resolveUsableExtraHandItem(entity, TwinnedBodyExtraHand.RIGHT);
   }

   /**
    * Returns ItemStack.f_41583_ for a null hand, an unusable arm or a non-player entity.
    */
   public static ItemStack resolveUsableExtraHandItem(@Nullable Entity entity, @Nullable TwinnedBodyExtraHand hand) {
      if (!canUseExtraHand(entity, hand)) {
         return ItemStack.f_41583_;
      } else {
         return entity instanceof Player player ? TwinnedBodyExtraHandInventoryService.get(player, hand) : ItemStack.f_41583_;
      }
   }

   /**
    * Passes the action straight to TwinnedBodyVirtualHandService.runExtraRightAsMainHand; no
    * usability check is made here.
    */
   public static void runEchoWithExtraRightHand(@Nullable Entity entity, Runnable action) {
      TwinnedBodyVirtualHandService.runExtraRightAsMainHand(entity, action);
   }

   /**
    * The type and null-hand checks run first, so the trait marker and arm health are only read for
    * a LivingEntity with a hand given.
    */
   public static boolean canUseExtraHand(@Nullable Entity entity, @Nullable TwinnedBodyExtraHand hand) {
      return entity instanceof LivingEntity livingEntity && hand != null && TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity) && TwinnedBodyArmHealth.isUsable(livingEntity, hand);
   }
}
