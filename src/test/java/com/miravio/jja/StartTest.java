/*
 * Starts a host whose run directory points at a temporary folder and checks in one pass that
 * startup registered listeners on both event buses, wrote the common and client config files, left
 * the hardmode game rule off, and answers a tick command.
 */
package com.miravio.jja;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.equipment.curios.CuriosArmorOverrideEvents;
import com.miravio.jja.equipment.item.JjaItems;
import com.miravio.jja.feature.jja.domain.de.JjaHardmodeGameRules;
import com.miravio.jja.player.mobility.fly.FlySpaceControlEvents;

import host.JjaHostExample;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    @SuppressWarnings("unchecked")
    void serverStartPutsTheRegistrarsOnBothBusesWritesTheConfigsAndAnswersTicks(@TempDir Path runDir) throws IOException {
        // Set before start, so the host writes its config files under the temp folder, which the
        // file checks below then read.
        System.setProperty("jja.runDir", runDir.toString());
        JjaHostExample host = JjaHostExample.start(false);

        assertTrue(host.modBus.listenerOwners().contains(JjaItems.class));
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(CuriosArmorOverrideEvents.class));
        assertTrue(MinecraftForge.EVENT_BUS.listenerOwners().contains(FlySpaceControlEvents.class));
        // Matches an exact slice of the written TOML, so a change to the section name, the comment
        // text, the default value or the line breaks fails this check.
        assertTrue(Files.readString(runDir.resolve("config/jja-common.toml")).contains("[JJA.RCT]\n# Enable reverse cursed technique output.\noutput = true"));
        assertTrue(Files.exists(runDir.resolve("config/jja-client.toml")));
        // An other-version subscriber, registered by the host's scan: its game rule is on the server, off.
        assertTrue(host.modBus.listenerOwners().contains(JjaHardmodeGameRules.class));
        assertFalse(host.server.m_129900_().m_46207_((GameRules.Key<GameRules.BooleanValue>) GameRules.findKey("jjaHardmode")));
        assertTrue(host.run("tick 5").get(0).contains("server tick 5"));
    }
}
