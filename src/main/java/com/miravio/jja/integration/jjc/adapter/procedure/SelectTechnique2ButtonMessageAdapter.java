/*
 * Runs Kenjaku technique selection only for button ID 4, and only when m_7232_ passes for x and z
 * converted by SectionPos.m_123171_.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuTechniqueSelectionService;

import java.util.HashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;

public final class SelectTechnique2ButtonMessageAdapter {
    private SelectTechnique2ButtonMessageAdapter() {
    }

    public static void handleKenjakuButtonAfterJjc(Player entity, int buttonID, int x, int y, int z,
            HashMap<String, String> guistate) {
        if (entity == null || !isKenjakuButton(buttonID) || !entity.m_9236_().m_7232_(SectionPos.m_123171_(x), SectionPos.m_123171_(z))) {
            return;
        }
        KenjakuTechniqueSelectionService.select(entity.m_9236_(), x, y, z, entity);
    }

    /**
     * Package-private so the ID test can be reused inside this package; 4 is the only matching
     * value.
     */
    static boolean isKenjakuButton(int buttonID) {
        return buttonID == 4;
    }

}
