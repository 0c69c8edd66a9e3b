/*
 * Holds the decision rules for the idle transfiguration channel: when its selection is hidden,
 * which recovery mode a tick runs, when a tick cost is charged and when a heal counts. They also
 * set how cnt1 advances and when particles, the start sound and the active frame fire. The channel
 * passes in values it has already read, and the instant spirit body check and RCT target policy
 * come from their own services.
 */
package com.miravio.jja.jujutsu.ct.character.mahito;

import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.rct.RCTOutputTargetPolicy;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class MahitoTransfigurationRules {
	/**
	 * These match the channel's constants; changing one alone makes selection hiding test a
	 * different ID than the channel's running check.
	 */
	public static final int CURSE_TECHNIQUE_ID = 15;
	public static final int SELF_IDLE_TRANSFIGURATION_SELECT = 17;

	private MahitoTransfigurationRules() {
	}

	public static boolean canSelectSelfIdleTransfiguration(@Nullable Entity entity) {
		// Self idle transfiguration can be selected only while the instant spirit body effect is
		// absent.
		return !MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity);
	}

	public static boolean shouldHideSelection(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId) {
		return shouldHideSelection(curseTechniqueId, selectTechniqueId, MahitoInstantSpiritBodyService.hasInstantSpiritBodyEffect(entity));
	}

	public static boolean shouldHideSelection(int curseTechniqueId, int selectTechniqueId, boolean instantSpiritBodyActive) {
		// Hiding needs technique 15, selection 17 and an active instant spirit body all at once.
		return curseTechniqueId == CURSE_TECHNIQUE_ID
				&& selectTechniqueId == SELF_IDLE_TRANSFIGURATION_SELECT
				&& instantSpiritBodyActive;
	}

	public static int resolveSelfHealRctLevel(boolean zoneActive, int zoneAmplifier) {
		return zoneActive ? 1 + Math.max(zoneAmplifier, 0) : 0;
	}

	public static boolean shouldSpendTickCost(boolean enoughCursePower, boolean healedAnything) {
		return enoughCursePower && healedAnything;
	}

	public static boolean shouldSpawnActivationParticle(long ticks) {
		// Java's remainder keeps the sign, so tick -5 passes while -3 does not.
		return ticks % MahitoTransfigurationChannel.PARTICLE_INTERVAL_TICKS == 0L;
	}

	public static boolean shouldSpawnActivationParticle(int successfulRecoveries, long ticks) {
		return successfulRecoveries > 0 && shouldSpawnActivationParticle(ticks);
	}

	public static boolean shouldTreatSelfHealAsApplied(boolean healingApplied, double healthBefore, double healthAfter) {
		return healingApplied && healthAfter > healthBefore + MahitoTransfigurationChannel.HEALTH_EPSILON;
	}

	public static boolean shouldAttemptSelfRecovery(boolean branchHeld) {
		return !branchHeld;
	}

	public static boolean shouldAttemptOtherRecovery(boolean branchHeld) {
		return branchHeld;
	}

	public static double resolveBranchAnimationCounter(double currentCnt1) {
		// For example, 0 becomes 1, -4 becomes 1 and 12 stays 12.
		double next = Math.max(currentCnt1, 0.0) + 1.0;
		return Math.min(next, MahitoTransfigurationChannel.IDLE_TRANSFIGURATION_CHANNEL_COUNTER_CAP);
	}

	public static boolean shouldPlayBranchAnimationStartSound(double channelCounter) {
		return Double.compare(channelCounter, 1.0) == 0;
	}

	public static boolean shouldPlayBranchAnimationActiveFrame(double channelCounter) {
		return Double.compare(channelCounter, MahitoTransfigurationChannel.IDLE_TRANSFIGURATION_ACTIVE_FRAME) == 0;
	}

	public static boolean shouldTargetOtherRecoveryPlayer(boolean hasAttackTarget) {
		// Passes false as the second policy flag for players, and false for both flags for other
		// entities.
		return RCTOutputTargetPolicy.shouldTargetPlayer(hasAttackTarget, false);
	}

	public static boolean shouldTargetOtherRecoveryEntity() {
		return RCTOutputTargetPolicy.shouldTargetEntity(false, false);
	}
}
