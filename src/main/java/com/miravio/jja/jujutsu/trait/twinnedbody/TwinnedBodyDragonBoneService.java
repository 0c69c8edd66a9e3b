/*
 * Links dragon-bone items held in the twinned body's extra hands to the native item logic.
 * runWithExtraHandUse marks which extra hand is acting on this thread, so a projectile spawned
 * during that action gets the hand stored in its persistent data. When that projectile later
 * returns, beginTaggedProjectileReturn empties the owner's real hands. The scope it hands back
 * restores those hands and places the bone in the tagged extra hand. The tick and energy methods
 * separately update bone stacks held in the extra hands.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.equipment.jjc.JjcItemLogic;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.items.ItemHandlerHelper;

final class TwinnedBodyDragonBoneService {
   private static final String KEY_RETURN_HAND = "jjaTwinnedBodyDragonBoneReturnHand";
   /**
    * Set only while runWithExtraHandUse is running on the calling thread; null means no extra-hand
    * use is in progress.
    */
   private static final ThreadLocal<TwinnedBodyExtraHand> ACTIVE_USE_HAND = new ThreadLocal<>();

   private TwinnedBodyDragonBoneService() {
   }

   /**
    * The finally block clears the marker even when the action throws, so later spawns on this
    * thread are not tagged. Calls do not stack: an inner call's finally clears the marker for the
    * rest of the outer action.
    */
   public static void runWithExtraHandUse(TwinnedBodyExtraHand hand, Runnable action) {
      Objects.requireNonNull(action, "action");
      ACTIVE_USE_HAND.set(hand);

      try {
         action.run();
      } finally {
         ACTIVE_USE_HAND.remove();
      }

   }

   /**
    * Tags only while a hand marker is set. The stored value is the enum constant's name, which
    * readReturnHand parses back.
    */
   public static void tagSpawnedProjectileForReturn(@Nullable Entity source, @Nullable Entity spawnedEntity) {
      TwinnedBodyExtraHand hand = ACTIVE_USE_HAND.get();
      if (hand != null && source != null && spawnedEntity != null) {
         EntityPersistentData.set(spawnedEntity, TwinnedBodyEntityData.DRAGON_BONE_RETURN_HAND, hand.name());
      }
   }

   /**
    * The attacker's extra right bone gains energy only when the attacker's "attack" flag is set. A
    * defender that is attacking or guarding charges the bones in both extra hands. A null source
    * resolves to 0.0 and skips everything.
    */
   public static void applyEnergyGainFromEffectCharacter(@Nullable Entity source, @Nullable Entity target) {
      double amount = resolveEnergyGainAmount(source);
      if (!(amount <= 0.0)) {
         if (source instanceof Player attacker && source.getPersistentData().m_128471_("attack")) {
            addEnergyIfDragonBone(attacker, TwinnedBodyExtraHand.RIGHT, amount);
         }

         if (target instanceof Player defender && isDefenderGuardingOrAttacking(defender)) {
            addEnergyIfDragonBone(defender, TwinnedBodyExtraHand.RIGHT, amount);
            addEnergyIfDragonBone(defender, TwinnedBodyExtraHand.LEFT, amount);
         }
      }

   }

   /**
    * Returns false and does nothing for a stack that is not a dragon bone. Otherwise the native
    * tick runs with the extra-hand stack presented as the player's only held item. The result is
    * written back only when ItemStack.m_41728_ returns false for the old and updated stacks.
    */
   public static boolean tickExtraHandItem(ServerPlayer player, TwinnedBodyExtraHand hand, ItemStack stack) {
      if (!isDragonBone(stack)) {
         return false;
      } else {
         ItemStack updated = TwinnedBodyVirtualHandService.runWithExtraHandAsOnlyHeldItem(player, hand, stack, () -> JjcItemLogic.dragonBoneTick(player.m_9236_(), player, player.m_21120_(TwinnedBodyVirtualHandService.virtualHand(hand))));
         if (!ItemStack.m_41728_(stack, updated)) {
            TwinnedBodyExtraHandInventoryService.set(player, hand, updated);
         }

         return true;
      }
   }

   /**
    * Proceeds only with a tagged hand, a level that fails the m_5776_ check, and "cnt_return"
    * above 1.0; e.g. 1.0 gives a noop scope and 1.5 goes on. The projectile must itself be a
    * LivingEntity holding a dragon bone in its m_21205_ slot, and OWNER_UUID must resolve to a
    * ServerPlayer.
    */
   public static TwinnedBodyDragonBone.ReturnScope beginTaggedProjectileReturn(LevelAccessor world, @Nullable Entity projectile) {
      TwinnedBodyExtraHand hand = readReturnHand(projectile);
      if (hand != null && projectile != null && !projectile.m_9236_().m_5776_() && !(projectile.getPersistentData().m_128459_("cnt_return") <= 1.0)) {
         ItemStack projectileItem = projectile instanceof LivingEntity livingEntity ? livingEntity.m_21205_().m_41777_() : ItemStack.f_41583_;
         String ownerUuid = projectile.getPersistentData().m_128461_("OWNER_UUID");
         if (isDragonBone(projectileItem) && !ownerUuid.isEmpty() && JjcEntityRelations.resolve(world, ownerUuid) instanceof ServerPlayer player) {
            // Both real stacks are captured before clearing, and the closure carries them to
            // finishNativeReturn. They come back only when the scope is closed.
            ItemStack realMainHand = player.m_21205_();
            ItemStack realOffhand = player.m_21206_();
            // Empty both real hands while the native return runs; they are restored when the scope closes.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            return new TwinnedBodyDragonBone.ReturnScope(() -> finishNativeReturn(player, hand, realMainHand, realOffhand));
         } else {
            return TwinnedBodyDragonBone.ReturnScope.noop();
         }
      } else {
         return TwinnedBodyDragonBone.ReturnScope.noop();
      }
   }

   /**
    * Skipped when the hand is unusable. Otherwise a copy is edited and written back through the
    * inventory service, with power_energy capped at 10.0; e.g. 8.5 plus 2.0 stores 10.0.
    */
   private static void addEnergyIfDragonBone(Player player, TwinnedBodyExtraHand hand, double amount) {
      if (TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)) {
         ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
         if (isDragonBone(stack)) {
            ItemStack updated = stack.m_41777_();
            double currentEnergy = updated.m_41784_().m_128459_("power_energy");
            updated.m_41784_().m_128347_("power_energy", Math.min(currentEnergy + amount, 10.0));
            TwinnedBodyExtraHandInventoryService.set(player, hand, updated);
         }
      }
   }

   private static double resolveEnergyGainAmount(@Nullable Entity source) {
      // Uses the source's cnt6 clamped to 0.1..5.0; e.g. 0 becomes 0.1 and 7 becomes 5.0. A null
      // source gives 0.0.
      return source == null ? 0.0 : Math.min(Math.max(source.getPersistentData().m_128459_("cnt6"), 0.1), 5.0);
   }

   /**
    * Any one of three signals is enough: the "attack" flag, the GUARD effect, or the "guard" flag.
    */
   private static boolean isDefenderGuardingOrAttacking(Player player) {
      return player.getPersistentData().m_128471_("attack") || player.m_21023_(JjcEffects.get(JjcEffect.GUARD)) || player.getPersistentData().m_128471_("guard");
   }

   /**
    * Looks for the returned bone in m_21205_ first, then in m_21206_, and copies it before the
    * real hands are restored, because restoring overwrites both slots. The copy goes to the tagged
    * extra hand if that hand's stack passes m_41619_. Failing that, it goes to the first real hand
    * that passes m_41619_, and otherwise to the player through ItemHandlerHelper.
    */
   private static void finishNativeReturn(ServerPlayer player, TwinnedBodyExtraHand hand, ItemStack realMainHand, ItemStack realOffhand) {
      ItemStack returnedItem = player.m_21205_();
      if (!isDragonBone(returnedItem)) {
         returnedItem = player.m_21206_();
      }

      ItemStack returnedCopy = isDragonBone(returnedItem) ? returnedItem.m_41777_() : ItemStack.f_41583_;
      player.m_21008_(InteractionHand.MAIN_HAND, realMainHand);
      player.m_21008_(InteractionHand.OFF_HAND, realOffhand);
      player.m_150109_().m_6596_();
      if (!returnedCopy.m_41619_()) {
         if (TwinnedBodyExtraHandInventoryService.get(player, hand).m_41619_()) {
            TwinnedBodyExtraHandInventoryService.set(player, hand, returnedCopy);
         } else if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, returnedCopy);
            player.m_150109_().m_6596_();
         } else if (player.m_21206_().m_41619_()) {
            player.m_21008_(InteractionHand.OFF_HAND, returnedCopy);
            player.m_150109_().m_6596_();
         } else {
            ItemHandlerHelper.giveItemToPlayer(player, returnedCopy);
         }
      }

   }

   /**
    * Accepts null; a stack counts only if it fails m_41619_ and its item is the registered
    * DRAGON_BONE.
    */
   private static boolean isDragonBone(@Nullable ItemStack stack) {
      return stack != null && !stack.m_41619_() && stack.m_41720_() == JjcItems.get(JjcItem.DRAGON_BONE);
   }

   /**
    * Returns null for a null projectile, an empty tag value, or a value that is no constant name.
    * A bad tag therefore turns into a noop scope instead of an exception.
    */
   @Nullable
   private static TwinnedBodyExtraHand readReturnHand(@Nullable Entity projectile) {
      if (projectile == null) {
         return null;
      } else {
         String value = EntityPersistentData.get(projectile, TwinnedBodyEntityData.DRAGON_BONE_RETURN_HAND);
         if (value.isEmpty()) {
            return null;
         } else {
            try {
               return TwinnedBodyExtraHand.valueOf(value);
            } catch (IllegalArgumentException ignored) {
               return null;
            }
         }
      }
   }
}
