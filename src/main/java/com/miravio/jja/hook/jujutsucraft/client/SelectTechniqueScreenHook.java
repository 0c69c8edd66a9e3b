/*
 * Builds the Kenjaku button: pressing it sends SelectTechnique2ButtonMessage to the server and
 * also runs handleButtonAction locally with the same values.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import java.util.HashMap;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.SelectTechnique2ButtonMessage;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Builds the Kenjaku button of the select technique screen.
 */
public final class SelectTechniqueScreenHook {
	private SelectTechniqueScreenHook() {
	}

	public static Button createKenjakuButton(
			int leftPos,
			int topPos,
			int x,
			int y,
			int z,
			Player entity,
			HashMap<String, String> guistate) {
		return Button.m_253074_(
				Component.m_237115_("gui.jujutsucraft.select_technique_2.button_kenjaku"),
				button -> {
					// Both the packet and the local call use button id 4 with the same coordinates
					// and guistate, so they must stay in step.
					JujutsucraftMod.PACKET_HANDLER.sendToServer(
							new SelectTechnique2ButtonMessage(4, x, y, z, guistate));
					SelectTechnique2ButtonMessage.handleButtonAction(entity, 4, x, y, z, guistate);
				}
		).m_252987_(leftPos + 335, topPos + 178, 77, 20).m_253136_();
	}
}
