/*
 * Client driver that sends JJC main-skill key messages. A press is sent as action 0 with the
 * pressed slot attached, and the local press is a separate call, performLocalPress. A release
 * sends action 1 with the press duration and always runs locally as well.
 */
package com.miravio.jja.integration.jjc.forge.client;

import com.miravio.jja.integration.forge.network.client.ClientPacketConnection;
import com.miravio.jja.integration.jjc.KeyUseMainSkillMessageAccess;
import com.miravio.jja.jujutsu.ct.jjc.input.client.JjcSkillInputPort;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.minecraft.world.entity.player.Player;

/** Sends JJC main-skill key presses and releases, carrying the pressed slot through the JJA accessor. */
public final class JjcSkillInputAdapter implements JjcSkillInputPort.Driver {
    @Override
    public void sendPress(int pressedSlot) {
        KeyUseMainSkillMessage message = new KeyUseMainSkillMessage(0, 0);
        // Throws rather than sending a press that has no slot information.
        if (!(message instanceof KeyUseMainSkillMessageAccess access)) {
            throw new IllegalStateException("JJC key message is missing the JJA pressed-slot accessor");
        }
        access.jja$setPressedSlot(pressedSlot);
        // When not connected, nothing is sent and no error is raised.
        if (ClientPacketConnection.isConnected()) {
            JujutsucraftMod.PACKET_HANDLER.sendToServer(message);
        }
    }

    @Override
    public void performLocalPress(Player player) {
        KeyUseMainSkillMessage.pressAction(player, 0, 0);
    }

    @Override
    public void release(Player player, int pressedTime) {
        KeyUseMainSkillMessage message = new KeyUseMainSkillMessage(1, pressedTime);
        if (ClientPacketConnection.isConnected()) {
            JujutsucraftMod.PACKET_HANDLER.sendToServer(message);
        }
        KeyUseMainSkillMessage.pressAction(player, 1, pressedTime);
    }
}
