/*
 * Fans out one prayer song active tick to two services in a fixed order: the Miguel prayer song
 * handler first, then the Yorozu maintenance-cost hook.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.character.miguel.MiguelPrayerSongService;
import com.miravio.jja.jujutsu.ct.character.yorozu.YorozuConstructionMaintenanceCostService;

import net.minecraft.world.entity.Entity;

public final class TechniqueActiveEffectCoordinator {
   private TechniqueActiveEffectCoordinator() {
   }

   public static void onPrayerSongTick(Entity entity) {
      MiguelPrayerSongService.onActiveTick(entity);
      YorozuConstructionMaintenanceCostService.onPrayerSongActiveTick(entity);
   }
}
