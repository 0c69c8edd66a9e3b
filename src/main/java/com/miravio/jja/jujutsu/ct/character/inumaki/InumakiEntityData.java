/*
 * Declares the typed persistent-data keys, all under the "inumaki" component, that the cursed
 * speech guard and usage refund services read and write on entities.
 */
package com.miravio.jja.jujutsu.ct.character.inumaki;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class InumakiEntityData {
    public static final String COMPONENT = "inumaki";

    /**
     * Scale, source and tick form one guard context. They are written together on capture and
     * cleared together.
     */
    public static final PersistentDataKey<Double> CURSED_SPEECH_GUARD_SCALE = PersistentDataKey.of(
            COMPONENT,
            "cursed_speech_guard_scale",
            PersistentDataType.DOUBLE);
    public static final PersistentDataKey<String> CURSED_SPEECH_GUARD_SOURCE = PersistentDataKey.of(
            COMPONENT,
            "cursed_speech_guard_source",
            PersistentDataType.STRING);
    public static final PersistentDataKey<Long> CURSED_SPEECH_GUARD_TICK = PersistentDataKey.of(
            COMPONENT,
            "cursed_speech_guard_tick",
            PersistentDataType.LONG);
    /**
     * Skill id and usage delta form one pending refund pair. The refund service sets them together
     * and clears them together.
     */
    public static final PersistentDataKey<Double> PENDING_TECHNIQUE_USAGE_DELTA = PersistentDataKey.of(
            COMPONENT,
            "pending_technique_usage_delta",
            PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Integer> PENDING_TECHNIQUE_USAGE_SKILL = PersistentDataKey.of(
            COMPONENT,
            "pending_technique_usage_skill",
            PersistentDataType.INT);

    private InumakiEntityData() {
    }
}
