/*
 * Forwards three per-tick character hooks, each taking only the entity: the Hanami eye defense
 * refresh, the Okkotsu Rika HUD sync and Miguel's passive prayer song. No state is kept, and
 * nothing is returned to the caller.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiEquipmentService;
import com.miravio.jja.jujutsu.ct.character.miguel.MiguelPrayerSongService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaHudSyncService;

import net.minecraft.world.entity.Entity;

final class PlayerTickTechniqueAdapterSupport {
    private PlayerTickTechniqueAdapterSupport() {
    }

    static void tickHanamiEyeDefenseRefresh(Entity entity) {
        HanamiEquipmentService.tickHanamiEyeDefenseRefresh(entity);
    }

    static void tickOkkotsuRikaHudSync(Entity entity) {
        OkkotsuRikaHudSyncService.tick(entity);
    }

    static void tickMiguelPrayerSong(Entity entity) {
        MiguelPrayerSongService.tickPassivePrayerSong(entity);
    }
}
