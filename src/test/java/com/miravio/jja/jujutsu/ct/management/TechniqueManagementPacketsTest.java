/*
 * Sends technique management requests through JjaNetwork.CHANNEL as the client would, then reads
 * the channel's log of sent packets to find the state reply each request caused. Requests carry
 * the open menu's container id and a sequence number, and a reply echoes that sequence along with
 * the menu's current page. A request with the wrong container id gets no reply. So does a setting
 * request sent while the menu is still on the registration page. The last test builds bytes by
 * hand to check decoding when a count claims more entries than the data holds.
 */
package com.miravio.jja.jujutsu.ct.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaNetwork;
import com.miravio.jja.jujutsu.ct.character.naoya.NaoyaFrameGenerationSettings;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;
import com.miravio.jja.jujutsu.ct.summon.SummonControlStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import host.JjaHostExample;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The technique management packets, sent as the client sends them, through the mod's channel. */
class TechniqueManagementPacketsTest {
    /**
     * Started once in start(). Every test opens a fresh menu on this same player.
     */
    private static JjaHostExample host;
    private static JjcPlayerState state;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        state = JjcPlayerStates.find(host.player);
    }

    /**
     * Sets the player's technique, selected skill and selected name, then commits them so the
     * server-side handlers read them.
     */
    private static void technique(int ct, int select, String name) {
        state.PlayerCurseTechnique = ct;
        state.PlayerSelectCurseTechnique = select;
        state.PlayerSelectCurseTechniqueName = name;
        state.commit();
    }

    private static TechniqueManagementMenu openMenu() {
        // The open request makes the server open the menu on the player. The next line both checks
        // its type and casts it.
        JjaNetwork.CHANNEL.sendToServer(new JjaTechniqueManagementOpenMessage());
        return assertInstanceOf(TechniqueManagementMenu.class, host.player.f_36096_);
    }

    /** Sends a request and returns the one state reply it caused, checking it went back to Dev only. */
    private static JjaTechniqueManagementStateMessage send(Object request) {
        // The log is cleared so it holds only this request and what it caused.
        JjaNetwork.CHANNEL.clearSentPackets();
        JjaNetwork.CHANNEL.sendToServer(request);
        List<SimpleChannel.SentPacket> sent = JjaNetwork.CHANNEL.getSentPackets();
        // The request is logged once its handler is done, so after the reply it caused.
        SimpleChannel.SentPacket received = sent.get(sent.size() - 1);
        // These three checks confirm the handler for this request ran without failure and with the
        // host player as sender.
        assertSame(request, received.message());
        assertNull(received.failure());
        assertSame(host.player, received.sender());
        List<SimpleChannel.SentPacket> replies = sent.stream()
                .filter(packet -> packet.message() instanceof JjaTechniqueManagementStateMessage).toList();
        // Null means the server refused the request without answering.
        if (replies.isEmpty()) {
            return null;
        }
        // A request must cause at most one state reply.
        assertEquals(1, replies.size());
        SimpleChannel.SentPacket reply = replies.get(0);
        // The reply goes on index 15, toward the client, and is addressed through
        // PacketDistributor.PLAYER to the sender alone.
        assertEquals(15, reply.index());
        assertEquals(NetworkDirection.PLAY_TO_CLIENT, reply.direction());
        assertSame(PacketDistributor.PLAYER, reply.target().getDistributor());
        assertSame(host.player, reply.target().getArgument());
        return (JjaTechniqueManagementStateMessage) reply.received();
    }

    @Test
    void openingThenAssigningASlotStoresItAndAnswersTheSenderWithTheRegistrationPage() {
        // Technique 6 with skill 5 selected, so divine dogs counts as registrable.
        technique(6, 5, "jujutsu.technique.divine_dogs");
        TechniqueManagementMenu menu = openMenu();
        assertEquals(TechniqueManagementPage.REGISTRATION, menu.currentPage());

        // Registers skill 5 in slot 3 under technique 6. Sequence 7 is echoed in the reply.
        JjaTechniqueManagementStateMessage reply = send(new JjaTechniqueSlotAssignMessage(menu.f_38840_, 7,
                JjaTechniqueSlotAssignMessage.Operation.ASSIGN, 0, 3, 5, "jujutsu.technique.divine_dogs"));
        assertEquals(5, RegisteredTechniqueStateRepository.registeredTechnique(host.player, 3, 6));
        assertEquals("jujutsu.technique.divine_dogs", RegisteredTechniqueStateRepository.registeredTechniqueName(host.player, 3, 6));
        assertEquals(TechniqueManagementPage.REGISTRATION, reply.page());
        assertEquals(7, reply.sequence());

        // A name the player cannot register changes nothing but still answers; a stale container gets no answer.
        assertEquals(TechniqueManagementPage.REGISTRATION, send(new JjaTechniqueSlotAssignMessage(menu.f_38840_, 8,
                JjaTechniqueSlotAssignMessage.Operation.ASSIGN, 0, 4, 9, "jujutsu.technique.nothing")).page());
        // The refused name leaves slot 4 empty, although the reply still comes.
        assertFalse(RegisteredTechniqueStateRepository.hasRegisteredTechnique(host.player, 4, 6));
        // The container id is off by one, so the clear is ignored without an answer.
        assertNull(send(new JjaTechniqueSlotAssignMessage(menu.f_38840_ + 1, 9,
                JjaTechniqueSlotAssignMessage.Operation.CLEAR, 0, 3, 0, "")));
        // Slot 3 keeps its registration, showing the stale clear changed nothing.
        assertTrue(RegisteredTechniqueStateRepository.hasRegisteredTechnique(host.player, 3, 6));
    }

    @Test
    void aSettingTransactionOnTheSettingPageTogglesNaoyasFastFrameGeneration() {
        // Technique 19 is the one this fast frame toggle is sent for.
        technique(19, 1, "");
        TechniqueManagementMenu menu = openMenu();
        var request = new JjaTechniqueSettingTransactionMessage(menu.f_38840_, 3,
                JjaTechniqueSettingTransactionMessage.Operation.TOGGLE_FAST_FRAME, 0, 0, 19, "", "", false);
        // Still on the registration page: refused without an answer.
        assertNull(send(request));
        // The refused toggle left the setting off.
        assertFalse(NaoyaFrameGenerationSettings.isEnabled(host.player));

        // The menu is moved to the setting page by that page's id, and then the same request
        // object is sent again.
        menu.m_6366_(host.player, TechniqueManagementPage.SETTING.id());
        JjaTechniqueManagementStateMessage reply = send(request);
        // On the right page the same request turns the setting on and answers with sequence 3.
        assertTrue(NaoyaFrameGenerationSettings.isEnabled(host.player));
        assertEquals(TechniqueManagementPage.SETTING, reply.page());
        assertEquals(3, reply.sequence());
    }

    @Test
    void aSummonControlTransactionOnTheControlPageMovesTheSummonsMode() {
        // Technique 9, with the menu then moved to the control page before the request.
        technique(9, 1, "");
        TechniqueManagementMenu menu = openMenu();
        menu.m_6366_(host.player, TechniqueManagementPage.CONTROL.id());
        // Moves summon "6" to FOLLOW mode with sequence 5.
        JjaTechniqueManagementStateMessage reply = send(new JjaSummonControlTransactionMessage(menu.f_38840_, 5,
                JjaSummonControlTransactionMessage.Operation.MOVE_MODE, "6", SummonControlMode.FOLLOW.id(), "", List.of()));
        assertEquals(SummonControlMode.FOLLOW, SummonControlStateRepository.mode(host.player, 9, "6"));
        assertEquals(TechniqueManagementPage.CONTROL, reply.page());
        assertEquals(5, reply.sequence());
    }

    /** The entity count is the client's word: a list is sized by the bytes that follow, not by the count. */
    @Test
    void aSummonControlTransactionClaimingMoreEntitiesThanItCarriesFailsToDecodeAsATruncatedPacket() {
        // An empty ASSIGN_RANGE message is encoded so its bytes can be copied and altered.
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        JjaSummonControlTransactionMessage.encode(new JjaSummonControlTransactionMessage(0, 1,
                JjaSummonControlTransactionMessage.Operation.ASSIGN_RANGE, "", 0, "", List.of()), buffer);
        byte[] bytes = buffer.toByteArray();
        // The encoding minus its last byte, followed by Integer.MAX_VALUE and one string. The
        // count then claims far more entries than the bytes carry.
        FriendlyByteBuf forged = new FriendlyByteBuf(Arrays.copyOf(bytes, bytes.length - 1));
        forged.m_130130_(Integer.MAX_VALUE);
        forged.m_130070_("only-one");
        // Decoding the forged buffer throws before any message is built.
        assertThrows(IndexOutOfBoundsException.class, () -> new JjaSummonControlTransactionMessage(forged));
    }
}
