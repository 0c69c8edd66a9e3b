/*
 * Forces a random technique change for server players. It schedules a callback one tick later that
 * picks a random technique and, only when that pick succeeds, applies the follow-up trait and
 * talent rolls and then the color roll.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.world.jjc.JjcTickScheduler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ForceRandomCTChangerService {
	static final int DEFERRED_SELECTION_DELAY_TICKS = 1;

	private ForceRandomCTChangerService() {
	}

	/**
	 * 处理强制随机化 CT Changer
	 * @param entity 目标实体
	 * @return 如果是服务器玩家并已安排延迟选择则返回 true，否则返回 false
	 */
	public static boolean handle(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}

		// The player is checked again inside the callback, because it may no longer be alive or
		// may have been removed by the time it runs.
		JjcTickScheduler.schedule(DEFERRED_SELECTION_DELAY_TICKS, () -> {
			if (shouldCompleteDeferredSelection(player.m_6084_(), player.m_213877_()) && RandomCTSelectionService.select(
				player.m_9236_(),
				player.m_20185_(),
				player.m_20186_(),
				player.m_20189_(),
				player)) {
				ForceRandomTraitTalentRollService.applyPostCharacterRolls(player);
				ForceRandomCTChangerCEColorService.apply(player);
			}
		});
		// Returns true once the task is queued, before anyone knows whether the selection will
		// succeed.
		return true;
	}

	/**
	 * 判断是否应当完成延迟的选择
	 * @param alive 是否存活
	 * @param removed 是否已被移除
	 * @return 如果应该完成则返回 true，否则返回 false
	 */
	static boolean shouldCompleteDeferredSelection(boolean alive, boolean removed) {
		return alive && !removed;
	}

}
