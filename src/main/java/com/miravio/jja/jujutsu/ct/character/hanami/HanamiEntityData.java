/*
 * Declares the typed persistent-data keys for the hanami component, one constant per stored value,
 * grouped by name prefix: settled root, charged root target, flower, root chain and direct scope,
 * wooden ball, wood attack protection, and eye defense. Each key pairs one shared component string
 * with a snake_case name and a PersistentDataType. Callers pass a key and an entity's persistent
 * CompoundTag to EntityPersistentData.get and set, as HanamiEquipmentService does for the
 * eye-defense pair. The class holds no state of its own, and it stores positions and directions as
 * three separate DOUBLE keys per vector.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;

/**
 * The class is package-private and final with a private constructor, so its public keys can only
 * be reached as static constants from classes in this package.
 */
final class HanamiEntityData {
    /**
     * Every key below passes this string as its component, so editing it changes all of them at
     * once, along with whatever is already written under them.
     */
    public static final String COMPONENT = "hanami";

    /**
     * Settled root state uses two separate booleans. A caller can therefore tell a root that was
     * never set up apart from one whose SETTLED_ROOT value is false.
     */
    public static final PersistentDataKey<Boolean> SETTLED_ROOT = PersistentDataKey.of(COMPONENT, "settled_root", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> SETTLED_ROOT_INITIALIZED = PersistentDataKey.of(COMPONENT, "settled_root_initialized", PersistentDataType.BOOLEAN);
    /**
     * The delay flag and the INT tick count further down are separate keys, so clearing one does
     * not clear the other.
     */
    public static final PersistentDataKey<Boolean> SETTLED_ROOT_EMERGENCE_DELAY_ACTIVE = PersistentDataKey.of(COMPONENT, "settled_root_emergence_delay_active", PersistentDataType.BOOLEAN);
    /**
     * The emergence target and the emergence normal are each split into three DOUBLE axis keys.
     * Code that writes one axis must also write the other two, or the rebuilt vector mixes old and
     * new values.
     */
    public static final PersistentDataKey<Double> SETTLED_ROOT_EMERGENCE_TARGET_X = PersistentDataKey.of(COMPONENT, "settled_root_emergence_target_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> SETTLED_ROOT_EMERGENCE_TARGET_Y = PersistentDataKey.of(COMPONENT, "settled_root_emergence_target_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> SETTLED_ROOT_EMERGENCE_TARGET_Z = PersistentDataKey.of(COMPONENT, "settled_root_emergence_target_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> SETTLED_ROOT_EMERGENCE_NORMAL_X = PersistentDataKey.of(COMPONENT, "settled_root_emergence_normal_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> SETTLED_ROOT_EMERGENCE_NORMAL_Y = PersistentDataKey.of(COMPONENT, "settled_root_emergence_normal_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> SETTLED_ROOT_EMERGENCE_NORMAL_Z = PersistentDataKey.of(COMPONENT, "settled_root_emergence_normal_z", PersistentDataType.DOUBLE);
    /**
     * The delay is counted in whole ticks as an INT, unlike the DOUBLE position keys above it.
     */
    public static final PersistentDataKey<Integer> SETTLED_ROOT_EMERGENCE_DELAY_TICKS = PersistentDataKey.of(COMPONENT, "settled_root_emergence_delay_ticks", PersistentDataType.INT);
    /**
     * A single flag marks the settled root's attack as done. It is independent of the emergence
     * keys, so resetting the emergence state leaves it as it was.
     */
    public static final PersistentDataKey<Boolean> SETTLED_ROOT_ATTACK_DONE = PersistentDataKey.of(COMPONENT, "settled_root_attack_done", PersistentDataType.BOOLEAN);
    /**
     * The support check interval is kept as an INT tick count alongside the other settled root
     * keys.
     */
    public static final PersistentDataKey<Integer> SETTLED_ROOT_SUPPORT_CHECK_TICKS = PersistentDataKey.of(COMPONENT, "settled_root_support_check_ticks", PersistentDataType.INT);

    /**
     * The charged root target group holds an active flag, the target's UUID, a position triple, an
     * INT skill number and a DOUBLE value under an odd name.
     */
    public static final PersistentDataKey<Boolean> CHARGED_ROOT_TARGET_ACTIVE = PersistentDataKey.of(COMPONENT, "charged_root_target_active", PersistentDataType.BOOLEAN);
    /**
     * The UUID is held as STRING text, not as a UUID type, so a reader gets back a string.
     */
    public static final PersistentDataKey<String> CHARGED_ROOT_TARGET_UUID = PersistentDataKey.of(COMPONENT, "charged_root_target_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<Double> CHARGED_ROOT_TARGET_X = PersistentDataKey.of(COMPONENT, "charged_root_target_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> CHARGED_ROOT_TARGET_Y = PersistentDataKey.of(COMPONENT, "charged_root_target_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> CHARGED_ROOT_TARGET_Z = PersistentDataKey.of(COMPONENT, "charged_root_target_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Integer> CHARGED_ROOT_TARGET_SKILL = PersistentDataKey.of(COMPONENT, "charged_root_target_skill", PersistentDataType.INT);
    /**
     * CNT6 is stored as DOUBLE, unlike the INT skill key beside it, so the two must be read with
     * different types.
     */
    public static final PersistentDataKey<Double> CHARGED_ROOT_TARGET_CNT6 = PersistentDataKey.of(COMPONENT, "charged_root_target_cnt6", PersistentDataType.DOUBLE);

    /**
     * The flower group starts with two independent booleans, an INT phase and a DOUBLE charge.
     */
    public static final PersistentDataKey<Boolean> FLOWER_ACTIVE = PersistentDataKey.of(COMPONENT, "flower_active", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> FLOWER_ONLY = PersistentDataKey.of(COMPONENT, "flower_only", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Integer> FLOWER_PHASE = PersistentDataKey.of(COMPONENT, "flower_phase", PersistentDataType.INT);
    public static final PersistentDataKey<Double> FLOWER_CHARGE = PersistentDataKey.of(COMPONENT, "flower_charge", PersistentDataType.DOUBLE);
    /**
     * The charge-complete cue is a boolean of its own, separate from FLOWER_CHARGE, so reaching a
     * charge value does not set it.
     */
    public static final PersistentDataKey<Boolean> FLOWER_CHARGE_COMPLETE_CUE = PersistentDataKey.of(COMPONENT, "flower_charge_complete_cue", PersistentDataType.BOOLEAN);
    /**
     * The start, root and end positions each take three DOUBLE keys, nine in all.
     */
    public static final PersistentDataKey<Double> FLOWER_START_X = PersistentDataKey.of(COMPONENT, "flower_start_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_START_Y = PersistentDataKey.of(COMPONENT, "flower_start_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_START_Z = PersistentDataKey.of(COMPONENT, "flower_start_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_ROOT_X = PersistentDataKey.of(COMPONENT, "flower_root_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_ROOT_Y = PersistentDataKey.of(COMPONENT, "flower_root_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_ROOT_Z = PersistentDataKey.of(COMPONENT, "flower_root_z", PersistentDataType.DOUBLE);
    /**
     * FLOWER_ROOT is a BOOLEAN even though it shares the root prefix with the three position keys
     * above it, so it is a flag, not a coordinate.
     */
    public static final PersistentDataKey<Boolean> FLOWER_ROOT = PersistentDataKey.of(COMPONENT, "flower_root", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Double> FLOWER_END_X = PersistentDataKey.of(COMPONENT, "flower_end_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_END_Y = PersistentDataKey.of(COMPONENT, "flower_end_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_END_Z = PersistentDataKey.of(COMPONENT, "flower_end_z", PersistentDataType.DOUBLE);
    /**
     * Travel distance and travel progress are both DOUBLE and are stored apart from the end
     * position they sit next to.
     */
    public static final PersistentDataKey<Double> FLOWER_TRAVEL_DISTANCE = PersistentDataKey.of(COMPONENT, "flower_travel_distance", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_TRAVEL_PROGRESS = PersistentDataKey.of(COMPONENT, "flower_travel_progress", PersistentDataType.DOUBLE);
    /**
     * Velocity is another x, y, z DOUBLE triple, stored like the positions.
     */
    public static final PersistentDataKey<Double> FLOWER_VELOCITY_X = PersistentDataKey.of(COMPONENT, "flower_velocity_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_VELOCITY_Y = PersistentDataKey.of(COMPONENT, "flower_velocity_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> FLOWER_VELOCITY_Z = PersistentDataKey.of(COMPONENT, "flower_velocity_z", PersistentDataType.DOUBLE);
    /**
     * Held and wait durations are INT tick counts.
     */
    public static final PersistentDataKey<Integer> FLOWER_HELD_TICKS = PersistentDataKey.of(COMPONENT, "flower_held_ticks", PersistentDataType.INT);
    public static final PersistentDataKey<Integer> FLOWER_WAIT_TICKS = PersistentDataKey.of(COMPONENT, "flower_wait_ticks", PersistentDataType.INT);
    public static final PersistentDataKey<Boolean> FLOWER_GROUNDED = PersistentDataKey.of(COMPONENT, "flower_grounded", PersistentDataType.BOOLEAN);
    /**
     * Release yaw and pitch are the only FLOAT keys in this class, matching the float type
     * Minecraft uses for entity rotation. A reader must use these FLOAT keys and not a DOUBLE
     * type.
     */
    public static final PersistentDataKey<Float> FLOWER_RELEASE_YAW = PersistentDataKey.of(COMPONENT, "flower_release_yaw", PersistentDataType.FLOAT);
    public static final PersistentDataKey<Float> FLOWER_RELEASE_PITCH = PersistentDataKey.of(COMPONENT, "flower_release_pitch", PersistentDataType.FLOAT);

    /**
     * The root chain group holds an active flag plus a direct-scope flag. The direct scope has its
     * own position triple, its own target triple, a flower flag and a DOUBLE charge.
     */
    public static final PersistentDataKey<Boolean> ROOT_CHAIN_ACTIVE = PersistentDataKey.of(COMPONENT, "root_chain_active", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> ROOT_DIRECT_SCOPE = PersistentDataKey.of(COMPONENT, "root_direct_scope", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_X = PersistentDataKey.of(COMPONENT, "root_direct_scope_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_Y = PersistentDataKey.of(COMPONENT, "root_direct_scope_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_Z = PersistentDataKey.of(COMPONENT, "root_direct_scope_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_TARGET_X = PersistentDataKey.of(COMPONENT, "root_direct_scope_target_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_TARGET_Y = PersistentDataKey.of(COMPONENT, "root_direct_scope_target_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_TARGET_Z = PersistentDataKey.of(COMPONENT, "root_direct_scope_target_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Boolean> ROOT_DIRECT_SCOPE_FLOWER = PersistentDataKey.of(COMPONENT, "root_direct_scope_flower", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Double> ROOT_DIRECT_SCOPE_CHARGE = PersistentDataKey.of(COMPONENT, "root_direct_scope_charge", PersistentDataType.DOUBLE);
    /**
     * The chain anchor's UUID and the chain's id are both plain STRING values.
     */
    public static final PersistentDataKey<String> ROOT_CHAIN_ANCHOR_UUID = PersistentDataKey.of(COMPONENT, "root_chain_anchor_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<String> ROOT_CHAIN_ID = PersistentDataKey.of(COMPONENT, "root_chain_id", PersistentDataType.STRING);
    /**
     * Skill, kind, root kind and root skill are four separate INT keys, so each must be written on
     * its own.
     */
    public static final PersistentDataKey<Integer> ROOT_CHAIN_SKILL = PersistentDataKey.of(COMPONENT, "root_chain_skill", PersistentDataType.INT);
    public static final PersistentDataKey<Integer> ROOT_CHAIN_KIND = PersistentDataKey.of(COMPONENT, "root_chain_kind", PersistentDataType.INT);
    public static final PersistentDataKey<Integer> ROOT_CHAIN_ROOT_KIND = PersistentDataKey.of(COMPONENT, "root_chain_root_kind", PersistentDataType.INT);
    public static final PersistentDataKey<Integer> ROOT_CHAIN_ROOT_SKILL = PersistentDataKey.of(COMPONENT, "root_chain_root_skill", PersistentDataType.INT);
    /**
     * ROOT_CHAIN_INDEX is typed DOUBLE despite its name, so it cannot be read with an INT key.
     */
    public static final PersistentDataKey<Double> ROOT_CHAIN_INDEX = PersistentDataKey.of(COMPONENT, "root_chain_index", PersistentDataType.DOUBLE);
    /**
     * The direction and the previous position each take three DOUBLE axis keys.
     */
    public static final PersistentDataKey<Double> ROOT_CHAIN_DIR_X = PersistentDataKey.of(COMPONENT, "root_chain_dir_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_CHAIN_DIR_Y = PersistentDataKey.of(COMPONENT, "root_chain_dir_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_CHAIN_DIR_Z = PersistentDataKey.of(COMPONENT, "root_chain_dir_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_CHAIN_PREV_X = PersistentDataKey.of(COMPONENT, "root_chain_prev_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_CHAIN_PREV_Y = PersistentDataKey.of(COMPONENT, "root_chain_prev_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> ROOT_CHAIN_PREV_Z = PersistentDataKey.of(COMPONENT, "root_chain_prev_z", PersistentDataType.DOUBLE);
    /**
     * The owner tick is stored as an INT.
     */
    public static final PersistentDataKey<Integer> ROOT_CHAIN_OWNER_TICK = PersistentDataKey.of(COMPONENT, "root_chain_owner_tick", PersistentDataType.INT);
    /**
     * ROOT_NORMAL_LANE holds a single INT. ROOT_NORMAL_LANES below is a different key of COMPOUND
     * type, the only compound key in this class.
     */
    public static final PersistentDataKey<Integer> ROOT_NORMAL_LANE = PersistentDataKey.of(COMPONENT, "root_normal_lane", PersistentDataType.INT);
    /**
     * ROOT_ANCHOR_UUID is a different key from ROOT_CHAIN_ANCHOR_UUID above, so the two values are
     * stored apart.
     */
    public static final PersistentDataKey<String> ROOT_ANCHOR_UUID = PersistentDataKey.of(COMPONENT, "root_anchor_uuid", PersistentDataType.STRING);
    public static final PersistentDataKey<CompoundTag> ROOT_NORMAL_LANES = PersistentDataKey.of(COMPONENT, "root_normal_lanes", PersistentDataType.COMPOUND);
    /**
     * The active chain id is a STRING separate from ROOT_CHAIN_ID.
     */
    public static final PersistentDataKey<String> ROOT_ACTIVE_CHAIN_ID = PersistentDataKey.of(COMPONENT, "root_active_chain_id", PersistentDataType.STRING);
    /**
     * The wooden ball target is a DOUBLE triple, and its tick counter is an INT.
     */
    public static final PersistentDataKey<Double> WOODEN_BALL_TARGET_X = PersistentDataKey.of(COMPONENT, "wooden_ball_target_x", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> WOODEN_BALL_TARGET_Y = PersistentDataKey.of(COMPONENT, "wooden_ball_target_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Double> WOODEN_BALL_TARGET_Z = PersistentDataKey.of(COMPONENT, "wooden_ball_target_z", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Integer> WOODEN_BALL_TICK = PersistentDataKey.of(COMPONENT, "wooden_ball_tick", PersistentDataType.INT);
    /**
     * The wood attack block destroy protection is a single boolean flag with no other key paired
     * to it.
     */
    public static final PersistentDataKey<Boolean> WOOD_ATTACK_BLOCK_DESTROY_PROTECTION = PersistentDataKey.of(COMPONENT, "wood_attack_block_destroy_protection", PersistentDataType.BOOLEAN);
    /**
     * HanamiEquipmentService.tickHanamiEyeDefenseRefresh sets this to true on each server pass.
     * While it reads false, that method treats the eye-defense state as unrecorded and resets
     * armor.
     */
    public static final PersistentDataKey<Boolean> EYE_DEFENSE_KNOWN = PersistentDataKey.of(COMPONENT, "eye_defense_known", PersistentDataType.BOOLEAN);
    /**
     * This holds the eye-defense result from the previous pass. tickHanamiEyeDefenseRefresh
     * compares it with the current result and overwrites it on every pass.
     */
    public static final PersistentDataKey<Boolean> EYE_DEFENSE_ACTIVE = PersistentDataKey.of(COMPONENT, "eye_defense_active", PersistentDataType.BOOLEAN);

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private HanamiEntityData() {
    }
}
