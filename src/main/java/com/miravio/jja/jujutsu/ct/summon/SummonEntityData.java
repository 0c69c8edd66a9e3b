/*
 * Declares the typed persistent data keys that summon code uses to read and write per-entity
 * values, all built under one shared component name with a value type fixed per key; the class
 * only holds constants and cannot be instantiated.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;

final class SummonEntityData {
    /**
     * Every key below is created with this component string, so changing it changes the component
     * of all nine keys at once.
     */
    public static final String COMPONENT = "summon";
    public static final PersistentDataKey<Integer> CONTROL_MODE = PersistentDataKey.of(COMPONENT, "control_mode", PersistentDataType.INT);
    public static final PersistentDataKey<String> CONTROL_KEY = PersistentDataKey.of(COMPONENT, "control_key", PersistentDataType.STRING);
    /**
     * Holds the player UUID as STRING-typed text rather than a dedicated UUID type.
     */
    public static final PersistentDataKey<String> CONTROL_ALLY_PLAYER_UUID = PersistentDataKey.of(COMPONENT, "control_ally_player_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<String> CONTROL_ACTIVATION_ID = PersistentDataKey.of(COMPONENT, "control_activation_id", PersistentDataType.STRING);
    public static final PersistentDataKey<String> ENHANCEMENT_ACTIVATION_ID = PersistentDataKey.of(COMPONENT, "enhancement_activation_id", PersistentDataType.STRING);
    /**
     * Stores a whole CompoundTag, so a snapshot can carry several values under one key.
     */
    public static final PersistentDataKey<CompoundTag> ENHANCEMENT_STRENGTH_SNAPSHOT = PersistentDataKey.of(COMPONENT, "enhancement_strength_snapshot", PersistentDataType.COMPOUND);
    public static final PersistentDataKey<Double> ENHANCEMENT_REFUND_POWER = PersistentDataKey.of(COMPONENT, "enhancement_refund_power", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> UPKEEP_RAW_COST_PER_TICK = PersistentDataKey.of(COMPONENT, "upkeep_raw_cost_per_tick", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Long> UPKEEP_RELEASE_GENERATION = PersistentDataKey.of(COMPONENT, "upkeep_release_generation", PersistentDataType.LONG);

    private SummonEntityData() {}
}
