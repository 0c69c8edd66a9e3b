package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Remembers, per technique adaptation key, the technique name the source had selected when it was
 * observed, so the adaptation can later be shown under that name.
 */
final class MahoragaTechniqueObservation {
    private MahoragaTechniqueObservation() {
    }

    /**
     * Only technique keys get a name, and only from a source with player state whose selected name
     * is set. An existing name is replaced by a newer one.
     */
    static void recordName(CompoundTag adaptationTag, String key, @Nullable Entity source) {
        if (adaptationTag == null || key == null || !MahoragaAdaptationState.isTechniqueKey(key)) {
            return;
        }
        JjcPlayerState state = JjcPlayerStates.find(source);
        String name = state == null || state.PlayerSelectCurseTechniqueName == null ? "" : state.PlayerSelectCurseTechniqueName;
        if (name.isEmpty() || "-----".equals(name)) {
            return;
        }
        CompoundTag names = adaptationTag.m_128469_(MahoragaAdaptationState.TECHNIQUE_NAMES_KEY);
        names.m_128359_(key, name);
        adaptationTag.m_128365_(MahoragaAdaptationState.TECHNIQUE_NAMES_KEY, names);
    }

    static String storedName(@Nullable Entity mahoraga, String key) {
        if (mahoraga == null || key == null || key.isEmpty()) {
            return "";
        }
        CompoundTag tag = MahoragaWheelEquipment.view(mahoraga).m_41783_();
        return tag == null ? "" : tag.m_128469_(MahoragaAdaptationState.TECHNIQUE_NAMES_KEY).m_128461_(key);
    }
}
