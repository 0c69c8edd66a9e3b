/*
 * Immutable row describing a retained technique: its id, its source's name and entity type id, and
 * whether it is retained.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import java.util.Objects;

import net.minecraft.network.chat.Component;

public record TechniqueSettingKenjakuRetainedEntry(
		int curseTechniqueId,
		Component sourceName,
		String sourceEntityTypeId,
		boolean retained
) {
	/**
	 * Null `sourceName` becomes `Component.m_237119_()` and a null type id becomes "", so neither
	 * accessor returns null.
	 */
	public TechniqueSettingKenjakuRetainedEntry {
		sourceName = Objects.requireNonNullElse(sourceName, Component.m_237119_());
		sourceEntityTypeId = Objects.requireNonNullElse(sourceEntityTypeId, "");
	}
}
