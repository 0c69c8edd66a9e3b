/*
 * Plugs Kenjaku into TechniqueOwnership by passing each ownership query and deck switch on to
 * KenjakuVirtualDeckService.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.TechniqueOwnership;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KenjakuTechniqueOwnershipOperations implements TechniqueOwnership.Operations {
	@Override
	public boolean hasTechnique(@Nullable Entity entity, int techniqueId) {
		return KenjakuVirtualDeckService.hasOwnedTechnique(entity, techniqueId);
	}

	@Override
	public int activeTechniqueId(@Nullable Entity entity, int jjcTechniqueId) {
		// A null entity returns the given JJC technique id unchanged.
		return entity == null ? jjcTechniqueId : KenjakuVirtualDeckService.resolveActiveTechniqueId(entity, jjcTechniqueId);
	}

	@Override
	public boolean switchVirtualDeck(LevelAccessor level, double x, double y, double z, Entity entity) {
		return KenjakuVirtualDeckService.handleSwitch(level, x, y, z, entity);
	}
}
