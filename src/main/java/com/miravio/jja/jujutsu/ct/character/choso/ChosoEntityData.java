/*
 * Defines the typed persistent-data keys that the Choso code reads and writes on entities, all
 * under the one "choso" component. The convergence flags steer ChosoConvergenceCasting. When the
 * start flag is set, the had-ball flag chooses between moving an existing Blood Ball, which then
 * sets the movement-only flag, and marking a newly created front ball after the start effects run.
 * The Slicing Exorcism entries hold a direction, a separate launch direction and flight-state
 * flags.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class ChosoEntityData {
	public static final String COMPONENT = "choso";
	public static final PersistentDataKey<Boolean> BLOOD_BALL_FRONT = PersistentDataKey.of(COMPONENT, "blood_ball_front", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> BLOOD_BALL_MOVING_TO_FRONT = PersistentDataKey.of(COMPONENT, "blood_ball_moving_to_front", PersistentDataType.BOOLEAN);
	/**
	 * When this is true and the start flag is set, onCounterAdvanced moves the existing ball and
	 * switches to movement-only mode. When it is false and the start flag is set, runEffect and
	 * captureExistingFrontCandidates record the ids of owned balls within 32 blocks, so the newly
	 * created front can be found afterwards.
	 */
	public static final PersistentDataKey<Boolean> CONVERGENCE_MODIFIER_HAD_BALL = PersistentDataKey.of(COMPONENT, "convergence_modifier_had_ball", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> CONVERGENCE_MODIFIER_START = PersistentDataKey.of(COMPONENT, "convergence_modifier_start", PersistentDataType.BOOLEAN);
	/**
	 * While this is true, shouldRunStartEffects returns false, runEffect returns without running
	 * its effect, and captureExistingFrontCandidates reports an inactive observation.
	 */
	public static final PersistentDataKey<Boolean> CONVERGENCE_MOVEMENT_ONLY = PersistentDataKey.of(COMPONENT, "convergence_movement_only", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> PIERCING_BLOOD_USED_BLOOD_BALL = PersistentDataKey.of(COMPONENT, "piercing_blood_used_blood_ball", PersistentDataType.BOOLEAN);
	// Slicing Exorcism: stored direction vectors and flight state.
	public static final PersistentDataKey<Double> SLICING_EXORCISM_DIR_X = PersistentDataKey.of(COMPONENT, "slicing_exorcism_dir_x", PersistentDataType.DOUBLE);
	public static final PersistentDataKey<Double> SLICING_EXORCISM_DIR_Y = PersistentDataKey.of(COMPONENT, "slicing_exorcism_dir_y", PersistentDataType.DOUBLE);
	public static final PersistentDataKey<Double> SLICING_EXORCISM_DIR_Z = PersistentDataKey.of(COMPONENT, "slicing_exorcism_dir_z", PersistentDataType.DOUBLE);
	public static final PersistentDataKey<Boolean> SLICING_EXORCISM_INITIALIZED = PersistentDataKey.of(COMPONENT, "slicing_exorcism_initialized", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Double> SLICING_EXORCISM_LAUNCH_DIR_X = PersistentDataKey.of(COMPONENT, "slicing_exorcism_launch_dir_x", PersistentDataType.DOUBLE);
	public static final PersistentDataKey<Double> SLICING_EXORCISM_LAUNCH_DIR_Y = PersistentDataKey.of(COMPONENT, "slicing_exorcism_launch_dir_y", PersistentDataType.DOUBLE);
	public static final PersistentDataKey<Double> SLICING_EXORCISM_LAUNCH_DIR_Z = PersistentDataKey.of(COMPONENT, "slicing_exorcism_launch_dir_z", PersistentDataType.DOUBLE);
	public static final PersistentDataKey<Boolean> SLICING_EXORCISM_STEERING_LOCKED = PersistentDataKey.of(COMPONENT, "slicing_exorcism_steering_locked", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> SLICING_EXORCISM_STOPPED = PersistentDataKey.of(COMPONENT, "slicing_exorcism_stopped", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> SUPERNOVA_FRONT_SEQUENCE = PersistentDataKey.of(COMPONENT, "supernova_front_sequence", PersistentDataType.BOOLEAN);

	private ChosoEntityData() {
	}
}
