// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public Iterable<Entity> m_104735_() {
        return entityList();
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        // Built afresh from the entities on each call, where the game returns the player list it
        // keeps.
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }
}
