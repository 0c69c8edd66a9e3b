package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIGravestoneProcedureHook {
	private AIGravestoneProcedureHook() {
	}

	/** Treats the gravestone as owned if upstream finds an owner or it has a domain visual owner. */
	public static boolean hasOwner(
			LevelAccessor level,
			Entity gravestone,
			Operation<Boolean> original
	) {
		// Short-circuits, so the domain visual owner is checked only when upstream reports no
		// owner.
		return original.call(level, gravestone)
				|| JjaDomainApi.hasDomainVisualOwner(level, gravestone);
	}

	/** Falls back to the domain visual owner when upstream resolves no owner. */
	public static Entity resolveOwner(
			LevelAccessor level,
			String data,
			Entity gravestone,
			Operation<Entity> original
	) {
		// Upstream receives only level and data. The gravestone itself is used just for the
		// fallback lookup.
		Entity owner = original.call(level, data);
		return owner == null ? JjaDomainApi.resolveDomainVisualOwner(level, gravestone, data) : owner;
	}
}
