/*
 * Declares two boolean persistent-data keys under the naoya component: one records whether fast
 * frame generation is switched on for an entity, the other whether a generated frame is ready to
 * be used.
 */
package com.miravio.jja.jujutsu.ct.character.naoya;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class NaoyaEntityData {

    public static final String COMPONENT = "naoya";
    public static final PersistentDataKey<Boolean> FAST_FRAME_GENERATION = PersistentDataKey.of(
            COMPONENT,
            "fast_frame_generation",
            PersistentDataType.BOOLEAN
    );
    public static final PersistentDataKey<Boolean> FAST_FRAME_GENERATION_READY = PersistentDataKey.of(
            COMPONENT,
            "fast_frame_generation_ready",
            PersistentDataType.BOOLEAN
    );

    private NaoyaEntityData() {
    }
}
