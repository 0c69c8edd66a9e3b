/*
 * Declares the typed persistent-data keys that body-health code uses to store per-entity values.
 * All four share the "body_health" component and differ only in key name and value type.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;

final class BodyHealthEntityData {
    private static final String COMPONENT = "body_health";

    /**
     * Holds the encoded part-health state that BodyHealthEntityStateStore writes with
     * BodyHealthStateCodec and reads back.
     */
    static final PersistentDataKey<CompoundTag> STATE =
            PersistentDataKey.of(COMPONENT, "state", PersistentDataType.COMPOUND);
    static final PersistentDataKey<Integer> SIZE_MODE =
            PersistentDataKey.of(COMPONENT, "size_mode", PersistentDataType.INT);
    static final PersistentDataKey<Double> COLLISION_Y_OFFSET =
            PersistentDataKey.of(COMPONENT, "collision_y_offset", PersistentDataType.DOUBLE);
    static final PersistentDataKey<Boolean> SCHOOL_DAYS_WAS_DYING_BEFORE_AI =
            PersistentDataKey.of(COMPONENT, "school_days_was_dying_before_ai", PersistentDataType.BOOLEAN);

    private BodyHealthEntityData() {
    }
}
