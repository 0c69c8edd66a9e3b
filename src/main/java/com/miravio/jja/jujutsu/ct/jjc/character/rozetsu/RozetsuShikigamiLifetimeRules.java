package com.miravio.jja.jujutsu.ct.jjc.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSummonControl;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Rozetsu's shikigami and their lifetime in JJC's shikigami AI. A shikigami carrying a snatched
 * technique is kept by the vessel lifecycle, so the generated limit does not end it.
 */
public final class RozetsuShikigamiLifetimeRules {
	private RozetsuShikigamiLifetimeRules() {
	}

	public static boolean isRozetsuShikigami(@Nullable Entity entity) {
		return entity != null
			&& (JjcEntityTypes.is(entity, JjcEntityType.ROZETSU_SHIKIGAMI)
				|| JjcEntityTypes.is(entity, JjcEntityType.ROZETSU_SHIKIGAMI_VESSEL)
				|| JjcEntityTypes.is(entity, JjcEntityType.ROZETSU_SHIKIGAMI_VESSEL_2));
	}

	public static int resolveLifetimeLimit(@Nullable Entity source, int generatedLimit) {
		return isRozetsuShikigami(source) && RozetsuSummonControl.hasSnatchedTechnique(source)
			? Integer.MAX_VALUE
			: generatedLimit;
	}
}
