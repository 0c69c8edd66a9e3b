package com.miravio.jja.admin.command.gamerule;

import com.miravio.jja.admin.config.AdminSettings;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Applies the default game-rule preset once, when a new Overworld picks its initial spawn position,
 * if the debug.default_gamerule config is on.
 */
public final class JjaDefaultGameruleInitializationEvents {
    private JjaDefaultGameruleInitializationEvents() {
    }

    @SubscribeEvent
    public static void onCreateSpawnPosition(LevelEvent.CreateSpawnPosition event) {
        if (event.getLevel() instanceof ServerLevel level
                && level.m_46472_() == Level.f_46428_
                && AdminSettings.defaultGamerule()) {
            JjaDefaultGameruleCommand.applyPreset(level.m_7654_(), level.m_46469_());
        }
    }
}
