/*
 * Handles button 4 of the second technique-select message through the Kenjaku selection service.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.kenjaku.KenjakuTechniqueSelectionService;

import java.util.HashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;

public final class SelectTechnique2ButtonMessageHook {
	private SelectTechnique2ButtonMessageHook() {
	}

	public static boolean handleKenjakuButton(Player entity, int buttonId, int x, int y, int z,
			HashMap<String, String> textState) {
		// A null player or any other button returns false, which leaves the message unhandled.
		if (entity == null || buttonId != 4) {
			return false;
		}
		// Selection runs only when m_7232_ accepts the section coordinates of x and z. Button 4
		// still returns true even when it does not.
		if (entity.m_9236_().m_7232_(SectionPos.m_123171_(x), SectionPos.m_123171_(z))) {
			KenjakuTechniqueSelectionService.select(entity.m_9236_(), x, y, z, entity);
		}
		return true;
	}
}
