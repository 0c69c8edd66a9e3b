/*
 * Drives the jja set and jja get commands through one shared host, reading replies as text for Dev
 * and checking stored state directly where a reply rounds or hides it. run executes a line as Dev
 * and checks its result code, runAsGuest executes through a permission-0 source built for Guest,
 * and lastToGuest reads Guest's newest chat message. Because Dev and Guest persist across tests,
 * several tests first set a known starting value before adjusting it.
 */
package com.miravio.jja.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.config.common.JjaCommonConfig;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** `jja set` and `jja get` run as Dev types them; a second player, Guest, joins as a non-operator. */
class AdminCommandsTest {
    private static JjaHostExample host;
    private static ServerPlayer guest;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        // Guest's UUID is derived from the name bytes, so it is the same on every run.
        guest = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes("Guest".getBytes()), "Guest"));
        host.server.m_129783_().m_7967_(guest);
        host.server.m_6846_().add(guest);
        // The login event is posted after Guest is added to the level and the player list, so
        // login listeners run for it as they would for a joining player.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(guest));
    }

    /** Runs the line as Dev, checks the command's result, and returns what Dev was told. */
    private static String run(String line, int result) {
        List<String> replies = host.run(line);
        // The first reply is the console echo of the line with its result code; a mismatch fails
        // here before any message is compared.
        assertEquals("[console] /" + line + " -> " + result, replies.get(0));
        // Drops the echo and strips Dev's name prefix, joining the rest with newlines so a
        // multi-line reply compares as one string.
        return String.join("\n", replies.subList(1, replies.size())).replace("[Dev] ", "");
    }

    /** Runs the line as Guest with no operator rights; returns the command's result. */
    private static int runAsGuest(String line) {
        // Permission level 0 is what makes these calls exercise the non-operator path.
        CommandSourceStack source = new CommandSourceStack(guest, guest.m_20182_(), guest.m_284548_(), 0, host.server);
        // The dispatch result is returned as is: 0 for a refused or failed command, 1 for success,
        // as the assertions below expect.
        return host.server.m_129892_().m_230957_(source, line);
    }

    private static String lastToGuest() {
        List<Component> messages = guest.clientMessages();
        // Throws if Guest has received no message yet, so a command must run first.
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void setWritesEachValueThatGetReadsBack() {
        // Each row holds the set arguments, the get arguments and the one reply both must produce,
        // and its first entry labels a failure; fame 12.5 prints as 13 because the reply rounds.
        String[][] cases = {
                {"fame 12.5", "fame", "PlayerFame: 13"},
                {"bf_randed 4", "bf_randed", "BlackFlashCount: 4"},
                {"curtain_radius 7", "curtain_radius", "CurtainRadius: 7"},
                {"ct_used 50", "ct_used", "PlayerTechniqueUsedNumber: 50"},
                {"de_used 3", "de_used", "DomainExpansionCount: 3"},
                {"physical_used 9", "physical_used", "PlayerPhysicalUsedNumber: 9"},
                {"rct_used 2", "rct_used", "RctHealingAmount: 2"},
                {"remaining_revives 2", "remaining_revives", "RemainingRevives: 2"},
                {"sd_used 8", "sd_used", "SimpleDomainActiveTicks: 8"},
                {"fbe_used 6", "fbe_used", "FallingBlossomEmotionActiveTicks: 6"},
                {"six_eyes true", "six_eyes", "FlagSixEyes: true"},
                {"twinned_body true", "twinned_body", "TwinnedBody: true"},
                {"ce_color purple", "ce_color", "CursedEnergyColor: purple"},
                {"talent ce_pool 250", "talent ce_pool", "Talent.CursedEnergyPool: 250"},
                {"talent rct_output true", "talent rct_output", "Talent.RctOutput: true"},
                {"talent prodigy true", "talent prodigy", "Talent.Prodigy: true"},
                {"soul injury 1.5", "soul injury", "Soul injury=1.5"},
        };
        for (String[] each : cases) {
            // Set and get must give the same line, so the reply after a write reports the stored
            // value rather than echoing the input.
            assertEquals(each[2], run("jja set " + each[0], 1), each[0]);
            assertEquals(each[2], run("jja get " + each[1], 1), each[1]);
        }
        // Reading the soul with no part lists deformation and injury together on one line.
        assertEquals("Soul: deformation=0.0, injury=1.5", run("jja get soul", 1));

        // The state itself: fame is stored unrounded, Six Eyes comes with its effect, twinned body is marked.
        ServerPlayer dev = host.player;
        assertEquals(12.5, JjcPlayerStates.getOrDefault(dev).PlayerFame);
        assertTrue(dev.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES)));
        assertTrue(TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(dev));
        // The pool is read back through the talent service, showing the command writes where the
        // service reads.
        assertEquals(250, JjaTalentService.getCEPool(dev));

        // Turning Six Eyes off removes the effect as well, so the flag and the effect move
        // together in both directions.
        assertEquals("FlagSixEyes: false", run("jja set six_eyes false", 1));
        assertFalse(dev.m_21023_(JjcEffects.get(JjcEffect.SIX_EYES)));
        assertEquals("FlagSixEyes: false", run("jja get six_eyes", 1));
    }

    @Test
    void adjustmentsStartFromTheStoredValueAndStopAtEachBound() {
        // A known start of 5 gives 5 + 3 = 8, and then 8 − 20 clamps to 0.
        run("jja set de_used 5", 1);
        assertEquals("DomainExpansionCount: 8", run("jja set de_used += 3", 1));
        assertEquals("DomainExpansionCount: 0", run("jja set de_used -= 20", 1), "floored at the minimum 0");
        run("jja set curtain_radius 4", 1);
        // Curtain radius clamps at 1, not 0: 4 − 10 = −6 becomes 1.
        assertEquals("CurtainRadius: 1", run("jja set curtain_radius -= 10", 1), "floored at the minimum 1");
        run("jja set fame 2.5", 1);
        // 2.5 + 1.25 = 3.75, shown rounded as 4 and checked unrounded on the next line; 3.75 − 4
        // then clamps to 0.
        assertEquals("PlayerFame: 4", run("jja set fame += 1.25", 1));
        assertEquals(3.75, JjcPlayerStates.getOrDefault(host.player).PlayerFame);
        assertEquals("PlayerFame: 0", run("jja set fame -= 4", 1));
        run("jja set talent ce_pool 300", 1);
        // The pool has both bounds: 300 + 500 = 800 is cut to 400, and 400 − 500 stops at 100, the
        // same minimum the parser enforces elsewhere.
        assertEquals("Talent.CursedEnergyPool: 400", run("jja set talent ce_pool += 500", 1));
        assertEquals("Talent.CursedEnergyPool: 100", run("jja set talent ce_pool -= 500", 1));
        run("jja set soul deformation 1", 1);
        // Soul deformation prints unrounded: 1 + 0.25 = 1.25, and 1.25 − 3 clamps to 0.0.
        assertEquals("Soul deformation=1.25", run("jja set soul deformation += 0.25", 1));
        assertEquals("Soul deformation=0.0", run("jja set soul deformation -= 3", 1));
    }

    @Test
    void bodyHealthIsSetPerPartAndReadBackOnlyWhileBodyHealthIsOn() {
        // With body health off, the command returns 0 and sends no message, so the joined reply is
        // empty.
        assertEquals("", run("jja set body_health all 10", 0), "off by default: nothing to write");
        assertEquals("BodyHealth: none", run("jja get body_health", 1));

        // The config value is fetched by its full dotted path and flipped in place; the finally
        // block turns it back off so later tests see body health off.
        ForgeConfigSpec.BooleanValue enabled =
                (ForgeConfigSpec.BooleanValue) JjaCommonConfig.spec().getValues().get("JJA.body_health.enabled");
        enabled.set(true);
        try {
            // Every active part (twinned body's extra arms too, when marked), each kept within its maximum.
            String all = run("jja set body_health all 10", 1);
            // Each part is capped at its maximum: 10 fits under the torso's 12 but becomes 8 on
            // the 8-point parts. Only the prefix and suffix are checked because the parts between
            // them depend on whether Dev is marked as twinned body.
            assertTrue(all.startsWith("head: 8/8, torso: 10/12, right_arm: 8/8, left_arm: 8/8, "), all);
            assertTrue(all.endsWith("right_leg: 8/8, left_leg: 8/8"), all);
            assertEquals(all, run("jja get body_health", 1));
            // Subtracting from one part starts from its capped 8, giving 4.
            assertEquals("head: 4/8", run("jja set body_health head -= 4", 1));
            assertEquals("head: 4/8", run("jja get body_health head", 1));
        } finally {
            enabled.set(false);
        }
    }

    @Test
    void attackTargetTogglesAPlayerOnAndOffDevsList() {
        assertEquals("AttackTargets: none", run("jja get attack_target", 1));
        // Naming the same player twice toggles: the first call adds Guest and the second removes
        // it.
        assertEquals("AttackTargets: Guest", run("jja set attack_target Guest", 1));
        assertEquals("AttackTargets: Guest", run("jja get attack_target", 1));
        assertEquals("AttackTargets: none", run("jja set attack_target Guest", 1));
        assertEquals("AttackTargets: none", run("jja get attack_target", 1));
    }

    @Test
    void anExplicitPlayerIsTheOneChangedAndMistakesAreRefusedWithTheirMessage() {
        run("jja set bf_randed 2", 1);
        // A trailing player name sends both set and get to that player, while Dev's own count
        // stays at the 2 set just before.
        assertEquals("BlackFlashCount: 9", run("jja set bf_randed 9 Guest", 1));
        assertEquals("BlackFlashCount: 9", run("jja get bf_randed Guest", 1));
        assertEquals("BlackFlashCount: 2", run("jja get bf_randed", 1));

        // A value below the node's minimum never reaches the setter.
        run("jja set curtain_radius 3", 1);
        // The minimum is enforced while parsing, so the reply is Brigadier's error text with the
        // cursor position, the command returns 0 and the setter is never reached.
        assertEquals("Integer must not be less than 1, found 0 at position 23: ...in_radius <--[HERE]",
                run("jja set curtain_radius 0", 0));
        assertEquals("Integer must not be less than 100, found 50 at position 23: ...t ce_pool <--[HERE]",
                run("jja set talent ce_pool 50", 0));
        // Only the prefix is pinned for the negative fame, leaving the rest of the parser message
        // unchecked.
        assertTrue(run("jja set fame -1", 0).startsWith("Double must not be less than 0.0, found -1.0"));
        assertEquals("CurtainRadius: 3", run("jja get curtain_radius", 1));

        // A target that is no player.
        assertEquals("No player was found", run("jja set bf_randed 5 Nobody", 0));
        assertEquals("No player was found", run("jja get bf_randed Nobody", 0));
        assertEquals("BlackFlashCount: 2", run("jja get bf_randed", 1));

        // The server console is no player: without a target there is nobody to read or write.
        CommandSourceStack console = new CommandSourceStack(null, host.player.m_20182_(), host.server.m_129783_(), 4, host.server);
        assertEquals(0, host.server.m_129892_().m_230957_(console, "jja set bf_randed 7"));
        assertEquals(0, host.server.m_129892_().m_230957_(console, "jja get bf_randed"));
        // This fails from the console even with a player named, because the list being edited
        // belongs to the caller.
        assertEquals(0, host.server.m_129892_().m_230957_(console, "jja set attack_target Dev"));
        // Naming Dev gives the console a player to write, so the command succeeds and the new
        // value shows up for Dev.
        assertEquals(1, host.server.m_129892_().m_230957_(console, "jja set bf_randed 7 Dev"));
        assertEquals("BlackFlashCount: 7", run("jja get bf_randed", 1));
    }

    @Test
    void withoutOperatorRightsOnlyOnesOwnRemainingRevivesCanBeRead() {
        run("jja set remaining_revives 3 Guest", 1);
        // Guest can read its own count without operator rights, and the reply goes to Guest's chat
        // rather than the console log.
        assertEquals(1, runAsGuest("jja get remaining_revives"));
        assertEquals("RemainingRevives: 3", lastToGuest());

        // Each of these refusals returns 0: reading another player, reading another field,
        // writing, and both debug commands.
        assertEquals(0, runAsGuest("jja get remaining_revives Dev"));
        assertEquals(0, runAsGuest("jja get fame"));
        assertEquals(0, runAsGuest("jja set remaining_revives 9"));
        assertEquals(0, runAsGuest("jja debug cooldown_time_zero true"));
        assertEquals(0, runAsGuest("jja debug default_gamerule"));
        // Guest's refused write left its value at 3.
        assertEquals("RemainingRevives: 3", run("jja get remaining_revives Guest", 1));
    }
}
