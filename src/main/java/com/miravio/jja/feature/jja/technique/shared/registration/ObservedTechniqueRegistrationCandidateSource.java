package com.miravio.jja.feature.jja.technique.shared.registration;

import com.miravio.jja.feature.jja.technique.shared.selection.JjaSkillManagementProbeContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;

final class ObservedTechniqueRegistrationCandidateSource implements TechniqueRegistrationCandidateSource {
	static final ObservedTechniqueRegistrationCandidateSource INSTANCE = new ObservedTechniqueRegistrationCandidateSource();
	private static final int FIRST_SELECT_TECHNIQUE_ID = 0;
	private static final int DISCOVERY_GUARD_STEPS = 256;

	private ObservedTechniqueRegistrationCandidateSource() {
	}

	@Override
	public List<TechniqueRegistrationCandidate> collect(TechniqueRegistrationCandidateContext context) {
		List<TechniqueRegistrationCandidate> candidates = new ArrayList<>();
		Set<String> observedSelections = new LinkedHashSet<>();
		int probeSelect = FIRST_SELECT_TECHNIQUE_ID;
		for (int step = 0; step < DISCOVERY_GUARD_STEPS; step++) {
			ProbeResult result = probeCandidate(context, probeSelect);
			JjaSkillManagementProbeContext.ProbeSnapshot snapshot = result.snapshot();
			if (!snapshot.captured()) {
				probeSelect++;
				continue;
			}
			String observedKey = snapshot.curseTechniqueId() + "\u0000" + snapshot.selectTechniqueId();
			if (!observedSelections.add(observedKey)) {
				return candidates;
			}
			if (result.candidate() != null) {
				candidates.add(result.candidate());
			}
			probeSelect = snapshot.selectTechniqueId() + 1;
		}
		return candidates;
	}

	private static ProbeResult probeCandidate(TechniqueRegistrationCandidateContext context, int initialSelectTechniqueId) {
		JujutsucraftModVariables.PlayerVariables playerVars = context.playerVariables();
		PlayerVariableSnapshot original = PlayerVariableSnapshot.capture(playerVars);
		JjaSkillManagementProbeContext.ProbeSnapshot snapshot;
		try {
			playerVars.PlayerSelectCurseTechnique = initialSelectTechniqueId;
			playerVars.noChangeTechnique = true;
			snapshot = JjaSkillManagementProbeContext.runProbe(initialSelectTechniqueId, true,
					context.allowActiveDomainExpansionSelection(), () -> invokeLegacySelection(context.player()));
		} finally {
			original.restore(playerVars);
		}
		TechniqueRegistrationCandidate candidate = toCandidate(snapshot);
		return new ProbeResult(snapshot, candidate);
	}

	private static void invokeLegacySelection(ServerPlayer player) {
		LevelAccessor world = player.m_9236_();
		KeyChangeTechniqueOnKeyPressedProcedure.execute(
			world,
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			player
		);
	}

	static TechniqueRegistrationCandidate toCandidate(JjaSkillManagementProbeContext.ProbeSnapshot snapshot) {
		if (!snapshot.captured() || snapshot.skipped()) {
			return null;
		}
		if (!snapshot.candidateCaptured() && !snapshot.validationCaptured()) {
			return null;
		}
		String canonicalName = snapshot.canonicalName();
		if (canonicalName == null || canonicalName.isEmpty() || "-----".equals(canonicalName)) {
			return null;
		}
		return new TechniqueRegistrationCandidate(snapshot.curseTechniqueId(), snapshot.selectTechniqueId(), canonicalName, snapshot.cost(),
				snapshot.passive(), snapshot.physical());
	}

	private record ProbeResult(JjaSkillManagementProbeContext.ProbeSnapshot snapshot, TechniqueRegistrationCandidate candidate) {
	}

	private record PlayerVariableSnapshot(double selectTechnique, double selectTechniqueCost, double selectTechniqueCostOrigin,
			String selectTechniqueName, boolean passiveTechnique, boolean physicalAttack, boolean noChangeTechnique) {
		static PlayerVariableSnapshot capture(JujutsucraftModVariables.PlayerVariables playerVars) {
			return new PlayerVariableSnapshot(
					playerVars.PlayerSelectCurseTechnique,
					playerVars.PlayerSelectCurseTechniqueCost,
					playerVars.PlayerSelectCurseTechniqueCostOrgin,
					playerVars.PlayerSelectCurseTechniqueName,
					playerVars.PassiveTechnique,
					playerVars.PhysicalAttack,
					playerVars.noChangeTechnique
			);
		}

		void restore(JujutsucraftModVariables.PlayerVariables playerVars) {
			playerVars.PlayerSelectCurseTechnique = selectTechnique;
			playerVars.PlayerSelectCurseTechniqueCost = selectTechniqueCost;
			playerVars.PlayerSelectCurseTechniqueCostOrgin = selectTechniqueCostOrigin;
			playerVars.PlayerSelectCurseTechniqueName = selectTechniqueName;
			playerVars.PassiveTechnique = passiveTechnique;
			playerVars.PhysicalAttack = physicalAttack;
			playerVars.noChangeTechnique = noChangeTechnique;
		}
	}
}
