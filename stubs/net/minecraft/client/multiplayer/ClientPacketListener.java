// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

    public void putPlayerInfo(UUID id, PlayerInfo info) {
        playerInfoMap.put(id, info);
    }
}
