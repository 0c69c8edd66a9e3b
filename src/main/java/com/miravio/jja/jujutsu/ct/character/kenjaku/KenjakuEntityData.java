/*
 * Declares the typed persistent-data keys, all under the kenjaku component, that the Kenjaku
 * services read and write.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import java.util.UUID;

final class KenjakuEntityData {
	public static final String COMPONENT = "kenjaku";
	/**
	 * Each trait has an applied flag, set while a body's trait overlays the player. It also has a
	 * native value holding the player's own trait, restored when the overlay ends.
	 */
	public static final PersistentDataKey<Boolean> APPLIED_SIX_EYES = PersistentDataKey.of(
			COMPONENT,
			"applied_six_eyes",
			PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> APPLIED_TWINNED_BODY = PersistentDataKey.of(
			COMPONENT,
			"applied_twinned_body",
			PersistentDataType.BOOLEAN);
	/**
	 * Technique number taken from a domain-select skill value. A value of 0 or below is read as no
	 * running domain.
	 */
	public static final PersistentDataKey<Integer> DOMAIN_ACTIVE_TECHNIQUE = PersistentDataKey.of(
			COMPONENT,
			"domain_active_technique",
			PersistentDataType.INT);
	public static final PersistentDataKey<Boolean> NATIVE_SIX_EYES = PersistentDataKey.of(
			COMPONENT,
			"native_six_eyes",
			PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> NATIVE_TWINNED_BODY = PersistentDataKey.of(
			COMPONENT,
			"native_twinned_body",
			PersistentDataType.BOOLEAN);
	/**
	 * Takeover-ready state: a game time stored as a long, a right-click flag and an owner UUID,
	 * plus a separate UUID for a release-lock target.
	 */
	public static final PersistentDataKey<Long> TAKEOVER_READY_CREATED_GAME_TIME = PersistentDataKey.of(
			COMPONENT,
			"takeover_ready_created_game_time",
			PersistentDataType.LONG);
	public static final PersistentDataKey<Boolean> TAKEOVER_READY_FROM_RIGHT_CLICK = PersistentDataKey.of(
			COMPONENT,
			"takeover_ready_from_right_click",
			PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<UUID> TAKEOVER_READY_OWNER = PersistentDataKey.of(
			COMPONENT,
			"takeover_ready_owner",
			PersistentDataType.UUID);
	public static final PersistentDataKey<UUID> TAKEOVER_USE_RELEASE_LOCK_TARGET = PersistentDataKey.of(
			COMPONENT,
			"takeover_use_release_lock_target",
			PersistentDataType.UUID);

	private KenjakuEntityData() {
	}
}
