/*
 * Decides whether a viewer may see the copied Dismantle technique. A server player is answered
 * from Rika's copied-technique inventory by looking up DISMANTLE_SKILL_ID. Any other non-null
 * entity falls back to the persisted COPIED_DISMANTLE_VISIBLE flag, and only when
 * viewer.m_9236_().m_5776_() is true.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Resolves visibility of Dismantle exposed by a copied-from-Rika acquisition.
 */
public final class OkkotsuDismantleVisibilityService {
	public static final int DISMANTLE_SKILL_ID = 105;

	private OkkotsuDismantleVisibilityService() {
	}

	public static boolean canSeeCopiedDismantle(Entity viewer) {
		if (viewer instanceof ServerPlayer serverPlayer) {
			return hasCopiedDismantle(serverPlayer);
		}

		return viewer != null
				&& viewer.m_9236_().m_5776_()
				&& EntityPersistentData.get(viewer, OkkotsuEntityData.COPIED_DISMANTLE_VISIBLE);
	}

	/**
	 * Gives false for a null player, so callers need no null check of their own.
	 */
	public static boolean hasCopiedDismantle(ServerPlayer player) {
		return player != null && OkkotsuRikaInventoryService.findCopiedTechnique(player, DISMANTLE_SKILL_ID) != null;
	}
}
