/*
 * Declares the persistent data keys stored under one component name, each bound to a value type:
 * tick and sequence counters as longs, pending damage entries as a compound, a start message as a
 * string, and two boolean flags. The class holds only constants and cannot be instantiated.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;

final class MahoragaEntityData {
    /**
     * Every key below is created with this component name, so changing it changes where all of
     * them are stored.
     */
    public static final String COMPONENT = "mahoraga";

    public static final PersistentDataKey<Long> ADAPT_LAST_STOPPED_ATTACK_EXPOSURE_TICK =
            PersistentDataKey.of(COMPONENT, "adapt_last_stopped_attack_exposure_tick", PersistentDataType.LONG);
    public static final PersistentDataKey<CompoundTag> ADAPT_PENDING_DAMAGE_ENTRIES =
            PersistentDataKey.of(COMPONENT, "adapt_pending_damage_entries", PersistentDataType.COMPOUND);
    public static final PersistentDataKey<Long> ADAPT_PENDING_DAMAGE_SEQUENCE =
            PersistentDataKey.of(COMPONENT, "adapt_pending_damage_sequence", PersistentDataType.LONG);
    public static final PersistentDataKey<Long> ADAPT_PENDING_DAMAGE_TICK =
            PersistentDataKey.of(COMPONENT, "adapt_pending_damage_tick", PersistentDataType.LONG);
    public static final PersistentDataKey<String> ADAPT_START_MESSAGE =
            PersistentDataKey.of(COMPONENT, "adapt_start_message", PersistentDataType.STRING);
    public static final PersistentDataKey<Boolean> OPEN_DUST_BACKED =
            PersistentDataKey.of(COMPONENT, "open_dust_backed", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> PEHKUI_SCALE_CONTROLLED =
            PersistentDataKey.of(COMPONENT, "pehkui_scale_controlled", PersistentDataType.BOOLEAN);

    private MahoragaEntityData() {
    }
}
