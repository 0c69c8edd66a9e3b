/*
 * Declares the typed persistent-data keys kept on domain-related entities. Each constant pairs the
 * shared component "domain" with its own key name and a storage type, so callers read and write
 * values through the key and get them back in that type. The class holds only constants. Its
 * component string equals BarrierEntityData.COMPONENT, so keys from both classes share one
 * namespace.
 */
package com.miravio.jja.jujutsu.barrier.persistence;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;

/**
 * Barrier 侧领域实体持久化字段。
 */
public final class DomainEntityData {
    /**
     * Keys here and in BarrierEntityData are separated only by their second argument, because both
     * use this component, so a new name must not repeat one from either class.
     */
    public static final String COMPONENT = "domain";

    /**
     * Typed DOUBLE rather than LONG, so an elapsed tick count read back is a Double and may hold
     * fractional steps.
     */
    public static final PersistentDataKey<Double> DE_ELAPSED_TICKS =
            PersistentDataKey.of(COMPONENT, "de_elapsed_ticks", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> DE_AUTO_RADIUS_PROGRESS =
            PersistentDataKey.of(COMPONENT, "de_auto_radius_progress", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> DE_BASE_RADIUS =
            PersistentDataKey.of(COMPONENT, "de_base_radius", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> DE_CURRENT_RADIUS =
            PersistentDataKey.of(COMPONENT, "de_current_radius", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> DE_COLLAPSE_RADIUS =
            PersistentDataKey.of(COMPONENT, "de_collapse_radius", PersistentDataType.DOUBLE);
    /**
     * Kept as a string, not a UUID type, so callers convert to and from a UUID themselves, and a
     * malformed string is theirs to handle.
     */
    public static final PersistentDataKey<String> DE_SESSION_OWNER_UUID =
            PersistentDataKey.of(COMPONENT, "de_session_owner_uuid", PersistentDataType.STRING);
    /**
     * A LONG sequence next to the string owner UUID; together the two values make up the stored
     * session data.
     */
    public static final PersistentDataKey<Long> DE_SESSION_SEQUENCE =
            PersistentDataKey.of(COMPONENT, "de_session_sequence", PersistentDataType.LONG);

    /**
     * Boolean flag; whether an unset key reads as false or as absent depends on PersistentDataKey,
     * so check how the caller reads it.
     */
    public static final PersistentDataKey<Boolean> IDLE_DEATH_GAMBLE_SCENE_SPAWNED =
            PersistentDataKey.of(COMPONENT, "idle_death_gamble_scene_spawned", PersistentDataType.BOOLEAN);

    public static final PersistentDataKey<Boolean> IMBUE_RETRY_AUTO_ATTACK =
            PersistentDataKey.of(COMPONENT, "imbue_retry_auto_attack", PersistentDataType.BOOLEAN);
    /**
     * Holds a whole CompoundTag, so any nested fields in the session live inside this one value
     * and are not separate keys.
     */
    public static final PersistentDataKey<CompoundTag> IMBUE_SESSION =
            PersistentDataKey.of(COMPONENT, "imbue_session", PersistentDataType.COMPOUND);

    /**
     * These three keys sit on a projectile: a string key, a string session id and a sure-hit
     * boolean, written and read as a set.
     */
    public static final PersistentDataKey<String> IMBUED_PROJECTILE_ASSIGNMENT_KEY =
            PersistentDataKey.of(COMPONENT, "imbued_projectile_assignment_key", PersistentDataType.STRING);
    public static final PersistentDataKey<String> IMBUED_PROJECTILE_SESSION_ID =
            PersistentDataKey.of(COMPONENT, "imbued_projectile_session_id", PersistentDataType.STRING);
    public static final PersistentDataKey<Boolean> IMBUED_PROJECTILE_SURE_HIT =
            PersistentDataKey.of(COMPONENT, "imbued_projectile_sure_hit", PersistentDataType.BOOLEAN);

    /**
     * Stored as a LONG tick value, so it compares against a game-time tick count, not a duration.
     */
    public static final PersistentDataKey<Long> KUSAKABE_SD_SLOWNESS_EXPIRE_TICK =
            PersistentDataKey.of(COMPONENT, "kusakabe_sd_slowness_expire_tick", PersistentDataType.LONG);

    /**
     * Owner and primary are both kept as UUID strings, like DE_SESSION_OWNER_UUID, and need the
     * same conversion.
     */
    public static final PersistentDataKey<String> SCENE_OWNER_UUID =
            PersistentDataKey.of(COMPONENT, "scene_owner_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<String> SCENE_PRIMARY_UUID =
            PersistentDataKey.of(COMPONENT, "scene_primary_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<Boolean> SCENE_VISUAL =
            PersistentDataKey.of(COMPONENT, "scene_visual", PersistentDataType.BOOLEAN);

    public static final PersistentDataKey<Boolean> SELECTIVE_SURE_HIT_UNLOCKED =
            PersistentDataKey.of(COMPONENT, "selective_sure_hit_unlocked", PersistentDataType.BOOLEAN);
    /**
     * LONG time value; its unit follows whatever clock the writer uses, as the key name alone does
     * not fix it.
     */
    public static final PersistentDataKey<Long> STARTED_AT =
            PersistentDataKey.of(COMPONENT, "started_at", PersistentDataType.LONG);

    /**
     * Barrier build diagnostics of the last build step, written as doubles for the debug view.
     */
    public static final PersistentDataKey<Double> BUILD_CANDIDATES =
            PersistentDataKey.of(COMPONENT, "build_candidates", PersistentDataType.DOUBLE);
    /**
     * Every build key is typed DOUBLE, including BUILD_PLAN_REUSED, so a reused flag reads back as
     * a number, not a Boolean.
     */
    public static final PersistentDataKey<Double> BUILD_PLACEMENT_ATTEMPTS =
            PersistentDataKey.of(COMPONENT, "build_placement_attempts", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BUILD_PLACEMENTS =
            PersistentDataKey.of(COMPONENT, "build_placements", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BUILD_ENTITY_QUERIES =
            PersistentDataKey.of(COMPONENT, "build_entity_queries", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BUILD_ENTITY_MOVES =
            PersistentDataKey.of(COMPONENT, "build_entity_moves", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> BUILD_PLAN_REUSED =
            PersistentDataKey.of(COMPONENT, "build_plan_reused", PersistentDataType.DOUBLE);

    /**
     * Set while a player holds a reserved barrierless domain mastery that the next domain use
     * grants.
     */
    public static final PersistentDataKey<Boolean> BARRIERLESS_MASTERY_RESERVED =
            PersistentDataKey.of(COMPONENT, "barrierless_mastery_reserved", PersistentDataType.BOOLEAN);

    /**
     * Private constructor; the class only holds constants.
     */
    private DomainEntityData() {}
}
