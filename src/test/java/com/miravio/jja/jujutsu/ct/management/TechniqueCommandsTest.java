/*
 * Runs "/jja ct" commands as the host player and checks two things: the console line, whose number
 * after "->" is the command's result, and the player's newest chat reply. All tests share one host
 * and one JjcPlayerState. The first two tests write the state fields they rely on and call
 * commit() before running commands. A result of 0 comes with "unchanged", with a refused argument,
 * and with replies that change nothing.
 */
package com.miravio.jja.jujutsu.ct.management;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaReserveService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import host.JjaHostExample;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** "/jja ct ..." typed by the player. */
class TechniqueCommandsTest {
    private static JjaHostExample host;
    private static JjcPlayerState state;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        // Looked up once. Tests write its public fields and then call commit() so the command sees
        // them.
        state = JjcPlayerStates.find(host.player);
    }

    /**
     * Takes the newest chat message sent to the player and casts its contents. It throws if no
     * message has been sent or if the newest one is not translatable.
     */
    private static TranslatableContents lastReply() {
        List<Component> messages = host.player.clientMessages();
        return (TranslatableContents) messages.get(messages.size() - 1).m_214077_();
    }

    private static boolean hidden(String name) {
        // Looks only at technique 6, the technique the visibility test switches to.
        return TechniqueManagementStateRepository.hiddenTechniqueName(host.player, 6, name);
    }

    @Test
    void visibilityHidesAllWhenAnyIsShownAndShowsThemAgainWhenAllAreHidden() {
        // No active technique: nothing to change.
        state.PlayerCurseTechnique = 0;
        // With technique 0 the command replies "unchanged" and returns 0.
        state.commit();
        assertEquals(List.of("[console] /jja ct visibility nue -> 0", "[Dev] message.jja.ct.visibility.unchanged"),
                host.run("jja ct visibility nue"));

        state.PlayerCurseTechnique = 6;
        state.commit();
        // One name hidden gives a result of 1.
        assertEquals("[console] /jja ct visibility nue -> 1", host.run("jja ct visibility nue").get(0));
        assertTrue(hidden("nue"));
        // One of the two is still visible, so both end hidden.
        assertEquals("[console] /jja ct visibility nue, toad -> 2", host.run("jja ct visibility nue, toad").get(0));
        assertEquals("message.jja.ct.visibility.hidden", lastReply().m_237508_());
        // The typed name list comes back as a single argument, exactly as it was written.
        assertArrayEquals(new Object[] {"nue, toad"}, lastReply().m_237523_());
        assertTrue(hidden("nue") && hidden("toad"));
        // Both names are hidden now, so the same pair, in another order and without a comma, shows
        // both again.
        host.run("jja ct visibility toad nue");
        assertEquals("message.jja.ct.visibility.shown", lastReply().m_237508_());
        assertFalse(hidden("nue") || hidden("toad"));
    }

    @Test
    void okkotsuStoresClampedReserveAndShowsItWithItsMaximum() {
        // Technique 5, with a level and a power, is needed for a maximum to be derived.
        state.PlayerCurseTechnique = 5;
        state.PlayerLevel = 10;
        state.PlayerCursePowerFormer = 100;
        state.commit();
        double max = OkkotsuRikaReserveService.resolveStoredCEMax(host.player);
        // A positive maximum is needed for the clamping checks below to mean anything.
        assertTrue(max > 0);

        assertEquals("[console] /jja ct okkotsu 12.4 -> 1", host.run("jja ct okkotsu 12.4").get(0));
        // The exact 12.4 is stored, not a rounded value.
        assertEquals(12.4, OkkotsuRikaReserveService.resolveStoredCE(host.player), 1e-9);
        // The reply shows the stored 12.4 as "12" and the maximum with no decimals, both formatted
        // in the root locale.
        assertArrayEquals(new Object[] {"12", String.format(java.util.Locale.ROOT, "%.0f", max)}, lastReply().m_237523_());

        // More than the maximum is stored as the maximum, and the reply says so.
        host.run("jja ct okkotsu " + (max + 1000));
        // A value 1000 above the maximum is clamped to the maximum.
        assertEquals(max, OkkotsuRikaReserveService.resolveStoredCE(host.player), 1e-9);
        // With no amount, the command only reports what is stored.
        host.run("jja ct okkotsu");
        assertEquals("message.jja.ct.okkotsu.stored", lastReply().m_237508_());
        // The stored value equals the maximum, so both reply arguments match.
        assertEquals(lastReply().m_237523_()[1], lastReply().m_237523_()[0]);

        // The parser refuses a negative amount before the command runs.
        assertEquals("[console] /jja ct okkotsu -5 -> 0", host.run("jja ct okkotsu -5").get(0));
        // The refused value leaves the stored maximum in place.
        assertEquals(max, OkkotsuRikaReserveService.resolveStoredCE(host.player), 1e-9);
    }

    @Test
    void itadoriWithNoTodoAroundAnswersDotsAndUnknownShikigamiDoNothing() {
        assertEquals(List.of("[console] /jja ct itadori -> 0", "[Dev] ..."), host.run("jja ct itadori"));
        // An unknown shikigami gives 0 and sends no reply at all.
        assertEquals(List.of("[console] /jja ct megumi divine dogs -> 0"), host.run("jja ct megumi divine dogs"));
    }
}
