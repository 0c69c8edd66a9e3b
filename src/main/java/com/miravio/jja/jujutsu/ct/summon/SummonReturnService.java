/*
 * Returns managed summons to their owner. A summon qualifies only when SummonLifecycleService
 * treats it as managed and JjcEntityRelations resolves a direct owner. Returning it hands target
 * and owner to releaseViaCrouchRightClick.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class SummonReturnService {
	private SummonReturnService() {
	}

	public static boolean isReturnableManagedSummon(@Nullable Entity target) {
		return SummonLifecycleService.isManagedSummon(target) && resolveReleaseOwner(target) != null;
	}

	/**
	 * Defaults the reason to CURSED_SPEECH.
	 */
	public static boolean returnManagedSummon(@Nullable Entity target) {
		return returnManagedSummon(target, SummonReleaseReason.CURSED_SPEECH);
	}

	public static boolean returnManagedSummon(@Nullable Entity target, @Nullable SummonReleaseReason reason) {
		if (!SummonLifecycleService.isManagedSummon(target)) {
			return false;
		}

		Entity owner = resolveReleaseOwner(target);
		// Without a direct owner nothing is released and false is returned.
		if (owner == null) {
			return false;
		}

		SummonLifecycleService.releaseViaCrouchRightClick(target, owner);
		return true;
	}

	@Nullable
	private static Entity resolveReleaseOwner(@Nullable Entity target) {
		return target == null ? null : JjcEntityRelations.directOwner(target.m_9236_(), target);
	}
}
