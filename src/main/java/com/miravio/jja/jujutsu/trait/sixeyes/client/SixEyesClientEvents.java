/*
 * Forwards client events to SixEyesOverlayService. At the end of each client tick it advances the
 * overlay when both the player and the level exist, and resets it otherwise; it also resets on
 * logout.
 */
package com.miravio.jja.jujutsu.trait.sixeyes.client;

import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesOverlayService;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SixEyesClientEvents {

   private SixEyesClientEvents() {}

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      if (event.phase == TickEvent.Phase.END) {
         Minecraft client = Minecraft.m_91087_();
         if (client.f_91074_ != null && client.f_91073_ != null) {
            SixEyesOverlayService.tickClientOverlay(client.f_91074_);
         } else {
            // The player reference may be null on this branch and is passed on as it is.
            SixEyesOverlayService.resetClientOverlay(client.f_91074_);
         }
      }
   }

   @SubscribeEvent
   public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
      SixEyesOverlayService.resetClientOverlay(Minecraft.m_91087_().f_91074_);
   }

}
