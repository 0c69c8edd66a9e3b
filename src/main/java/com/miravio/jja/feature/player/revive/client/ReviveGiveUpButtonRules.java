package com.miravio.jja.feature.player.revive.client;

public final class ReviveGiveUpButtonRules {
	static final int GIVE_UP_LOCK_TICKS = 60;

	private ReviveGiveUpButtonRules() {
	}

	/**
	 * 返回放弃按钮初始剩余锁定 tick。
	 * <p>
	 * 特殊分支激活时不锁定，否则必须等待 60 tick。
	 */
	static int initialLockTicks(boolean specialBranchActive) {
		return specialBranchActive ? 0 : GIVE_UP_LOCK_TICKS;
	}

	/**
	 * 推进一个客户端 tick 后的放弃按钮剩余锁定 tick。
	 * <p>
	 * 结果最小为 0，保证返回值非负。
	 */
	static int tickLock(int remainingLockTicks) {
		// 60 reaches 0 after 60 calls. At 0 it stays 0, and negative input also returns 0.
		return Math.max(remainingLockTicks - 1, 0);
	}

	/**
	 * 判断放弃按钮是否处于客户端本地锁定状态。
	 */
	static boolean isLocked(int remainingLockTicks) {
		return remainingLockTicks > 0;
	}
}
