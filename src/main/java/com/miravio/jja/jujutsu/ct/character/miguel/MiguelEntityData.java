/*
 * Defines the persistent boolean key that stores whether Prayer Song is switched on for an entity.
 * The key is named prayer_song_enabled and lives under the miguel component.
 */
package com.miravio.jja.jujutsu.ct.character.miguel;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class MiguelEntityData {

    private MiguelEntityData() {
    }

    public static final String COMPONENT = "miguel";

    /**
     * MiguelPrayerSongService reads this key and writes it to turn Prayer Song on or off.
     */
    public static final PersistentDataKey<Boolean> PRAYER_SONG_ENABLED = PersistentDataKey.of(
            COMPONENT,
            "prayer_song_enabled",
            PersistentDataType.BOOLEAN);
}
