/*
 * Manages which domain imbue candidates a player has enabled, and at which mode, for each
 * topology. The total is held within a capacity of 20 per level of effective strength, and
 * entities with the raw Sukuna effect ignore that limit. cycle applies player mode changes,
 * ensureInitialAssignment seeds defaults once per topology key, and resolveActiveAssignments
 * passes stored modes, capacity and a sure-kill coexistence rule to DomainImbueActivationResolver.
 * Modes live in DomainImbueAssignmentStore and initialized flags in
 * DomainExpansionStateRepository.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ce.CEScalingConfig;
import com.miravio.jja.jujutsu.ce.CEScalingRules;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.world.jjc.JjcGameRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DomainImbueService {
	private DomainImbueService() {
	}

	public static DomainImbueView buildView(ServerPlayer player) {
		return DomainImbueViewService.build(player);
	}

	public static boolean cycle(ServerPlayer player, String assignmentKey) {
		return cycle(player, assignmentKey, false);
	}

	public static boolean cycle(ServerPlayer player, String assignmentKey, boolean reverse) {
		return cycle(player, DomainImbueTopology.DEFAULT.key(), assignmentKey, reverse);
	}

	/**
	 * Returns true only when a stored value changed. It rejects blank keys, a locked session, a
	 * topology the player has not configured, unavailable progression state, unknown candidates, a
	 * step that lands on the same mode, and changes the capacity can't absorb.
	 */
	public static boolean cycle(ServerPlayer player, String topologyKey, String assignmentKey, boolean reverse) {
		if (assignmentKey == null || assignmentKey.isEmpty() || DomainImbueSessionRegistry.isLocked(player)) {
			return false;
		}
		DomainImbueTopology topology = DomainImbueTopologyResolver.resolveRequested(player, topologyKey);
		if (!DomainImbueTopologyResolver.resolveConfigured(player).contains(topology)) {
			return false;
		}
		if (!ProgressionStateRepository.isAvailable(player)) {
			return false;
		}
		// The topology is marked initialized before any further check. A later
		// ensureInitialAssignment therefore won't seed defaults over the player's own choices,
		// even if this call then returns false.
		DomainExpansionStateRepository.markImbueInitialized(player, DomainImbueAssignmentStore.initializationKey(player, topology));
		List<DomainImbueCandidate> candidates = DomainImbueCandidateResolver.collectForView(player);
		DomainImbueCandidate target = DomainImbueCandidateResolver.find(candidates, assignmentKey);
		if (target == null) {
			return false;
		}
		DomainImbueMode maxMode = resolveMaxMode(player);
		DomainImbueMode current = DomainImbueMode.fromId(DomainImbueAssignmentStore.getModeId(player, assignmentKey, topology));
		DomainImbueMode next = reverse ? DomainImbueCatalog.previousModeForCandidate(target, current, maxMode) : DomainImbueCatalog.nextModeForCandidate(target, current, maxMode);
		if (next == current) {
			return false;
		}

		// The total also covers configured candidates appended for the topology beyond the view
		// list, each counted at its normalized mode.
		double configuredCost = resolveConfiguredCost(player, DomainImbueViewService.appendConfiguredCandidates(player, candidates, topology), topology, maxMode);
		DomainImbueMode normalizedCurrent = DomainImbueCatalog.normalizeModeForCandidate(target, current, maxMode);
		DomainImbueMode normalizedNext = DomainImbueCatalog.normalizeModeForCandidate(target, next, maxMode);
		if (!canApplyModeChange(configuredCost, target.capacityCost(normalizedCurrent), target.capacityCost(normalizedNext), resolveCapacity(player), ignoresCost(player))) {
			return false;
		}

		boolean changed = DomainImbueAssignmentStore.setModeId(player, assignmentKey, next.id(), topology);
		// Disabling only clears the mode; enabling also remembers the candidate for the topology.
		if (next != DomainImbueMode.DISABLED) {
			changed |= DomainImbueAssignmentStore.rememberCandidate(player, target, topology);
		}
		return changed;
	}

	/**
	 * With progression unavailable, nothing activates and the cost is zero. Otherwise
	 * cost-ignoring players get infinite capacity, so the resolver never rejects them on cost.
	 */
	static DomainImbueActivationResolver.Result resolveActiveAssignments(ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueTopology topology) {
		if (!ProgressionStateRepository.isAvailable(player)) {
			return new DomainImbueActivationResolver.Result(List.of(), 0.0D);
		}
		return DomainImbueActivationResolver.resolve(
				orderCandidatesForActivation(player, candidates, topology),
				candidate -> DomainImbueMode.fromId(DomainImbueAssignmentStore.getModeId(player, candidate.assignmentKey(), topology)),
				resolveMaxMode(player),
				ignoresCost(player) ? Double.POSITIVE_INFINITY : resolveCapacity(player),
				(first, second) -> DomainImbueCatalog.canCoexistSureKill(player, first, second, topology));
	}

	/**
	 * Reorders only for config domain id 1 when barrierless is not selected. The sort runs on a
	 * copy, and List.sort is stable, so candidates of equal priority keep their incoming order.
	 */
	private static List<DomainImbueCandidate> orderCandidatesForActivation(ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueTopology topology) {
		if (DomainImbueCatalog.resolveConfigDomainId(player) != 1 || DomainImbueCatalog.isBarrierlessSelected(player, topology)) {
			return candidates;
		}
		List<DomainImbueCandidate> orderedCandidates = new ArrayList<>(candidates);
		orderedCandidates.sort(Comparator.comparingInt(DomainImbueService::closedSukunaSureKillPriority));
		return orderedCandidates;
	}

	/**
	 * Skill 106 sorts first, 105 second, and everything else after.
	 */
	private static int closedSukunaSureKillPriority(DomainImbueCandidate candidate) {
		if (candidate.skillId() == 106) {
			return 0;
		}
		if (candidate.skillId() == 105) {
			return 1;
		}
		return 2;
	}

	/**
	 * Charges one 40-tick pulse per started 75 units of cost, with at least one pulse. A raw cost
	 * of 160 gives ceil(2.13) = 3 pulses, or 120 ticks; zero or negative cost gives 40.
	 */
	private static int resolveBaseAutoIntervalTicks(double rawCost) {
		int costPerPulse = 75;
		int pulses = Math.max((int) Math.ceil(Math.max(rawCost, 0.0D) / costPerPulse), 1);
		return pulses * 40;
	}

	public static int resolveAutoIntervalTicks(ServerPlayer player, double rawCost) {
		int baseInterval = resolveBaseAutoIntervalTicks(rawCost);
		double efficiencyMultiplier = resolveDomainAutoEfficiencyMultiplier(player);
		// Scales by the efficiency multiplier and divides by 5, rounding up and never going below
		// 1: 120 base ticks at multiplier 0.5 gives 12.
		return Math.max(1, (int) Math.ceil(baseInterval * efficiencyMultiplier / 5.0D));
	}

	private static double resolveDomainAutoEfficiencyMultiplier(ServerPlayer player) {
		if (player == null) {
			return 1.0D;
		}
		int jujutsuUpgradeDifficulty = JjcGameRules.upgradeDifficulty(player.m_9236_());
		return CEScalingRules.resolveBaseTechniqueEfficiencyMultiplier(TechniqueEfficiencyProgression.getCtUsed(player), jujutsuUpgradeDifficulty, CEScalingConfig.isCEEfficiencyScalingEnabled());
	}

	public static boolean ensureInitialAssignment(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}
		boolean changed = false;
		for (DomainImbueTopology topology : DomainImbueTopologyResolver.resolveConfigured(player)) {
			// Uses |= rather than ||, so every configured topology is processed even after one
			// reports a change.
			changed |= ensureInitialAssignment(player, topology);
		}
		return changed;
	}

	private static boolean ensureInitialAssignment(ServerPlayer player, DomainImbueTopology topology) {
		String domainKey = DomainImbueAssignmentStore.initializationKey(player, topology);
		if (!ProgressionStateRepository.isAvailable(player) || domainKey.isEmpty() || DomainExpansionStateRepository.imbueInitialized(player, domainKey)) {
			return false;
		}
		List<DomainImbueCandidate> candidates = DomainImbueCandidateResolver.collect(player);
		// Any stored mode above DISABLED counts as the player's own configuration, so defaults are
		// skipped and the key is only marked.
		if (hasStoredConfiguredAssignment(player, candidates, topology)) {
			return DomainExpansionStateRepository.markImbueInitialized(player, domainKey);
		}
		List<DomainImbueCandidate> initialCandidates = DomainImbueCatalog.resolveInitialCandidates(player, candidates, topology);
		DomainImbueMode maxMode = resolveMaxMode(player);
		boolean changed = false;
		double configuredCost = 0.0D;
		double capacity = resolveCapacity(player);
		boolean costIgnored = ignoresCost(player);
		for (DomainImbueCandidate candidate : initialCandidates) {
			DomainImbueMode targetMode = DomainImbueCatalog.resolveCandidateMaxMode(candidate, maxMode);
			double targetCost = candidate.capacityCost(targetMode);
			// Fits candidates greedily in list order, each at its highest allowed mode. With
			// capacity 40 and costs 30, 20, 10, the first and third are enabled (running totals
			// 30, then 40) and the 20 is skipped.
			if (targetMode == DomainImbueMode.DISABLED || (!costIgnored && configuredCost + targetCost > capacity)) {
				continue;
			}
			changed |= DomainImbueAssignmentStore.setModeId(player, candidate.assignmentKey(), targetMode.id(), topology);
			changed |= DomainImbueAssignmentStore.rememberCandidate(player, candidate, topology);
			configuredCost += targetCost;
		}
		// The key is marked even when nothing fit, so seeding runs only once per key.
		changed |= DomainExpansionStateRepository.markImbueInitialized(player, domainKey);
		return changed;
	}

	public static DomainImbueMode resolveMaxMode(Entity entity) {
		if (entity == null) {
			return DomainImbueMode.DISABLED;
		}
		if (DomainProgressionStageService.shouldSuppressDomainActive(entity)) {
			return DomainImbueMode.SURE_HIT;
		}
		return DomainImbueMode.SURE_KILL;
	}

	public static double resolveCapacity(Entity entity) {
		return resolveCapacityFromEffectiveStrength(resolveEffectiveStrength(entity));
	}

	public static boolean ignoresCost(Entity entity) {
		return EffectiveSukunaService.hasRawSukunaEffect(entity);
	}

	static boolean canApplyModeChange(double currentTotal, double currentCandidateCost, double nextCandidateCost, double capacity, boolean costIgnored) {
		if (costIgnored) {
			return true;
		}
		double prospectiveTotal = Math.max(0.0D, currentTotal) - Math.max(0.0D, currentCandidateCost) + Math.max(0.0D, nextCandidateCost);
		// A change passes if it fits the capacity, or if it doesn't raise the total, so a player
		// already over capacity can still lower modes. With total 100 and capacity 60, swapping a
		// 40 cost for 20 gives 80, which is allowed since 80 ≤ 100. Negative inputs are floored at
		// zero.
		return prospectiveTotal <= Math.max(0.0D, capacity) || prospectiveTotal <= Math.max(0.0D, currentTotal);
	}

	static double resolveCapacityFromEffectiveStrength(int effectiveStrength) {
		return 20.0D * Math.max(0, effectiveStrength);
	}

	/**
	 * Non-living entities and those without the effect read as 0. Otherwise the result is
	 * m_19564_() plus one, floored at zero, so a value of 0 gives strength 1 and capacity 20.
	 */
	public static int resolveEffectiveStrength(Entity entity) {
		if (!(entity instanceof LivingEntity livingEntity)) {
			return 0;
		}
		MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
		return strength == null ? 0 : Math.max(0, strength.m_19564_() + 1);
	}

	private static boolean hasStoredConfiguredAssignment(ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueTopology topology) {
		if (!ProgressionStateRepository.isAvailable(player) || candidates == null) {
			return false;
		}
		for (DomainImbueCandidate candidate : candidates) {
			if (candidate != null && DomainImbueAssignmentStore.getModeId(player, candidate.assignmentKey(), topology) > DomainImbueMode.DISABLED.id()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Charges each candidate at the mode normalizeModeForCandidate returns for its stored id, not
	 * at the raw stored id.
	 */
	private static double resolveConfiguredCost(ServerPlayer player, List<DomainImbueCandidate> candidates, DomainImbueTopology topology, DomainImbueMode maxMode) {
		double total = 0.0D;
		for (DomainImbueCandidate candidate : candidates) {
			DomainImbueMode configured = DomainImbueMode.fromId(DomainImbueAssignmentStore.getModeId(player, candidate.assignmentKey(), topology));
			DomainImbueMode normalized = DomainImbueCatalog.normalizeModeForCandidate(candidate, configured, maxMode);
			total += candidate.capacityCost(normalized);
		}
		return total;
	}

	public record DomainImbueView(long capacity, long used, DomainImbueMode maxMode, boolean locked, boolean costIgnored, List<DomainImbueViewEntry> entries) {
		/**
		 * A null max mode becomes DISABLED, and entries are copied into an immutable list, with
		 * null becoming empty. List.copyOf throws on null elements.
		 */
		public DomainImbueView {
			maxMode = maxMode == null ? DomainImbueMode.DISABLED : maxMode;
			entries = List.copyOf(entries == null ? List.of() : entries);
		}
	}
}
