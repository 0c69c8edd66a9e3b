/*
 * Gives the twinned-body trait to entities that have it natively: a SukunaPerfectEntity, or an
 * entity that TwinnedBodyNativeFormQuery reports as being in its alternate perfect form.
 * syncNativeState marks such a living entity once and syncs its tracking state, and it empties the
 * chest slot on every call.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class SukunaNativeTwinnedBodyService {

   private SukunaNativeTwinnedBodyService() {}

   public static void syncNativeState(Entity entity) {
      if (entity instanceof LivingEntity livingEntity && isNativeTwinnedBody(entity)) {
         // Marking and syncing run only on the first call; later calls go straight to the chest
         // check.
         if (!TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity)) {
            TwinnedBodyRuntimeStateAccess.markTwinnedBody(livingEntity);
            TwinnedBodySyncService.syncTrackingState(livingEntity);
         }

         // Clears any chest item each time, so an item put back there is removed on the next call.
         if (!livingEntity.m_6844_(EquipmentSlot.CHEST).m_41619_()) {
            livingEntity.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
         }
      }
   }

   public static boolean isNativeTwinnedBody(Entity entity) {
      return isNativeTwinnedBody(
         JjcEntityKinds.is(entity, JjcEntityKind.SukunaPerfectEntity),
         TwinnedBodyNativeFormQuery.isAlternatePerfectForm(entity)
      );
   }

   /**
    * Either condition alone is enough.
    */
   static boolean isNativeTwinnedBody(boolean sukunaPerfect, boolean sukunaFushiguroPerfectMode) {
      return sukunaPerfect || sukunaFushiguroPerfectMode;
   }

}
