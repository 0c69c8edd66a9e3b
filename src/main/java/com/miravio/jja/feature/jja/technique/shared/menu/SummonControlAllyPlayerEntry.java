/*
 * Player row whose null uuid or name becomes an empty string on construction.
 */
package com.miravio.jja.feature.jja.technique.shared.menu;

public record SummonControlAllyPlayerEntry(String playerUuid, String playerName) {
    public SummonControlAllyPlayerEntry {
        playerUuid = playerUuid == null ? "" : playerUuid;
        playerName = playerName == null ? "" : playerName;
    }
}
