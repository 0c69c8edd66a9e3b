/*
 * Holds the two boolean persistent-data keys, grouped under one component name, that store the
 * Line Segment toggle and a flag set when it fires and cleared when a technique starts.
 */
package com.miravio.jja.jujutsu.ct.character.nanami;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

final class NanamiEntityData
{
	public static final String COMPONENT = "nanami";
	public static final PersistentDataKey<Boolean> LINE_SEGMENT =
		PersistentDataKey.of(COMPONENT, "line_segment", PersistentDataType.BOOLEAN);
	public static final PersistentDataKey<Boolean> LINE_SEGMENT_USED =
		PersistentDataKey.of(COMPONENT, "line_segment_used", PersistentDataType.BOOLEAN);

	private NanamiEntityData()
	{
	}
}
