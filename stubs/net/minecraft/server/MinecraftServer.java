// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Keeps its levels (an overworld from the start), a player list, the game rules and the tick count. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer() {
        addLevel(new ServerLevel(this, Level.f_46428_));
    }

    /** Adds a level, replacing any with the same dimension key, and returns it. */
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
        return level;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public Commands m_129892_() {
        return commands;
    }

    public int m_129921_() {
        return tickCount;
    }

    /** One server tick: the count and every level's game time move on by one. */
    public void runTick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.advanceTime();
        }
    }

    /** Runs the task at once: everything here happens on the one server thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean m_18695_() {
        return true;
    }
}
