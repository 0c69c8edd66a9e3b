/*
 * Holds the ids and name key of Itadori's Suppress Sukuna technique and decides when it may be
 * picked. Only living entities carrying the Sukuna effect qualify. This is the same test as
 * EffectiveSukunaService.hasRawSukunaEffect, so selection ignores whether Sukuna is currently
 * released.
 */
package com.miravio.jja.jujutsu.ct.character.itadori;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ItadoriTechniqueSelectionService {
    public static final int CURSE_TECHNIQUE_ID = 21;
    public static final int SUPPRESS_SUKUNA_SELECT = 7;
    /**
     * Compared against the entity's current skill id in ItadoriSuppressSukunaService.tryHandle.
     */
    public static final int SUPPRESS_SUKUNA_SKILL = 2107;
    public static final String SUPPRESS_SUKUNA_NAME_KEY = "jujutsu.technique.jja_itadori_suppress_sukuna";

    private ItadoriTechniqueSelectionService() {
    }

    public static boolean canSelectSuppressSukuna(@Nullable Entity entity) {
        return entity instanceof LivingEntity livingEntity
                && livingEntity.m_21023_(JjcEffects.get(JjcEffect.SUKUNA_EFFECT));
    }
}
