package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Picks one random character through JJC's own selection, for server players with JJC state.
 */
public final class RandomCTSelectionService {
	private RandomCTSelectionService() {
	}

	public static boolean canSelect(Entity entity) {
		return entity instanceof ServerPlayer player && JjcPlayerStates.find(player) != null;
	}

	/**
	 * Returns true when a selection ran. The position is the caller's; JJC reads the player's own.
	 */
	public static boolean select(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!canSelect(entity)) {
			return false;
		}
		JjcRandomTechniqueSelector.select((ServerPlayer) entity);
		return true;
	}
}
