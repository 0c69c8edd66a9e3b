/*
 * Answers whether a viewer may see the copied Dismantle technique (skill 105). A ServerPlayer is
 * checked live against its copied-technique inventory. Any other non-null entity counts only when
 * its level's m_5776_ is true, and then the answer comes from a boolean in its persistent data.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class OkkotsuDismantleVisibilityService {
	public static final int DISMANTLE_SKILL_ID = 105;
	public static final String KEY_CLIENT_COPIED_DISMANTLE_VISIBLE = "jjaOkkotsuCopiedDismantleVisible";

	private OkkotsuDismantleVisibilityService() {
	}

	public static boolean canSeeCopiedDismantle(Entity viewer) {
		if (viewer instanceof ServerPlayer player)
			return hasCopiedDismantle(player);
		if (viewer == null)
			return false;
		if (viewer.m_9236_().m_5776_())
			return viewer.getPersistentData().m_128471_(KEY_CLIENT_COPIED_DISMANTLE_VISIBLE);
		return false;
	}

	public static boolean hasCopiedDismantle(ServerPlayer player) {
		return player != null
				&& OkkotsuRikaInventoryService.findCopiedTechnique(player, DISMANTLE_SKILL_ID) != null;
	}
}
