/*
 * Holds a player UUID and name, turning null values into empty strings.
 */
package com.miravio.jja.jujutsu.ct.summon;

public record SummonControlAllyPlayerEntry(String playerUuid, String playerName) {
	public SummonControlAllyPlayerEntry {
		playerUuid = playerUuid == null ? "" : playerUuid;
		playerName = playerName == null ? "" : playerName;
	}
}
