/*
 * Holds the Itadori technique id 21, the suppress-Sukuna select slot 7 and skill id 2107, and that
 * skill's name key. It also offers the suppress-Sukuna option only while the Sukuna effect is on
 * the entity.
 */
package com.miravio.jja.feature.jja.technique.family.itadori;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ItadoriTechniqueSelectionService {
	public static final int CURSE_TECHNIQUE_ID = 21;
	public static final int SUPPRESS_SUKUNA_SELECT = 7;
	public static final int SUPPRESS_SUKUNA_SKILL = 2107;
	public static final String SUPPRESS_SUKUNA_NAME_KEY = "jujutsu.technique.jja_itadori_suppress_sukuna";

	private ItadoriTechniqueSelectionService() {
	}

	/**
	 * This checks the raw effect rather than EffectiveSukunaService, so the option stays
	 * selectable while Sukuna is held down.
	 */
	public static boolean canSelectSuppressSukuna(@Nullable Entity entity) {
		// 仅在身上有宿傩 Effect 时开放压制入口。
		return entity instanceof LivingEntity livingEntity
				&& livingEntity.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
	}
}
