/*
 * Sets or clears a runtime override of a player's cursed energy color after a forced random
 * technique change. It syncs player state after either branch.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ce.CEColorService;
import com.miravio.jja.jujutsu.ce.state.CursedEnergyStateRepository;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.server.level.ServerPlayer;

final class ForceRandomCTChangerCEColorService {
	private ForceRandomCTChangerCEColorService() {
	}

	/**
	 * 应用随机的 CE 颜色（运行时覆盖）
	 * @param player 目标玩家
	 */
	static void apply(ServerPlayer player) {
		// Returns without clearing, setting or syncing anything when progression state is
		// unavailable for the player.
		if (!ProgressionStateRepository.isAvailable(player)) {
			return;
		}
		// When no color should be assigned, any override left from an earlier roll is cleared
		// rather than kept.
		if (!shouldAssignRandomColor(player)) {
			CursedEnergyStateRepository.clearColorOverride(player);
			PlayerStates.sync(player);
			return;
		}

		CursedEnergyStateRepository.setColorOverride(player, CEColorService.randomColorId());
		PlayerStates.sync(player);
	}

	/**
	 * 判断是否应该为该玩家分配颜色
	 * @param player 目标玩家
	 * @return 如果应该则返回 true，否则返回 false
	 */
	private static boolean shouldAssignRandomColor(ServerPlayer player) {
		JjcPlayerState playerVariables = JjcPlayerStates.find(player);
		// A player with no JJC state is never given a random color, whatever allowsOverride would
		// say.
		return playerVariables != null && CEColorService.allowsOverride(player);
	}
}
