/*
 * Checks that pressing a technique-slot key on the client sends the slot to the server and opens
 * that registered slot's selection context there. WovenMessage writes the slot after the base
 * message's fields and reads it back in the same order. The installed driver sends this message,
 * so the key press reaches the server handler. The handler brackets JJC's handler with
 * preparePress and clearPressedSlot and records what the server saw in PRESSED. The client's level
 * and player are swapped only for the key press and restored in a finally block, together with the
 * default input adapter.
 */
package com.miravio.jja.integration.jjc.playerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miravio.jja.integration.jjc.KeyUseMainSkillMessageAccess;
import com.miravio.jja.integration.jjc.adapter.procedure.KeyUseMainSkillMessageAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.KeyUseMainSkillOnKeyPressedProcedureAdapter;
import com.miravio.jja.integration.jjc.forge.client.JjcSkillInputAdapter;
import com.miravio.jja.jujutsu.ct.input.client.JjaTechniqueKeyMappings;
import com.miravio.jja.jujutsu.ct.jjc.input.client.JjcSkillInputPort;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;

/**
 * A technique-slot key on a client start: the press reaches the server with its slot and opens that
 * registered slot's context there. The stand-in message is not woven here, so the message below is
 * JJC's message as KeyUseMainSkillMessageMixin makes it: the slot accessor, the slot after the
 * native fields, and the server's press between preparePress and clearPressedSlot.
 */
class SkillSlotKeyTest {
    private static final JjaHostExample HOST = JjaHostExample.start(true);
    /** What the server saw while handling each press: the pressed slot, then the select JJC's press handling gets. */
    private static final List<Integer> PRESSED = new ArrayList<>();

    private static final class WovenMessage extends KeyUseMainSkillMessage implements KeyUseMainSkillMessageAccess {
        private int slot;

        WovenMessage(int type, int pressedms) {
            super(type, pressedms);
        }

        WovenMessage(FriendlyByteBuf buffer) {
            super(buffer);
            // Read after super has consumed the base fields, matching the write order in encode;
            // swapping either side would misalign the buffer.
            slot = buffer.readInt();
        }

        @Override
        public int jja$getPressedSlot() {
            return slot;
        }

        @Override
        public void jja$setPressedSlot(int value) {
            slot = value;
        }

        static void encode(WovenMessage message, FriendlyByteBuf buffer) {
            KeyUseMainSkillMessage.buffer(message, buffer);
            buffer.writeInt(message.slot);
        }

        static void handle(WovenMessage message, Supplier<NetworkEvent.Context> context) {
            Player sender = context.get().getSender();
            // Opened before JJC's handler so that handler sees the pressed slot; the finally block
            // clears it even when the handler throws.
            KeyUseMainSkillMessageAdapter.preparePress(sender, message.slot);
            try {
                KeyUseMainSkillMessage.handler(message, context);
                // Read inside the try, before clearPressedSlot, so it reports 3 here while the
                // same query after the press returns 0.
                PRESSED.add(RegisteredTechniqueStateRepository.pressedSlot(sender));
                // What JJC's press handling asks JJA: the pressed slot's technique.
                PRESSED.add((int) KeyUseMainSkillOnKeyPressedProcedureAdapter.resolveSelectOverride(
                        sender.m_9236_(), sender, 6, 1).select());
            } finally {
                KeyUseMainSkillMessageAdapter.clearPressedSlot(sender);
            }
        }
    }

    @Test
    void aSlotKeyPressReachesTheServerWithItsSlotAndOpensThatRegisteredSlot() {
        // Registered before any key press so sendToServer can encode WovenMessage; the encode,
        // decode and handle methods must agree on field order.
        JujutsucraftMod.PACKET_HANDLER.registerMessage(90, WovenMessage.class, WovenMessage::encode, WovenMessage::new,
                WovenMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // JjcSkillInputAdapter.sendPress with the woven message.
        JjcSkillInputPort.install(new JjcSkillInputPort.Driver() {
            @Override
            public void sendPress(int slot) {
                WovenMessage message = new WovenMessage(0, 0);
                message.jja$setPressedSlot(slot);
                JujutsucraftMod.PACKET_HANDLER.sendToServer(message);
            }

            @Override
            public void performLocalPress(Player player) {
            }

            @Override
            public void release(Player player, int durationMillis) {
            }
        });
        // The current level and player are kept so the finally block can put them back.
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        minecraft.f_91073_ = new ClientLevel(Level.f_46428_);
        // The profile reuses the host player's UUID, tying the client player to the server player
        // whose state is set up below.
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, new GameProfile(HOST.player.m_20148_(), "Dev"));
        JjcPlayerState state = JjcPlayerStates.find(HOST.player);
        state.PlayerCurseTechnique = 6;
        state.PlayerSelectCurseTechnique = 1;
        state.commit();
        // Slot 3 holds technique 6 mapped to 5; that 5 is the select expected in PRESSED.
        RegisteredTechniqueStateRepository.setRegisteredTechnique(HOST.player, 3, 6, 5);
        RegisteredTechniqueStateRepository.setRegisteredTechniqueName(HOST.player, 3, 6, "jujutsu.technique.divine_dogs");
        try {
            // A press followed by a release, the pair a real key makes; the release must not
            // change what PRESSED holds.
            JjaTechniqueKeyMappings.KEY_TECHNIQUE_SLOT_03.m_7249_(true);
            JjaTechniqueKeyMappings.KEY_TECHNIQUE_SLOT_03.m_7249_(false);
        } finally {
            JjcSkillInputPort.install(new JjcSkillInputAdapter());
            minecraft.f_91073_ = level;
            minecraft.f_91074_ = player;
        }

        // Exactly one press was handled so far, giving the pressed slot 3 followed by its select
        // 5.
        assertEquals(List.of(3, 5), PRESSED, "slot 3 pressed on the server, its technique 5 selected");
        assertEquals(0, RegisteredTechniqueStateRepository.pressedSlot(HOST.player));
        RegisteredTechniqueStateRepository.TechniqueSelectionContext context = RegisteredTechniqueStateRepository.selectionContext(HOST.player);
        assertNotNull(context, "the slot's context stays open for the release");
        assertEquals(3, context.slot());
        assertEquals(5, context.selectedTechnique());

        // A press without a slot (JJC's own key) closes the context.
        WovenMessage plain = new WovenMessage(0, 0);
        // The slot keeps its default 0, so preparePress gets 0 and the open context is closed.
        JujutsucraftMod.PACKET_HANDLER.sendToServer(plain);
        assertNull(RegisteredTechniqueStateRepository.selectionContext(HOST.player));
    }
}
