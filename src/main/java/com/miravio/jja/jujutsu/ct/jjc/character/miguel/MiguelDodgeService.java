/*
 * Triggers Miguel's dodge backstep for an entity whose current skill id is 3019, but only while it
 * is a living entity that is alive and under the prayer song effect; the coordinates are not read.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.miguel;

import com.miravio.jja.jujutsu.ct.jjc.JjcCharacterLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class MiguelDodgeService {

	private MiguelDodgeService() {
	}

	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (JjcTechniqueState.currentSkillId(entity) != 3019) {
			return false;
		}

		if (entity instanceof LivingEntity livingEntity) {
			if (livingEntity.m_6084_() && livingEntity.m_21023_(JjcEffects.get(JjcEffect.PRAYER_SONG))) {
				JjcCharacterLogic.miguelDodgeBackstep(world, entity);
			}
			// False is returned even after the backstep runs, so the result never tells a caller
			// whether a dodge happened.
			return false;
		}

		return false;
	}
}
