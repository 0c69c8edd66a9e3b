/*
 * Declares typed persistent-data keys under the "tsukumo" component. The star rage lifecycle
 * service uses them on an entity to store the retained flag, the amplifier, and the times of a
 * manual disable and of a removal-recording suppression.
 */
package com.miravio.jja.jujutsu.ct.character.tsukumo;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class TsukumoEntityData {
	public static final String COMPONENT = "tsukumo";

	public static final PersistentDataKey<Integer> STAR_RAGE_AMPLIFIER = PersistentDataKey.of(
			COMPONENT,
			"star_rage_amplifier",
			PersistentDataType.INT
	);

	/**
	 * Holds an m_46467_() time value that is compared for equality with the current one, so its
	 * effect lasts only within that same tick.
	 */
	public static final PersistentDataKey<Long> STAR_RAGE_MANUAL_DISABLE_TICK = PersistentDataKey.of(
			COMPONENT,
			"star_rage_manual_disable_tick",
			PersistentDataType.LONG
	);

	public static final PersistentDataKey<Boolean> STAR_RAGE_RETAINED = PersistentDataKey.of(
			COMPONENT,
			"star_rage_retained",
			PersistentDataType.BOOLEAN
	);

	public static final PersistentDataKey<Long> STAR_RAGE_SUPPRESS_REMOVAL_RECORD_TICK = PersistentDataKey.of(
			COMPONENT,
			"star_rage_suppress_removal_record_tick",
			PersistentDataType.LONG
	);

	private TsukumoEntityData() {
	}
}
