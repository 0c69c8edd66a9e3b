/*
 * Times a give-up button lock in ticks, counting down to zero before the button unlocks.
 */
package com.miravio.jja.jujutsu.revival.client;

final class ReviveGiveUpButtonRules {
	static final int GIVE_UP_LOCK_TICKS = 60;

	private ReviveGiveUpButtonRules() {
	}

	static int initialLockTicks(boolean specialBranchActive) {
		return specialBranchActive ? 0 : GIVE_UP_LOCK_TICKS;
	}

	static int tickLock(int remainingLockTicks) {
		// Clamps at zero, so extra ticks after reaching 0 stay at 0.
		return Math.max(remainingLockTicks - 1, 0);
	}

	static boolean isLocked(int remainingLockTicks) {
		return remainingLockTicks > 0;
	}
}
