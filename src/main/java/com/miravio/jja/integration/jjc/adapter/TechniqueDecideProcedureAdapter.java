/*
 * Handles the moment a technique selection is decided. In probe mode it only resolves the name,
 * base cost, passive flag and physical flag, passes them to the probe context, and leaves the
 * player's variables alone. Otherwise it fixes the Megumi variant, resolves the canonical name and
 * base cost, writes override fields into the ServerPlayer's PlayerVariables, computes a displayed
 * cost and forwards it to summon enhancement. Each write step syncs only when a stored field
 * actually changed. The step order matters because each step reads what an earlier one produced.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TechniqueDecideProcedureAdapter {
	private TechniqueDecideProcedureAdapter() {
	}

	/**
	 * A probe returns before any variable is touched, so it never writes or syncs. The Megumi
	 * correction runs first so that its fixed cost (200 or 750 for ct 6 and selection 11) becomes
	 * the input that the base-cost chain then refines.
	 */
	public static void onTechniqueDecide(Entity entity, boolean passive, boolean physical_attack, double Cost, double playerCt, double playerSelect, String techniqueName) {
		if (TechniqueDecisionAdapterSupport.isProbeActive()) {
			captureProbeDecision(entity, passive, physical_attack, Cost, playerCt, playerSelect, techniqueName);
			return;
		}
		Cost = correctMegumiMaxElephantVariant(entity, playerCt, playerSelect, Cost);
		techniqueName = resolveCanonicalName(entity, playerCt, playerSelect, techniqueName);
		Cost = resolveBaseCost(entity, playerCt, playerSelect, Cost);
		// The override step gets the base cost before display adjustment. So
		// PlayerSelectCurseTechniqueCostOrgin keeps the undisplayed value, while
		// PlayerSelectCurseTechniqueCost gets the displayed one on the next line.
		applyTechniqueDecisionOverrides(entity, playerCt, playerSelect, techniqueName, Cost);
		double displayedCost = applyPreviewCostAdjustments(entity, Cost);
		TechniqueDecisionAdapterSupport.onTechniqueDecide(entity, displayedCost, playerCt, playerSelect, techniqueName);
	}

	/**
	 * Returns null while a probe is active, so callers have no entity to sync during a probe;
	 * otherwise it returns the entity unchanged.
	 */
	public static Entity resolvePlayerVariableSyncTarget(Entity entity) {
		return TechniqueDecisionAdapterSupport.isProbeActive() ? null : entity;
	}


	/**
	 * ct and selection are rounded before lookup, so 2.6 becomes 3 and 2.4 becomes 2. Every
	 * resolver in this class rounds the same way, so all rules see the same pair.
	 */
	public static String resolveCanonicalName(Entity entity, double playerCt, double playerSelect, String techniqueName) {
		return TechniqueDecisionAdapterSupport.canonicalName(entity, (int) Math.round(playerCt), (int) Math.round(playerSelect), techniqueName);
	}

	public static double resolveBaseCost(Entity entity, double playerCt, double playerSelect, double Cost) {
		return TechniqueDecisionAdapterSupport.baseCost(entity, (int) Math.round(playerCt), (int) Math.round(playerSelect), Cost);
	}
	public static boolean resolvePassiveTechnique(Entity entity, double playerCt, double playerSelect, boolean passive) {
		return TechniqueDecisionAdapterSupport.passive(entity, (int) Math.round(playerCt), (int) Math.round(playerSelect), passive);
	}

	public static boolean resolvePhysicalAttack(Entity entity, double playerCt, double playerSelect, boolean physicalAttack) {
		return TechniqueDecisionAdapterSupport.physical(entity, (int) Math.round(playerCt), (int) Math.round(playerSelect), physicalAttack);
	}

	/**
	 * Pure pass-through; arguments bind to previewCost by position, even though the parameter
	 * names there differ.
	 */
	static double resolveTechniqueCost(
			double baseCost,
			boolean passiveTechnique,
			boolean isSpecialSelection,
			int usedTechnique,
			boolean hasSukunaEffect,
			boolean hasSixEyesEffect,
			int sixEyesAmplifier,
			double playerTechniqueUsedNumber,
			int jujutsuProgressionValue,
			boolean explicitlyFreeTechnique,
			boolean ctWarFree) {
		return TechniqueDecisionAdapterSupport.previewCost(baseCost, passiveTechnique, isSpecialSelection, usedTechnique, hasSukunaEffect, hasSixEyesEffect,
				sixEyesAmplifier, playerTechniqueUsedNumber, jujutsuProgressionValue, explicitlyFreeTechnique, ctWarFree);
	}

	/**
	 * Non-players, and players with no variables found, get baseCost back unchanged. For a player,
	 * a JjcPlayerState copy of the variables feeds the display adjustment. The result is stored
	 * and synced only when it differs from the stored cost, so an unchanged cost sends no sync.
	 */
	private static double applyPreviewCostAdjustments(Entity entity, double baseCost) {
		if (entity instanceof ServerPlayer serverPlayer) {
			JujutsucraftModVariables.PlayerVariables variables = JjcPlayerVariablesAdapter.find(serverPlayer);
			if (variables == null) {
				return baseCost;
			}
			JjcPlayerState playerState = JjcPlayerStateAdapter.copyFrom(variables);
			double displayedCost = TechniqueDecisionAdapterSupport.displayedCost(serverPlayer, playerState, baseCost);
			if (variables.PlayerSelectCurseTechniqueCost != displayedCost) {
				variables.PlayerSelectCurseTechniqueCost = displayedCost;
				variables.syncPlayerVariables(serverPlayer);
			}
			return displayedCost;
		}
		return baseCost;
	}

	/**
	 * Does nothing unless decisionOverrides reports that some rule applies. The passive and
	 * physical inputs are the stored variables, not the procedure's arguments. All changed fields
	 * share a single sync at the end.
	 */
	private static void applyTechniqueDecisionOverrides(Entity entity, double playerCt, double playerSelect, String techniqueName, double adjustedBaseCost) {
		if (entity instanceof ServerPlayer serverPlayer) {
			JujutsucraftModVariables.PlayerVariables variables = JjcPlayerVariablesAdapter.find(serverPlayer);
			if (variables == null) {
				return;
			}
			TechniqueDecisionAdapterSupport.DecisionOverrides result = TechniqueDecisionAdapterSupport.decisionOverrides(serverPlayer, (int) Math.round(playerCt), (int) Math.round(playerSelect), variables.PassiveTechnique, variables.PhysicalAttack);
			if (!result.applies()) {
				return;
			}
			boolean changed = false;
			if (!techniqueName.equals(variables.PlayerSelectCurseTechniqueName)) {
				variables.PlayerSelectCurseTechniqueName = techniqueName;
				changed = true;
			}
			if (variables.PlayerSelectCurseTechniqueCostOrgin != adjustedBaseCost) {
				variables.PlayerSelectCurseTechniqueCostOrgin = adjustedBaseCost;
				changed = true;
			}
			if (result.passive() != variables.PassiveTechnique) {
				variables.PassiveTechnique = result.passive();
				changed = true;
			}
			if (result.physical() != variables.PhysicalAttack) {
				variables.PhysicalAttack = result.physical();
				changed = true;
			}
			if (changed) {
				variables.syncPlayerVariables(serverPlayer);
			}
		}
	}

	/**
	 * For ct 6 and selection 11, the variant's fixed cost replaces whatever cost the procedure
	 * passed, and its name is stored. For every other pair megumiVariant returns null and the
	 * original cost passes through. The stored name can still be overwritten later by
	 * applyTechniqueDecisionOverrides.
	 */
	private static double correctMegumiMaxElephantVariant(Entity entity, double playerCt, double playerSelect, double originalCost) {
		if (entity instanceof ServerPlayer serverPlayer) {
			JujutsucraftModVariables.PlayerVariables variables = JjcPlayerVariablesAdapter.find(serverPlayer);
			if (variables == null) {
				return originalCost;
			}
			TechniqueDecisionAdapterSupport.MegumiVariant result = TechniqueDecisionAdapterSupport.megumiVariant(serverPlayer, (int) Math.round(playerCt), (int) Math.round(playerSelect));
			if (result == null) {
				return originalCost;
			}
			boolean changed = false;
			if (!result.name().equals(variables.PlayerSelectCurseTechniqueName)) {
				variables.PlayerSelectCurseTechniqueName = result.name();
				changed = true;
			}
			if (variables.PlayerSelectCurseTechniqueCostOrgin != result.baseCost()) {
				variables.PlayerSelectCurseTechniqueCostOrgin = result.baseCost();
				changed = true;
			}
			if (changed) {
				variables.syncPlayerVariables(serverPlayer);
			}
			return result.baseCost();
		}
		return originalCost;
	}

	static boolean isExplicitlyFreeTechnique(boolean mainHandCasting, boolean offHandCasting) {
		return TechniqueDecisionAdapterSupport.isExplicitlyFreeTechnique(mainHandCasting, offHandCasting);
	}

	/**
	 * Uses the same name and cost resolvers as the live path, but skips the Megumi correction,
	 * overrides and display cost. It resolves passive and physical from the procedure's arguments,
	 * because no stored variables are consulted here.
	 */
	private static void captureProbeDecision(Entity entity, boolean passive, boolean physicalAttack, double cost, double playerCt, double playerSelect, String techniqueName) {
		String resolvedTechniqueName = resolveCanonicalName(entity, playerCt, playerSelect, techniqueName);
		double resolvedBaseCost = resolveBaseCost(entity, playerCt, playerSelect, cost);
		boolean resolvedPassive = resolvePassiveTechnique(entity, playerCt, playerSelect, passive);
		boolean resolvedPhysicalAttack = resolvePhysicalAttack(entity, playerCt, playerSelect, physicalAttack);
		TechniqueDecisionAdapterSupport.captureProbeDecision(resolvedPassive, resolvedPhysicalAttack, resolvedBaseCost, playerCt, playerSelect, resolvedTechniqueName);
	}
}
