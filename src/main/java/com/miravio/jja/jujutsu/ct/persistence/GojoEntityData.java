/*
 * Declares typed persistent-data keys for the gojo component. Each key is built with
 * PersistentDataKey.of from the shared COMPONENT namespace and its own snake_case name. By name
 * prefix the keys fall into blue state, a teleport charge counter, red direction state, hollow
 * purple seed state and a purple level. Every Java type parameter matches the PersistentDataType
 * passed with it, so code reading and writing a key agrees on the stored type.
 */
package com.miravio.jja.jujutsu.ct.persistence;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

/** Persistent data keys of the Gojo component. */
public final class GojoEntityData {
    /**
     * Namespace shared by every key below; changing it changes the identity of all of them at
     * once.
     */
    public static final String COMPONENT = "gojo";

    public static final PersistentDataKey<Boolean> MAXIMUM_BLUE = PersistentDataKey.of(COMPONENT, "maximum_blue", PersistentDataType.BOOLEAN);
    /**
     * The entity, base and effective lifetimes are kept under three separate keys rather than one
     * combined value.
     */
    public static final PersistentDataKey<Double> BLUE_ENTITY_LIFETIME = PersistentDataKey.of(COMPONENT, "blue_entity_lifetime", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_BASE_LIFETIME = PersistentDataKey.of(COMPONENT, "blue_base_lifetime", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_EFFECTIVE_LIFETIME = PersistentDataKey.of(COMPONENT, "blue_effective_lifetime", PersistentDataType.DOUBLE);
    /**
     * A direction is split into three double keys, one per axis, so a whole vector comes back only
     * by reading all three; BLUE_LAUNCH_DIR_* uses the same layout.
     */
    public static final PersistentDataKey<Double> BLUE_DIR_X = PersistentDataKey.of(COMPONENT, "blue_dir_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_DIR_Y = PersistentDataKey.of(COMPONENT, "blue_dir_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_DIR_Z = PersistentDataKey.of(COMPONENT, "blue_dir_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_LAUNCH_DIR_X = PersistentDataKey.of(COMPONENT, "blue_launch_dir_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_LAUNCH_DIR_Y = PersistentDataKey.of(COMPONENT, "blue_launch_dir_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BLUE_LAUNCH_DIR_Z = PersistentDataKey.of(COMPONENT, "blue_launch_dir_z", PersistentDataType.DOUBLE);
    /**
     * Steering lock and stop are two independent boolean keys, so either can be set without the
     * other.
     */
    public static final PersistentDataKey<Boolean> BLUE_STEERING_LOCKED = PersistentDataKey.of(COMPONENT, "blue_steering_locked", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> BLUE_STOPPED = PersistentDataKey.of(COMPONENT, "blue_stopped", PersistentDataType.BOOLEAN);

    /**
     * The only INT-typed key here; every other numeric key uses DOUBLE.
     */
    public static final PersistentDataKey<Integer> TELEPORT_CHARGE_TICKS = PersistentDataKey.of(COMPONENT, "teleport_charge_ticks", PersistentDataType.INT);

    public static final PersistentDataKey<Boolean> LAUNCHED_RED = PersistentDataKey.of(COMPONENT, "launched_red", PersistentDataType.BOOLEAN);
    /**
     * Lock flag kept next to the RED_DIR_* axis keys, which use the same per-axis split as the
     * blue directions.
     */
    public static final PersistentDataKey<Boolean> RED_DIRECTION_LOCKED = PersistentDataKey.of(COMPONENT, "red_direction_locked", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Double> RED_DIR_X = PersistentDataKey.of(COMPONENT, "red_dir_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> RED_DIR_Y = PersistentDataKey.of(COMPONENT, "red_dir_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> RED_DIR_Z = PersistentDataKey.of(COMPONENT, "red_dir_z", PersistentDataType.DOUBLE);

    public static final PersistentDataKey<Boolean> HOLLOW_PURPLE_SEED = PersistentDataKey.of(COMPONENT, "hollow_purple_seed", PersistentDataType.BOOLEAN);
    /**
     * Seed age and lifetime share the DOUBLE type.
     */
    public static final PersistentDataKey<Double> HOLLOW_PURPLE_SEED_AGE = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_age", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> HOLLOW_PURPLE_SEED_LIFETIME = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_lifetime", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> HOLLOW_PURPLE_SEED_CHARGE_RANGE = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_charge_range", PersistentDataType.DOUBLE);
    /**
     * Owner and use identifier are STRING-typed, so both are held as text.
     */
    public static final PersistentDataKey<String> HOLLOW_PURPLE_SEED_OWNER = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_owner", PersistentDataType.STRING);
    public static final PersistentDataKey<String> HOLLOW_PURPLE_SEED_USE_UUID = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_use_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<Boolean> HOLLOW_PURPLE_SEED_RELEASE_ANIMATION_PLAYED = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_release_animation_played", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> HOLLOW_PURPLE_SEED_USE_ACTIVE = PersistentDataKey.of(COMPONENT, "hollow_purple_seed_use_active", PersistentDataType.BOOLEAN);

    /**
     * Named without the hollow_purple_seed prefix, so it stands apart from the seed group.
     */
    public static final PersistentDataKey<Double> PURPLE_EFFECTIVE_LEVEL = PersistentDataKey.of(COMPONENT, "purple_effective_level", PersistentDataType.DOUBLE);

    /**
     * Private and empty, so the class serves only as a holder for its static keys.
     */
    private GojoEntityData() {}
}
