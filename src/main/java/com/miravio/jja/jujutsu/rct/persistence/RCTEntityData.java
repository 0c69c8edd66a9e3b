/*
 * Defines the persistent data keys that reverse cursed technique logic reads and writes on
 * entities, all grouped under one shared component name. Each key pairs that component with a
 * stored field name and a value type. Boolean keys hold running, holding and managed flags, while
 * integer keys hold tick counters, a recovery timer and the last effect level. The class holds
 * only constants and cannot be instantiated.
 */
package com.miravio.jja.jujutsu.rct.persistence;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

public final class RCTEntityData {
    /**
     * Every key below is built from this name, so changing it moves where all of them are stored.
     */
    public static final String COMPONENT = "reverse_cursed_technique";
    public static final PersistentDataKey<Boolean> AUTO_RCT_RUNNING =
        PersistentDataKey.of(
            COMPONENT,
            "auto_rct_running",
            PersistentDataType.BOOLEAN
        );
    public static final PersistentDataKey<Integer> BRAIN_DAMAGE_DOMAIN_ATTEMPT_LOCK_TICKS =
        PersistentDataKey.of(
            COMPONENT,
            "brain_damage_domain_attempt_lock_ticks",
            PersistentDataType.INT
        );
    public static final PersistentDataKey<Boolean> BRAIN_DESTRUCTION_HOLDING =
        PersistentDataKey.of(
            COMPONENT,
            "brain_destruction_holding",
            PersistentDataType.BOOLEAN
        );
    public static final PersistentDataKey<Integer> BRAIN_DESTRUCTION_TICKS =
        PersistentDataKey.of(
            COMPONENT,
            "brain_destruction_ticks",
            PersistentDataType.INT
        );
    public static final PersistentDataKey<Integer> DOMAIN_BRAIN_REFRESH_TICKS =
        PersistentDataKey.of(
            COMPONENT,
            "domain_brain_refresh_ticks",
            PersistentDataType.INT
        );
    public static final PersistentDataKey<Boolean> ENTITY_AUTO_RCT_MANAGED =
        PersistentDataKey.of(
            COMPONENT,
            "entity_auto_rct_managed",
            PersistentDataType.BOOLEAN
        );
    /**
     * The stored field name carries a humanoid prefix that the constant name drops, and the alias
     * below points to this same key object.
     */
    public static final PersistentDataKey<Integer> NATURAL_RECOVERY_TIMER =
        PersistentDataKey.of(
            COMPONENT,
            "humanoid_natural_recovery_timer",
            PersistentDataType.INT
        );
    /**
     * The humanoid recovery service names the same timer this way.
     */
    public static final PersistentDataKey<Integer> HUMANOID_NATURAL_RECOVERY_TIMER = NATURAL_RECOVERY_TIMER;
    public static final PersistentDataKey<Integer> LAST_RCT_EFFECT_LEVEL =
        PersistentDataKey.of(
            COMPONENT,
            "last_rct_effect_level",
            PersistentDataType.INT
        );
    public static final PersistentDataKey<Boolean> SUMMON_AUTO_RCT_MANAGED =
        PersistentDataKey.of(
            COMPONENT,
            "summon_auto_rct_managed",
            PersistentDataType.BOOLEAN
        );

    private RCTEntityData() {
    }
}
