package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchSelection;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * Collects what the player's active technique can register: the techniques observed through the
 * selection probe, Okkotsu's copied techniques, Geto's summon-control entries and the current
 * selection, in that order and without duplicates.
 */
public final class JjaSkillManagementProbe {
	private static final List<TechniqueRegistrationCandidateSource> SOURCES = List.of(
		ObservedTechniqueRegistrationCandidateSource.INSTANCE,
		OkkotsuCopiedTechniqueRegistrationCandidateSource.INSTANCE,
		SummonControlTechniqueRegistrationCandidateSource.INSTANCE,
		CurrentSelectionTechniqueRegistrationCandidateSource.INSTANCE);
	private static final int NO_SUMMON_COUNT = -1;

	private JjaSkillManagementProbe() {
	}

	public static List<TechniqueRegistrationCandidate> collectRawRegistrationCandidates(ServerPlayer player) {
		return collectRaw(player, false);
	}

	/**
	 * Like collectRawRegistrationCandidates, but the domain-expansion selection is probed even while
	 * a domain is active.
	 */
	public static List<TechniqueRegistrationCandidate> collectRawRegistrationCandidatesForDomainImbue(ServerPlayer player) {
		return collectRaw(player, true);
	}

	/**
	 * The registration page's list: displayable candidates with their displayed cost and summon
	 * count. The domain-expansion selection is left out while a domain is active.
	 */
	public static List<TechniqueSlotCandidate> collectRegistrationCandidates(ServerPlayer player) {
		JjcPlayerState state = JjcPlayerStates.find(player);
		if (state == null) {
			return List.of();
		}
		boolean domainExpansion = player.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
		List<TechniqueSlotCandidate> candidates = new ArrayList<>();
		for (TechniqueRegistrationCandidate candidate : collectRawRegistrationCandidates(player)) {
			if (!candidate.hasDisplayableName()
				|| !TechniqueRegistrationPresentation.isDomainLifecycleSelectionUsable(candidate.selectTechniqueId(), domainExpansion)) {
				continue;
			}
			double displayedCost = TechniqueRegistrationPresentation.displayedCost(
				player,
				state,
				candidate.cost(),
				candidate.curseTechniqueId(),
				candidate.selectTechniqueId(),
				candidate.canonicalName());
			TechniqueRegistrationSummonCountQuery.SummonCountSuffix count = TechniqueRegistrationSummonCountQuery.resolveSummonCountSuffix(
				player, candidate.curseTechniqueId(), candidate.selectTechniqueId(), candidate.canonicalName());
			candidates.add(new TechniqueSlotCandidate(
				candidate.canonicalName(),
				candidate.selectTechniqueId(),
				Math.round(displayedCost),
				count == null ? NO_SUMMON_COUNT : count.currentCount(),
				count == null ? NO_SUMMON_COUNT : count.maxCount()));
		}
		return List.copyOf(candidates);
	}

	private static List<TechniqueRegistrationCandidate> collectRaw(ServerPlayer player, boolean allowActiveDomainExpansionSelection) {
		JjcPlayerState state = JjcPlayerStates.find(player);
		int curseTechniqueId = JjcPlayerStates.activeTechniqueId(state);
		if (player == null || state == null || curseTechniqueId == 0) {
			return List.of();
		}
		TechniqueRegistrationCandidateContext context = new TechniqueRegistrationCandidateContext(
			player, curseTechniqueId, state, allowActiveDomainExpansionSelection);
		// The first candidate for a technique, select id and name wins.
		Map<String, TechniqueRegistrationCandidate> candidates = new LinkedHashMap<>();
		for (TechniqueRegistrationCandidateSource source : SOURCES) {
			for (TechniqueRegistrationCandidate candidate : source.collect(context)) {
				// Rozetsu's snatched names that normalize alike share one key (inferred place).
				String key = RozetsuSnatchSelection.resolveRegistrationCandidateKey(candidate.curseTechniqueId(), candidate.canonicalName(),
					candidate.selectTechniqueId(), candidate.curseTechniqueId() + "\u0000" + candidate.selectTechniqueId() + "\u0000" + candidate.canonicalName());
				candidates.putIfAbsent(key, withEligibility(candidate));
			}
		}
		return List.copyOf(candidates.values());
	}

	/**
	 * Hanami's wood skills are imbue-eligible even though they count as physical.
	 */
	private static TechniqueRegistrationCandidate withEligibility(TechniqueRegistrationCandidate candidate) {
		int skillId = candidate.curseTechniqueId() * 100 + candidate.selectTechniqueId();
		if (candidate.domainImbueEligibility() != DomainImbueEligibility.AUTO
			|| !JjaTechniqueSkillClassification.isHanamiWoodSkill(skillId)) {
			return candidate;
		}
		return new TechniqueRegistrationCandidate(
			candidate.curseTechniqueId(),
			candidate.selectTechniqueId(),
			candidate.canonicalName(),
			candidate.cost(),
			candidate.passive(),
			candidate.physical(),
			DomainImbueEligibility.ELIGIBLE);
	}
}
