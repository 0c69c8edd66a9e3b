/*
 * Plugs the twinned-body extra arms into the AdditionalAnatomy access interface. resolveHand maps
 * the two extra-arm body parts to a hand, and every other part, or null, to none. Whether a part
 * is active depends on the twinned-body mark, held items come from
 * TwinnedBodyExtraHandCombatService, and totem use is handed to TwinnedBodyExtraHandTotemService.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.jujutsu.body.AdditionalAnatomy;
import com.miravio.jja.jujutsu.body.BodyPart;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyAnatomy implements AdditionalAnatomy.Access {

   @Override
   public boolean isPartActive(@Nullable LivingEntity entity, @Nullable BodyPart bodyPart) {
      TwinnedBodyExtraHand hand = resolveHand(bodyPart);
      // A part that resolves to a hand is active only while the entity carries the twinned-body
      // mark; unmapped parts are never active.
      return hand != null && TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(entity);
   }

   @Override
   public ItemStack heldItem(@Nullable LivingEntity entity, @Nullable BodyPart bodyPart) {
      TwinnedBodyExtraHand hand = resolveHand(bodyPart);
      // Unmapped parts hold nothing, and for the two extra arms the combat service's result is
      // returned as it is.
      return hand == null ? ItemStack.f_41583_ : TwinnedBodyExtraHandCombatService.resolveUsableExtraHandItem(entity, hand);
   }

   @Override
   public boolean tryUseTotem(@Nullable LivingEntity entity, @Nullable DamageSource damageSource) {
      // The entity and damage source pass through unchecked, with false as the final flag.
      return TwinnedBodyExtraHandTotemService.tryUseAfterVanillaHandsFail(entity, damageSource, false);
   }

   @Nullable
   private static TwinnedBodyExtraHand resolveHand(@Nullable BodyPart bodyPart) {
      if (bodyPart == BodyPart.RIGHT_EXTRA_ARM) {
         return TwinnedBodyExtraHand.RIGHT;
      }
      return bodyPart == BodyPart.LEFT_EXTRA_ARM ? TwinnedBodyExtraHand.LEFT : null;
   }

}
