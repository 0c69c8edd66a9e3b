/*
 * Answers client-side vision questions about the local player: whether the head slot holds one of
 * three listed helmets, whether Six Eyes is present, and whether night vision is active. Each
 * query reads the current local player anew, and answers false, or an empty head item, when there
 * is no player. BlindfoldHelmetWorldLightService combines the helmet and night-vision answers,
 * while hasSixEyes is public for other callers.
 */
package com.miravio.jja.jujutsu.trait.sixeyes.client;

import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesBlindfoldRules;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class SixEyesClientVisionService {

   /**
    * Helmets are matched by registry id rather than by item class, so only these three ids count
    * as zero-light helmets.
    */
   private static final ResourceLocation SUNGLASSES_HELMET = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "sunglasses_helmet");
   private static final ResourceLocation BLINDFOLD_BANDAGE_HELMET = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "blindfold_bandage_helmet");
   private static final ResourceLocation UNIFORM_GOJO_HELMET = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "uniform_gojo_helmet");

   private SixEyesClientVisionService() {}

   static boolean hasZeroLightHelmetEquipped() {
      ItemStack helmet = getHeadItem();
      // An empty head slot short-circuits before the registry lookup.
      return !helmet.m_41619_() && isZeroLightHelmet(GameContentRegistry.id(helmet.m_41720_()));
   }

   /**
    * Six Eyes from the player flag or the effect. With requireUnblindfolded, a blindfold hides it.
    */
   public static boolean hasSixEyes(boolean requireUnblindfolded) {
      LocalPlayer player = Minecraft.m_91087_().f_91074_;
      // The blindfold check runs only when requireUnblindfolded is true; with false, a blindfolded
      // player can still report Six Eyes.
      if (player == null || requireUnblindfolded && SixEyesBlindfoldRules.hasBlindfoldEquipped(player)) {
         return false;
      }
      JjcPlayerState state = JjcPlayerStates.find(player);
      // The player-state flag is checked first, and the effect is consulted only when the state is
      // missing or the flag is off.
      if (state != null && state.FlagSixEyes) {
         return true;
      }
      MobEffect sixEyes = JjcEffects.get(JjcEffect.SIX_EYES);
      // A null effect lookup yields false instead of querying the player with null.
      return sixEyes != null && player.m_21023_(sixEyes);
   }

   static boolean hasNightVisionEffect() {
      LocalPlayer player = Minecraft.m_91087_().f_91074_;
      return player != null && player.m_21023_(MobEffects.f_19611_);
   }

   private static ItemStack getHeadItem() {
      LocalPlayer player = Minecraft.m_91087_().f_91074_;
      // Without a local player the empty stack stands in, so callers never receive null.
      return player == null ? ItemStack.f_41583_ : player.m_6844_(EquipmentSlot.HEAD);
   }

   private static boolean isZeroLightHelmet(ResourceLocation itemId) {
      return SUNGLASSES_HELMET.equals(itemId)
         || BLINDFOLD_BANDAGE_HELMET.equals(itemId)
         || UNIFORM_GOJO_HELMET.equals(itemId);
   }

}
