/*
 * Connects the Cleave procedure to technique settings. The crouch-based branch choice is resolved
 * by the technique API for SUKUNA_CLEAVE, with the original result passed along. The swing hand
 * comes from the casting hand resolver, and the rubble damage action runs as a basic physical
 * damage emission.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniqueCastingHandResolver;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public final class CleaveProcedureHook {
	
	private CleaveProcedureHook() {
	}
	
	public static boolean resolveConfiguredCleaveBranch(Entity entity, boolean original) {
		return JjaTechniqueApi.resolveLegacyCrouchCheck(
				entity,
				TechniqueBehaviorId.SUKUNA_CLEAVE,
				original);
	}
	
	public static InteractionHand resolveCastingSwingHand(Entity entity, InteractionHand requestedHand) {
		return TechniqueCastingHandResolver.resolveSwingHand(entity, requestedHand);
	}
	
	public static void runRubblePhysicalDamageEmission(Entity entity, Runnable action) {
		JjaCombatDamageApi.runAsBasicPhysicalDamageEmission(entity, action);
	}
}
