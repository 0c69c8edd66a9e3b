/*
 * Typed persistent-data keys under the "uro" component. They hold the end of a defender's counter
 * window and, for a marked attacker, the betrayal end time plus the betrayal value to restore when
 * it expires.
 */
package com.miravio.jja.jujutsu.ct.character.uro;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class UroEntityData {
	public static final String COMPONENT = "uro";

	public static final PersistentDataKey<Boolean> BETRAYAL_RESTORE = PersistentDataKey.of(
			COMPONENT,
			"betrayal_restore",
			PersistentDataType.BOOLEAN
	);

	public static final PersistentDataKey<Long> BETRAYAL_UNTIL = PersistentDataKey.of(
			COMPONENT,
			"betrayal_until",
			PersistentDataType.LONG
	);

	public static final PersistentDataKey<Long> COUNTER_WINDOW_UNTIL = PersistentDataKey.of(
			COMPONENT,
			"counter_window_until",
			PersistentDataType.LONG
	);

	private UroEntityData() {
	}
}
