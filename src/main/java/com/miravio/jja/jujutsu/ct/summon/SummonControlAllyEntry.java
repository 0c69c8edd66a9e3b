/*
 * Row data for a summoned ally and the player assigned to it. The constructor turns nulls into
 * empty strings or an empty component.
 */
package com.miravio.jja.jujutsu.ct.summon;

import net.minecraft.network.chat.Component;

public record SummonControlAllyEntry(String entityUuid,
		Component displayName,
		String assignedPlayerUuid,
		String assignedPlayerName) {
	public SummonControlAllyEntry {
		entityUuid = entityUuid == null ? "" : entityUuid;
		displayName = displayName == null ? Component.m_237119_() : displayName;
		assignedPlayerUuid = assignedPlayerUuid == null ? "" : assignedPlayerUuid;
		assignedPlayerName = assignedPlayerName == null ? "" : assignedPlayerName;
	}
}
