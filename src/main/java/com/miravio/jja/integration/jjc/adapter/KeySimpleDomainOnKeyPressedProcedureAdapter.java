/*
 * Hooks the simple-domain key press into shared anti-domain and cursed-energy logic. Press
 * handling, mastery, the FBE branch and the hollow wicker basket visual are forwarded to
 * JjcAntiDomainKeyAdapterSupport, while cost and effective power go to JjcCEAdapterSupport. The
 * one activation cost constant is used both to compute the runtime cost and to queue the spend.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class KeySimpleDomainOnKeyPressedProcedureAdapter {
	/**
	 * Base cursed-energy cost of one activation; it is negated when passed as a change and stays
	 * positive when queued as a spend.
	 */
	private static final double ACTIVATION_COST = 50.0;

	private KeySimpleDomainOnKeyPressedProcedureAdapter() {
	}

	public static void beginPress(Entity source) {
		JjcAntiDomainKeyAdapterSupport.beginPress(source);
	}
	public static JjcAntiDomainKeyAdapterSupport.PressDecision resolvePressDecision(Entity source) {
		return JjcAntiDomainKeyAdapterSupport.resolvePressDecision(source);
	}
	/**
	 * originalCost is ignored, and the result comes from the constant instead. Without player
	 * state the cost is 50. Otherwise the change of -50 is adjusted by JjcCEAdapterSupport and
	 * negated back, so an adjusted change of -40.0 yields 40.
	 */
	public static long resolveRuntimeCost(long originalCost, Entity source) {
		JjcPlayerState state = JjcCEAdapterSupport.playerState(source);
		if (state == null) {
			return Math.round(ACTIVATION_COST);
		}
		double finalChange = JjcCEAdapterSupport.adjustedQueuedChange(source, state, -ACTIVATION_COST);
		return Math.round(-finalChange);
	}
	public static double getEffectiveCE(Entity entity, double basicCE) {
		return JjcCEAdapterSupport.effectivePower(entity, basicCE);
	}
	public static void queueSimpleDomainCost(Entity entity, JujutsucraftModVariables.PlayerVariables variables) {
		// The spend is queued on the state returned by JjcPlayerStateAdapter.copyFrom, and the
		// same 50 is recorded toward technique efficiency progression.
		JjcCEAdapterSupport.queueSpend(JjcPlayerStateAdapter.copyFrom(variables), ACTIVATION_COST);
		TechniqueEfficiencyProgression.recordTechnicalCESpend(entity, ACTIVATION_COST);
	}
	public static boolean shouldCancelJjcPress(JjcAntiDomainKeyAdapterSupport.PressDecision decision) {
		// A null decision never cancels the JJC press.
		return decision != null && decision.cancelJjc();
	}
	public static boolean shouldUseFbeBranch(boolean original, Entity source) {
		return JjcAntiDomainKeyAdapterSupport.shouldUseFbeBranch(original, source);
	}
	public static void prepareFbeReplacement(Entity source) {
		JjcAntiDomainKeyAdapterSupport.prepareFbeReplacement(source);
	}
	public static boolean resolveSimpleDomainMastery(boolean original, Entity source) {
		return JjcAntiDomainKeyAdapterSupport.resolveMastery(original, source);
	}
	public static void finishPress(Entity source) {
		JjcAntiDomainKeyAdapterSupport.finishPress(source);
	}
	public static boolean resolveHollowWickerBasketAnimationCondition(Entity source, boolean original) {
		return JjcAntiDomainKeyAdapterSupport.shouldUseHwbVisual(source, original);
	}
	public static void normalizeHollowWickerBasketAnimation(Entity source) {
		JjcAntiDomainKeyAdapterSupport.normalizeHwbAnimation(source);
	}
}
