/*
 * Runs when the native domain-expansion effect starts. resetCounter resets domain counters,
 * records the usage, latches sure-hit start state, and awards domain progression and barrierless
 * mastery, in that order.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.BarrierlessDomainMasteryReservationService;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionProgression;
import com.miravio.jja.jujutsu.barrier.de.DomainSureHitPolicy;
import com.miravio.jja.jujutsu.progression.ProgressionUsageRecorder;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.world.entity.Entity;

/**
 * Additive adapters for adjacent native domain-effect scripts.
 */
public final class DomainExpansionEffectStartedappliedProcedureAdapter {
	private DomainExpansionEffectStartedappliedProcedureAdapter() {
	}

	public static void resetCounter(Entity entity) {
		DomainCounters.reset(entity);
		ProgressionUsageRecorder.recordDomainExpansionUsed(entity);
		DomainSureHitPolicy.latchDomainStartState(entity);
		DomainExpansionProgression.awardFromDomainUse(entity);
		BarrierlessDomainMasteryReservationService.maybeAwardFromDeUsed(entity);
		// The sync comes last, so it carries state after every earlier step has written it.
		PlayerStates.sync(entity);
	}
}
