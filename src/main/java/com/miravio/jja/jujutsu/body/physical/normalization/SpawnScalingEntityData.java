/*
 * Holds typed persistent-data keys for spawn-scaling health normalization of non-player entities,
 * each built with PersistentDataKey.of under one shared component. The declared type of each key
 * (two Boolean, seven Double, two Integer) fixes the value type stored under it. The class is
 * final with a private constructor, so it is used only through its static constants.
 */
package com.miravio.jja.jujutsu.body.physical.normalization;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class SpawnScalingEntityData {
    /**
     * Passed as the first argument of every key below, so changing it changes all eleven keys at
     * once.
     */
    public static final String COMPONENT = "spawn_scaling";

    /**
     * The ACTIVE key below uses a different name string, so the two Boolean flags are separate
     * entries that can hold different values.
     */
    public static final PersistentDataKey<Boolean> NON_PLAYER_HEALTH_NORMALIZED =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> NON_PLAYER_HEALTH_NORMALIZED_ACTIVE =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_active", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_ARMOR =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_armor", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_ARMOR_TOUGHNESS =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_armor_toughness", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Integer> NON_PLAYER_HEALTH_NORMALIZED_FORMULA_VERSION =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_formula_version", PersistentDataType.INT);
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_MAX_HEALTH =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_max_health", PersistentDataType.DOUBLE);
    /**
     * The ORIGINAL keys and their unprefixed counterparts, such as
     * NON_PLAYER_HEALTH_NORMALIZED_ARMOR, use different name strings, so both values are kept side
     * by side.
     */
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_ORIGINAL_ARMOR =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_original_armor", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_ORIGINAL_ARMOR_TOUGHNESS =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_original_armor_toughness", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_ORIGINAL_BASE =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_original_base", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> NON_PLAYER_HEALTH_NORMALIZED_PLAYER_LEVEL =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_player_level", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Integer> NON_PLAYER_HEALTH_NORMALIZED_STRENGTH_AMPLIFIER =
            PersistentDataKey.of(COMPONENT, "non_player_health_normalized_strength_amplifier", PersistentDataType.INT);

    private SpawnScalingEntityData() {
    }
}
