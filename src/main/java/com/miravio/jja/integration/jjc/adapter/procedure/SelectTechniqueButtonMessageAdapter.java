/*
 * Exposes RandomCTSelectionService's check as canHandleRandom; the random selection itself runs
 * only for a non-null player whose level passes m_46749_ at the given block position.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.selection.RandomCTSelectionService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class SelectTechniqueButtonMessageAdapter {
	private SelectTechniqueButtonMessageAdapter() {
	}

	public static boolean canHandleRandom(Player entity) {
		return RandomCTSelectionService.canSelect(entity);
	}

	public static void selectRandomIfChunkLoaded(Player entity, int x, int y, int z) {
		if (entity == null) {
			return;
		}
		Level level = entity.m_9236_();
		if (level.m_46749_(new BlockPos(x, y, z))) {
			RandomCTSelectionService.select(level, x, y, z, entity);
		}
	}

}
