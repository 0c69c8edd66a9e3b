/*
 * Row data for an ally summon and the player assigned to it; the compact constructor turns every
 * null field into an empty string, so the accessors never return null.
 */
package com.miravio.jja.feature.jja.technique.shared.menu;

public record SummonControlAllyEntry(
        String entityUuid,
        String displayName,
        String assignedPlayerUuid,
        String assignedPlayerName
) {
    public SummonControlAllyEntry {
        entityUuid = entityUuid == null ? "" : entityUuid;
        displayName = displayName == null ? "" : displayName;
        assignedPlayerUuid = assignedPlayerUuid == null ? "" : assignedPlayerUuid;
        assignedPlayerName = assignedPlayerName == null ? "" : assignedPlayerName;
    }
}
