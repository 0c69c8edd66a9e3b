/*
 * Builds the button through Minecraft's builder with fixed offsets from the screen center. Its
 * handler sends the action to the server only when connected, but always runs it locally.
 */
package com.miravio.jja.integration.jjc.forge.client;

import com.miravio.jja.integration.forge.network.client.ClientPacketConnection;

import java.util.HashMap;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.SelectTechnique2ButtonMessage;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Builds the Kenjaku button for the JJC technique selection screen; pressing it sends button
 * action 4 to the server and also runs it locally.
 */
public final class SelectTechniqueScreenAdapter {
    private SelectTechniqueScreenAdapter() {
    }

    public static Button createKenjakuButton(
            int centerX,
            int centerY,
            int x,
            int y,
            int z,
            Player player,
            HashMap<String, String> guistate) {
        // Placed at center plus (335, 178) with a size of 77 by 20. The same action id 4,
        // coordinates and guistate map are passed to both the packet and the local handler.
        return Button.m_253074_(Component.m_237115_("gui.jujutsucraft.select_technique_2.button_kenjaku"), button -> {
            if (ClientPacketConnection.isConnected()) {
                JujutsucraftMod.PACKET_HANDLER.sendToServer(new SelectTechnique2ButtonMessage(4, x, y, z, guistate));
            }
            SelectTechnique2ButtonMessage.handleButtonAction(player, 4, x, y, z, guistate);
        }).m_252987_(centerX + 335, centerY + 178, 77, 20).m_253136_();
    }
}
