/*
 * Drives the jja debug command through a started host and checks that each value it prints is the
 * value the game systems then read. All tests share one server, started once in start(), so world
 * settings and game rules carry over from one test to the next. run() checks the console echo and
 * returns only the reply text. turnPresetOff() clears the preset rules first, so a later check
 * that they are on can only pass if the command or the spawn event switched them on.
 */
package com.miravio.jja.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.admin.debug.JjaDebugWorldSettingsService;
import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.jujutsu.body.BodyDebugOverrides;
import com.miravio.jja.jujutsu.ct.CursedTechniqueDebugOverrides;

import host.JjaHostExample;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** `jja debug <setting>` and the default game-rule preset (command and new world), run as Dev types them. */
class DebugCommandsTest {
    /**
     * The two boolean rules the default_gamerule preset switches on. Both turnPresetOff() and the
     * assertions use this list.
     */
    private static final List<GameRules.Key<GameRules.BooleanValue>> PRESET =
            List.of(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME, JujutsucraftModGameRules.JUJUTSUPVP);

    /**
     * Static, so every test in the class works on the same host and server.
     */
    private static JjaHostExample host;
    private static MinecraftServer server;

    /**
     * Runs once, before any test.
     */
    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        server = host.server;
    }

    /**
     * The first reply must be the console echo ending in "-> 1", or the test fails. The remaining
     * lines are joined with newlines and the "[Dev] " prefix is dropped, so "[Dev]
     * CooldownTimeZero: true" comes back as "CooldownTimeZero: true". If only the echo comes back,
     * the result is an empty string.
     */
    private static String run(String line) {
        List<String> replies = host.run(line);
        assertEquals("[console] /" + line + " -> 1", replies.get(0));
        return String.join("\n", replies.subList(1, replies.size())).replace("[Dev] ", "");
    }

    /**
     * Reads the current boolean value of the given rule from the server's game rules.
     */
    private static boolean rule(GameRules.Key<GameRules.BooleanValue> key) {
        return server.m_129900_().m_46207_(key);
    }

    /**
     * Sets every preset rule to false, so a following check sees only what the code under test
     * turned on.
     */
    private static void turnPresetOff() {
        PRESET.forEach(key -> server.m_129900_().m_46170_(key).m_46246_(false, server));
    }

    @Test
    void debugChangesTheWorldSettingItNamesAndKeepsItOverASave() {
        // With no value the command only prints the setting. While it is off, a 40-tick cooldown
        // resolves to 40 unchanged.
        assertEquals("CooldownTimeZero: false", run("jja debug cooldown_time_zero"));
        assertEquals(40, CursedTechniqueDebugOverrides.resolveCooldownDuration(server, 40));

        // Passing true prints the new value. From then on, resolveCooldownDuration(server, 40)
        // yields 0.
        assertEquals("CooldownTimeZero: true", run("jja debug cooldown_time_zero true"));
        assertTrue(JjaDebugWorldSettingsService.isCooldownTimeZeroEnabled(server));
        assertEquals(0, CursedTechniqueDebugOverrides.resolveCooldownDuration(server, 40), "techniques read it");
        assertFalse(JjaDebugWorldSettingsService.areBodyPartDropsEnabled(server), "the other setting stays");

        // Each setting is switched on its own. This turns on part drops while CooldownTimeZero
        // stays on.
        assertEquals("BodyPartDrops: true", run("jja debug body_part_drops true"));
        assertTrue(BodyDebugOverrides.arePartDropsEnabled(server), "body health reads it");

        // The settings are the world's: they come back after the world data is saved and read again.
        server.m_129783_().m_8895_().reloadFromSaved();
        // After the saved data is read back, both queries still print true.
        assertEquals("BodyPartDrops: true", run("jja debug body_part_drops"));
        assertEquals("CooldownTimeZero: true", run("jja debug cooldown_time_zero"));

        // Turning CooldownTimeZero off brings back the 40-tick cooldown and leaves part drops on
        // until they are switched off too. The test ends with both settings off.
        assertEquals("CooldownTimeZero: false", run("jja debug cooldown_time_zero false"));
        assertEquals(40, CursedTechniqueDebugOverrides.resolveCooldownDuration(server, 40));
        assertTrue(JjaDebugWorldSettingsService.areBodyPartDropsEnabled(server));
        assertEquals("BodyPartDrops: false", run("jja debug body_part_drops false"));
        assertFalse(BodyDebugOverrides.arePartDropsEnabled(server));
    }

    @Test
    void defaultGameruleCommandTurnsThePresetRulesOn() {
        turnPresetOff();
        // The command turns on both rules and prints one line per rule, in PRESET order.
        assertEquals("jujutsuGainFame: true\njujutsuPVP: true", run("jja debug default_gamerule"));
        assertTrue(rule(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME));
        assertTrue(rule(JujutsucraftModGameRules.JUJUTSUPVP));
    }

    @Test
    void aNewOverworldGetsThePresetOnlyWhenTheConfigSaysSo() {
        // The start made the overworld's spawn with debug.default_gamerule off (its default).
        ForgeConfigSpec.BooleanValue config =
                (ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().get("debug.default_gamerule");
        // The config entry starts false, so posting the overworld's spawn event must leave the
        // rules off.
        assertFalse(config.get());
        turnPresetOff();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(server.m_129783_()));
        assertFalse(rule(JujutsucraftModGameRules.JUJUTSUPVP));

        // The finally block puts the entry back to false, whatever the assertions do.
        config.set(true);
        try {
            // A level keyed as the nether. Its spawn event must not apply the preset even with the
            // config on.
            ServerLevel nether = new ServerLevel(server,
                    ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether")));
            MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(nether));
            assertFalse(rule(JujutsucraftModGameRules.JUJUTSUPVP), "only the overworld");

            // The overworld's spawn event, with the config on, turns on both preset rules.
            MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(server.m_129783_()));
            assertTrue(rule(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME));
            assertTrue(rule(JujutsucraftModGameRules.JUJUTSUPVP));
        } finally {
            config.set(false);
        }
    }
}
