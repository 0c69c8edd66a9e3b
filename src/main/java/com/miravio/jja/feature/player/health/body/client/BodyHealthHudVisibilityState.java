/*
 * Decides each frame whether the body health HUD is drawn and whether it shows its flash textures,
 * keeping all state in static fields for a single tracked player. shouldRenderModel, reached
 * through BodyHealthHudRenderer.shouldRender, records rounded-up part health, starts a flash when
 * any active part changes, and hides the HUD once every active part has stayed full for the delay.
 * isFlashActive, read later in the same render call, advances the flash phase from the millisecond
 * clock. reset clears the player, health record, timer and flash together.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;

import java.util.EnumMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 管理身体健康 HUD 的显隐和闪烁节奏。
 */
@OnlyIn(Dist.CLIENT)
public final class BodyHealthHudVisibilityState {
	/**
	 * 满血后的 HUD 在这个时间后隐藏，单位为毫秒。
	 */
	private static final long FULL_HEALTH_HIDE_DELAY_MS = 3000L;
	private static final float EPSILON = 0.0001F;
	/**
	 * 各部位上一次记录的血量（向上取整）。
	 */
	private static final EnumMap<BodyPart, Integer> PREVIOUS_HEALTH = new EnumMap<>(BodyPart.class);
	private static final FlashStateManager FLASH_STATE = new FlashStateManager();
	/**
	 * 当前跟踪的玩家，切换玩家时清空记录。
	 */
	private static UUID playerId;
	/**
	 * 首次满血的时间，-1 表示当前未满血。
	 */
	private static long fullHealthSince = -1L;

	/**
	 * 工具类不允许被实例化。
	 */
	private BodyHealthHudVisibilityState() {
	}

	/**
	 * 判断当前帧是否需要渲染 HUD 模型。
	 *
	 * @param player 当前正在处理的玩家实例
	 * @return 需要渲染 HUD 模型时返回 true，否则返回 false
	 */
	public static boolean shouldRenderModel(@Nullable Player player) {
		// A null player, one failing the m_6084_ check or one not enabled by client sync wipes all
		// tracked state, including a running flash, so the next valid frame starts fresh.
		if (player == null || !player.m_6084_() || !BodyHealthClientSync.isEnabled(player)) {
			reset();
			return false;
		}

		// Switching player drops the old health record, so every active part of the new player
		// counts as changed on this frame and triggers one flash.
		if (!player.m_20148_().equals(playerId)) {
			playerId = player.m_20148_();
			PREVIOUS_HEALTH.clear();
			fullHealthSince = -1L;
		}

		PlayerBodyHealthState state = BodyHealthAccess.getState(player);
		// Uninitialized state restarts the full-health timer but keeps the recorded health.
		if (state == null || !state.isInitialized()) {
			fullHealthSince = -1L;
			return false;
		}

		long now = Util.m_137550_();
		boolean changed = false;
		// 任一激活部位血量变化时都触发一次整体闪烁。
		for (BodyPart part : BodyPart.values()) {
			// The loop sets a flag instead of breaking so that healthChanged records every active
			// part; inactive parts are skipped and keep their old record.
			if (state.isPartActive(part) && healthChanged(state, part)) {
				changed = true;
			}
		}
		if (changed) {
			FLASH_STATE.setActive(now);
		}

		if (!isFullHealth(state)) {
			fullHealthSince = -1L;
			return true;
		}

		if (fullHealthSince < 0L) {
			// 记录“首次满血”时间，用于延迟隐藏 HUD。
			fullHealthSince = now;
			return true;
		}
		// Example: if all active parts become full at 10000 ms, the HUD stays up through 12999 ms
		// and hides from 13000 ms; any damage resets the timer through the branch above.
		return now - fullHealthSince < FULL_HEALTH_HIDE_DELAY_MS;
	}

	/**
	 * 判断身体立绘当前是否应显示闪烁贴图。
	 *
	 * @return 当前应显示闪烁贴图时返回 true
	 */
	public static boolean isFlashActive() {
		return FLASH_STATE.update(Util.m_137550_());
	}

	/**
	 * 重置当前运行时状态，避免残留数据影响后续逻辑。
	 */
	public static void reset() {
		playerId = null;
		PREVIOUS_HEALTH.clear();
		fullHealthSince = -1L;
		FLASH_STATE.reset();
	}

	/**
	 * 判断部位血量（向上取整）是否相对上次记录发生变化，并记录当前值。
	 *
	 * @param state 当前玩家的身体状况运行态
	 * @param part 具体的身体部位枚举值
	 * @return 首次记录或血量变化时返回 true
	 */
	private static boolean healthChanged(PlayerBodyHealthState state, BodyPart part) {
		// Rounding up means 4.2 and 4.9 both store 5 and cause no flash, while 5.1 dropping to 4.9
		// goes from 6 to 5 and does.
		int current = (int) Math.ceil(state.getHealth(part));
		Integer previous = PREVIOUS_HEALTH.put(part, current);
		return previous == null || previous != current;
	}

	/**
	 * 判断所有激活部位是否都已满血。
	 *
	 * @param state 当前玩家的身体状况运行态
	 * @return 所有激活部位满血时返回 true
	 */
	private static boolean isFullHealth(PlayerBodyHealthState state) {
		for (BodyPart part : BodyPart.values()) {
			// EPSILON gives a tolerance, so 19.99995 against a max of 20 counts as full; inactive
			// parts never block this.
			if (state.isPartActive(part) && state.getHealth(part) + EPSILON < state.getMaxHealth(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 在受击后驱动身体健康 HUD 的闪烁状态，到期后恢复正常贴图。
	 */
	private static final class FlashStateManager {
		/**
		 * 每个闪烁相位持续的毫秒数。
		 *
		 * 相位 1、3、5、7 显示正常贴图；2、4、6 显示闪烁贴图。
		 */
		private static final long TICK_DURATION = 150L;
		/**
		 * 相位达到该值时闪烁结束。
		 */
		private static final int TOTAL_TICKS = 8;
		/**
		 * 闪烁开始时间，单位为毫秒。
		 */
		private long startTime;
		/**
		 * 当前闪烁相位，0 表示未闪烁。
		 */
		private int currentState;

		/**
		 * 在新的受击瞬间开启闪烁。
		 *
		 * @param startTime 当前闪烁处理的起始时间戳
		 */
		private void setActive(long startTime) {
			// Calling this while a flash is running restarts it from phase 1.
			this.startTime = startTime;
			this.currentState = 1;
		}

		/**
		 * 根据当前时间推进闪烁相位。
		 *
		 * @param currentTime 当前时间戳
		 * @return 当前应显示闪烁贴图时返回 true，否则返回 false
		 */
		private boolean update(long currentTime) {
			if (isPaused()) {
				return false;
			}

			// Phase is elapsed time over 150 ms plus 1: 0 to 149 ms gives 1, 150 to 299 ms gives 2
			// (flash), and at 1050 ms it reaches 8 and ends, so flash textures show in phases 2, 4
			// and 6.
			currentState = (int) ((currentTime - startTime) / TICK_DURATION) + 1;
			if (currentState >= TOTAL_TICKS) {
				currentState = 0;
			}
			return !isPaused() && currentState % 2 == 0;
		}

		/**
		 * 判断闪烁是否已经结束。
		 *
		 * @return 未处于闪烁时返回 true
		 */
		private boolean isPaused() {
			return currentState == 0;
		}

		/**
		 * 清空闪烁相位和起始时间。
		 */
		private void reset() {
			startTime = 0L;
			currentState = 0;
		}
	}
}
