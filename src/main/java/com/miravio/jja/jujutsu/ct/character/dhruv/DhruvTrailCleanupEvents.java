/*
 * Listens for entities leaving a level. It acts only on a server level, and only when the trail
 * block service says the entity needs cleanup; the service then clears the trail blocks tracked
 * for that entity.
 */
package com.miravio.jja.jujutsu.ct.character.dhruv;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * このファイルは、Dhruv追跡ブロック消去関連のイベントや状態変化を処理します。
 */
public final class DhruvTrailCleanupEvents {
   private DhruvTrailCleanupEvents() {
   }

   @SubscribeEvent
   public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
      if (event.getLevel() instanceof ServerLevel level && DhruvTrailBlockService.shouldHandleCleanupOnLeave(event.getEntity())) {
         DhruvTrailBlockService.cleanupTrackedTrailBlocks(level, event.getEntity());
      }
   }
}
