/*
 * Pure boolean rules for getting through the shell. A player passes if any one of owner,
 * completely physically gifted or no CE holds, or if it is not a blocked attack target. A
 * non-player passes only when gifted, or when it is a player-owned summon whose owner is not
 * blocked.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

final class CurtainPassThroughRules {
	private CurtainPassThroughRules() {}

	public static boolean canPlayerPassShell(
			boolean owner,
			boolean blockedAttackTarget,
			boolean noCE,
			boolean completePhysicalGifted) {
		// E.g. a non-owner with CE who is a blocked attack target and not gifted gets false.
		return owner || completePhysicalGifted || noCE || !blockedAttackTarget;
	}

	public static boolean canNonPlayerPassShell(
			boolean completePhysicalGifted,
			boolean playerOwnedSummon,
			boolean ownerBlockedAttackTarget) {
		return completePhysicalGifted || (playerOwnedSummon && !ownerBlockedAttackTarget);
	}
}
