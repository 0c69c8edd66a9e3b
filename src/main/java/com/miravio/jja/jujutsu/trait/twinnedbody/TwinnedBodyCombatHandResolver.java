/*
 * Picks which hand's item a combat action should use for an entity. The primary hand comes from
 * PlayerHandState, and the extra right hand from TwinnedBodyExtraHandCombatService. While a combat
 * pass is active, the hand held by TwinnedBodyCombatPassContext is used instead. mutableStackFor
 * maps a resolved hand back to a stack read from the entity itself, not from the snapshot.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.combat.hand.PlayerHandState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyCombatHandResolver {
   private TwinnedBodyCombatHandResolver() {
   }

   /**
    * Any entity that is not a LivingEntity, null included, gets an empty MAIN_HAND result rather
    * than null.
    */
   public static TwinnedBodyResolvedHand resolvePrimaryCombatHand(@Nullable Entity entity) {
      return entity instanceof LivingEntity livingEntity ? new TwinnedBodyResolvedHand(TwinnedBodyHandSource.MAIN_HAND, PlayerHandState.resolveUsableMainHandItem(livingEntity)) : TwinnedBodyResolvedHand.empty(TwinnedBodyHandSource.MAIN_HAND);
   }

   /**
    * An EXTRA_RIGHT result with an item is built only when canUseExtraRightAttackArm passes;
    * otherwise the empty EXTRA_RIGHT result comes back.
    */
   public static TwinnedBodyResolvedHand resolveEchoCombatHand(@Nullable Entity entity) {
      return !TwinnedBodyExtraHandCombatService.canUseExtraRightAttackArm(entity) ? TwinnedBodyResolvedHand.empty(TwinnedBodyHandSource.EXTRA_RIGHT) : new TwinnedBodyResolvedHand(TwinnedBodyHandSource.EXTRA_RIGHT, TwinnedBodyExtraHandCombatService.resolveUsableExtraRightAttackItem(entity));
   }

   /**
    * Inside a combat pass the pass's hand wins and the entity argument is ignored; outside one
    * this falls back to the primary hand.
    */
   public static TwinnedBodyResolvedHand resolveCurrentCombatHand(@Nullable Entity entity) {
      return TwinnedBodyCombatPassContext.hasContext() ? TwinnedBodyCombatPassContext.currentHand() : resolvePrimaryCombatHand(entity);
   }

   /**
    * MAIN_HAND and EXTRA_RIGHT both map to the m_21205_ stack, and OFF_HAND and EXTRA_LEFT to
    * m_21206_. A null entity or null hand yields ItemStack.f_41583_.
    */
   static ItemStack mutableStackFor(@Nullable LivingEntity livingEntity, TwinnedBodyResolvedHand resolvedHand) {
      return livingEntity != null && resolvedHand != null ? switch (resolvedHand.source()) {
         case MAIN_HAND, EXTRA_RIGHT -> livingEntity.m_21205_();
         case OFF_HAND, EXTRA_LEFT -> livingEntity.m_21206_();
      } : ItemStack.f_41583_;
   }
}
