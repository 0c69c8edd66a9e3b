/*
 * Decides whether a technique behavior's crouch branch applies by delegating to
 * TechniqueManagementService, either for a given behavior or for one picked from candidates.
 * Picking compares each candidate's curse technique id with the entity's active one. All methods
 * are static and keep no state.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftCompat;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueManagementService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class TechniqueBehaviorRoutingHook {
	private TechniqueBehaviorRoutingHook() {
	}

	public static boolean resolveLegacyCrouchCheck(@Nullable Entity entity, TechniqueBehaviorId behaviorId, boolean original) {
		return TechniqueManagementService.resolveEffectiveCrouch(entity, behaviorId, original);
	}

	/**
	 * Returns original unchanged when candidates is null or empty, since resolveCurrentBehavior
	 * then yields null.
	 */
	public static boolean resolveLegacyCrouchCheck(@Nullable Entity entity, boolean original, TechniqueBehaviorId... candidates) {
		TechniqueBehaviorId behaviorId = resolveCurrentBehavior(entity, candidates);
		if (behaviorId == null) {
			return original;
		}
		return TechniqueManagementService.resolveEffectiveCrouch(entity, behaviorId, original);
	}

	public static boolean shouldUseLegacyCrouchBranch(@Nullable Entity entity, TechniqueBehaviorId behaviorId) {
		return TechniqueManagementService.resolveEffectiveCrouch(entity, behaviorId);
	}

	@Nullable
	public static TechniqueBehaviorId resolveCurrentBehavior(@Nullable Entity entity, TechniqueBehaviorId... candidates) {
		if (candidates == null || candidates.length == 0) {
			return null;
		}

		int currentCtId = JjaJujutsucraftCompat.jjaGetActiveCurseTechniqueId(entity);
		// First match wins and null entries are skipped; e.g. candidates with ids 3 and 5 and
		// active id 5 give the second, while active id 7 falls back to the first.
		for (TechniqueBehaviorId candidate : candidates) {
			if (candidate != null && candidate.curseTechniqueId() == currentCtId) {
				return candidate;
			}
		}
		// No candidate matches the active technique; fall back to the first one
		return candidates[0];
	}
}
