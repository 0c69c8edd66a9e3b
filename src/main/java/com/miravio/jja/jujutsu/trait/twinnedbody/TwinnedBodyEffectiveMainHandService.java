/*
 * Decides which held stack counts as an entity's effective main-hand item for a predicate. Outside
 * a combat pass, the usable main-hand item is tried first and the usable extra right item second.
 * Inside a pass, only the pass's current hand is considered. Results carry their hand source,
 * which hurtMatching uses to write extra-right damage back to the extra-hand inventory.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.combat.hand.PlayerHandStateRules;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyEffectiveMainHandService {
   private TwinnedBodyEffectiveMainHandService() {
   }

   public static boolean hasMatching(@Nullable Entity entity, Predicate<ItemStack> predicate) {
      return resolve(entity, predicate).isPresent();
   }

   /**
    * Gives ItemStack.f_41583_ instead of an empty Optional when nothing matches.
    */
   public static ItemStack resolveItem(@Nullable Entity entity, Predicate<ItemStack> predicate) {
      return resolve(entity, predicate).map(EffectiveMainHandItem::stack).orElse(ItemStack.f_41583_);
   }

   /**
    * Hands back original only when original itself fails the predicate, or when a pass's MAIN_HAND
    * matches. A matching original with no matching hand yields ItemStack.f_41583_.
    */
   public static ItemStack resolveOrOriginal(@Nullable LivingEntity livingEntity, ItemStack original, Predicate<ItemStack> predicate) {
      if (TwinnedBodyCombatPassContext.hasContext()) {
         TwinnedBodyResolvedHand hand = TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(livingEntity);
         // In a pass, a matching MAIN_HAND returns original itself, while a matching extra hand
         // returns copySnapshot(); e.g. a matching EXTRA_RIGHT item drops original.
         return !matches(hand.snapshot(), predicate) ? (matches(original, predicate) ? ItemStack.f_41583_ : original) : (hand.source() == TwinnedBodyHandSource.MAIN_HAND ? original : hand.copySnapshot());
      } else {
         ItemStack usableMainHand = PlayerHandState.resolveUsableMainHandItem(livingEntity);
         if (matches(usableMainHand, predicate)) {
            return usableMainHand;
         } else {
            ItemStack extraRight = resolveUsableExtraRight(livingEntity, predicate);
            if (!extraRight.m_41619_()) {
               return extraRight;
            } else {
               return matches(original, predicate) ? ItemStack.f_41583_ : original;
            }
         }
      }
   }

   /**
    * A null entity, a non-living entity or a null predicate each give Optional.empty().
    */
   public static Optional<TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem> resolve(@Nullable Entity entity, Predicate<ItemStack> predicate) {
      if (entity instanceof LivingEntity livingEntity && predicate != null) {
         if (TwinnedBodyCombatPassContext.hasContext()) {
            return resolveForCombatPass(livingEntity, predicate);
         } else {
            ItemStack mainHandItem = PlayerHandState.resolveUsableMainHandItem(livingEntity);
            if (matches(mainHandItem, predicate)) {
               return Optional.of(new TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem(mainHandItem, TwinnedBodyHandSource.MAIN_HAND));
            } else {
               ItemStack extraRight = resolveUsableExtraRight(livingEntity, predicate);
               return !extraRight.m_41619_() ? Optional.of(new TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem(extraRight, TwinnedBodyHandSource.EXTRA_RIGHT)) : Optional.empty();
            }
         }
      } else {
         return Optional.empty();
      }
   }

   /**
    * Tests the predicate against the snapshot but returns the stack from mutableStackFor, which is
    * read from the entity's slot.
    */
   private static Optional<TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem> resolveForCombatPass(LivingEntity livingEntity, Predicate<ItemStack> predicate) {
      TwinnedBodyResolvedHand hand = TwinnedBodyCombatHandResolver.resolveCurrentCombatHand(livingEntity);
      if (!matches(hand.snapshot(), predicate)) {
         return Optional.empty();
      } else {
         ItemStack mutableStack = TwinnedBodyCombatHandResolver.mutableStackFor(livingEntity, hand);
         return Optional.of(new TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem(mutableStack, hand.source()));
      }
   }

   /**
    * Returns false when no hand matches. Damage is applied with an m_21166_(MAINHAND) callback for
    * either source. Only an EXTRA_RIGHT stack is then saved back through the inventory service;
    * main-hand stacks are not written back here.
    */
   public static boolean hurtMatching(Player player, Predicate<ItemStack> predicate, int amount) {
      Optional<TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem> resolved = resolve(player, predicate);
      if (resolved.isEmpty()) {
         return false;
      } else {
         TwinnedBodyEffectiveMainHandService.EffectiveMainHandItem item = resolved.get();
         item.stack().m_41622_(amount, player, (entity) -> entity.m_21166_(EquipmentSlot.MAINHAND));
         if (item.handSource() == TwinnedBodyHandSource.EXTRA_RIGHT) {
            TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.RIGHT, item.stack());
         }

         return true;
      }
   }

   /**
    * Writes the extra right stack back as it is, but only when that hand is usable and its stack
    * fails m_41619_.
    */
   public static void syncExtraRightIfPresent(@Nullable Entity entity) {
      if (entity instanceof Player player && TwinnedBodyExtraHandCombatService.canUseExtraHand(player, TwinnedBodyExtraHand.RIGHT)) {
         ItemStack extraRight = TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT);
         if (!extraRight.m_41619_()) {
            TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.RIGHT, extraRight);
         }
      }

   }

   /**
    * True only for INVERTED_SPEAR_OF_HEAVEN or BLACK_ROPE; accepts null.
    */
   public static boolean isInfinityBypassTool(ItemStack stack) {
      return stack != null && !stack.m_41619_() && (stack.m_41720_() == JjcItems.get(JjcItem.INVERTED_SPEAR_OF_HEAVEN) || stack.m_41720_() == JjcItems.get(JjcItem.BLACK_ROPE));
   }

   /**
    * After the null and m_41619_ checks, the answer comes from
    * PlayerHandStateRules.isGuardEligibleWeapon.
    */
   public static boolean isWeaponEffectCandidate(ItemStack stack) {
      return stack != null && !stack.m_41619_() && PlayerHandStateRules.isGuardEligibleWeapon(stack);
   }

   /**
    * Returns ItemStack.f_41583_ both when the extra right hand is unusable and when its item fails
    * the predicate.
    */
   private static ItemStack resolveUsableExtraRight(Entity entity, Predicate<ItemStack> predicate) {
      ItemStack extraRight = TwinnedBodyExtraHandCombatService.resolveUsableExtraHandItem(entity, TwinnedBodyExtraHand.RIGHT);
      return matches(extraRight, predicate) ? extraRight : ItemStack.f_41583_;
   }

   /**
    * A null stack or null predicate means no match. Because of the short-circuit, the predicate is
    * never called for a stack that passes m_41619_.
    */
   private static boolean matches(ItemStack stack, Predicate<ItemStack> predicate) {
      return stack != null && !stack.m_41619_() && predicate != null && predicate.test(stack);
   }

   /**
    * Pairs the chosen stack with the hand it came from; source() narrows that hand to the
    * two-value Source enum.
    */
   public static record EffectiveMainHandItem(ItemStack stack, TwinnedBodyHandSource handSource) {
      public TwinnedBodyEffectiveMainHandService.Source source() {
         return TwinnedBodyEffectiveMainHandService.Source.from(this.handSource);
      }
   }

   public static enum Source {
      MAIN_HAND,
      EXTRA_RIGHT;

      /**
       * Every hand other than EXTRA_RIGHT, OFF_HAND and EXTRA_LEFT included, maps to MAIN_HAND.
       */
      private static TwinnedBodyEffectiveMainHandService.Source from(TwinnedBodyHandSource handSource) {
         return handSource == TwinnedBodyHandSource.EXTRA_RIGHT ? EXTRA_RIGHT : MAIN_HAND;
      }
   }
}
