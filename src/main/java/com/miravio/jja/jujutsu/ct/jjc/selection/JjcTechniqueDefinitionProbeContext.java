package com.miravio.jja.jujutsu.ct.jjc.selection;

import javax.annotation.Nullable;

/**
 * Per-thread state of one technique-definition probe and of the candidate the JJC selection
 * procedure is testing. A probe records the first candidate it sees, its validation and its
 * decision; everything else the procedure does during the probe is left to the callers.
 */
public final class JjcTechniqueDefinitionProbeContext {
	private static final ThreadLocal<ProbeState> PROBE = new ThreadLocal<>();
	private static final ThreadLocal<CandidateContext> CANDIDATE = new ThreadLocal<>();

	private JjcTechniqueDefinitionProbeContext() {
	}

	public record CandidateContext(int curseTechniqueId, int selectTechniqueId, String canonicalName) {
	}

	public record ProbeSnapshot(
		boolean captured,
		boolean specializedCandidate,
		boolean skipped,
		boolean matchesInitialSelect,
		boolean candidateCaptured,
		boolean decisionCaptured,
		boolean validationCaptured,
		int curseTechniqueId,
		int selectTechniqueId,
		String canonicalName,
		double cost,
		boolean passive,
		boolean physical) {
	}

	private static final class ProbeState {
		final int initialSelectTechniqueId;
		final boolean ignoreHidden;
		final boolean allowDomainExpansionLifecycle;
		boolean specializedCandidate;
		boolean candidateCaptured;
		boolean validationCaptured;
		boolean decisionCaptured;
		boolean skipped;
		int curseTechniqueId;
		int selectTechniqueId;
		String candidateName;
		String decisionName;
		double cost;
		boolean passive;
		boolean physical;

		ProbeState(int initialSelectTechniqueId, boolean ignoreHidden, boolean allowDomainExpansionLifecycle) {
			this.initialSelectTechniqueId = initialSelectTechniqueId;
			this.ignoreHidden = ignoreHidden;
			this.allowDomainExpansionLifecycle = allowDomainExpansionLifecycle;
		}

		boolean hasIds() {
			return candidateCaptured || validationCaptured || decisionCaptured;
		}

		ProbeSnapshot snapshot() {
			String name = decisionCaptured && decisionName != null && !decisionName.isBlank() ? decisionName : candidateName;
			return new ProbeSnapshot(
				hasIds() || specializedCandidate,
				specializedCandidate,
				skipped,
				hasIds() && selectTechniqueId == initialSelectTechniqueId,
				candidateCaptured,
				decisionCaptured,
				validationCaptured,
				curseTechniqueId,
				selectTechniqueId,
				name,
				cost,
				passive,
				physical);
		}
	}

	/**
	 * Runs the selection inside a probe and returns what it recorded. A nested probe replaces the
	 * outer one only while it runs.
	 */
	public static ProbeSnapshot runProbe(int initialSelectTechniqueId, boolean ignoreHidden, boolean allowDomainExpansionLifecycle, Runnable changeSelection) {
		ProbeState previous = PROBE.get();
		CandidateContext previousCandidate = CANDIDATE.get();
		ProbeState state = new ProbeState(initialSelectTechniqueId, ignoreHidden, allowDomainExpansionLifecycle);
		PROBE.set(state);
		CANDIDATE.remove();
		try {
			changeSelection.run();
		} finally {
			restore(PROBE, previous);
			restore(CANDIDATE, previousCandidate);
		}
		return state.snapshot();
	}

	public static boolean isProbeActive() {
		return PROBE.get() != null;
	}

	public static boolean isIgnoringHiddenProbe() {
		ProbeState state = PROBE.get();
		return state != null && state.ignoreHidden;
	}

	public static boolean isAllowingDomainExpansionLifecycleProbe() {
		ProbeState state = PROBE.get();
		return state != null && state.allowDomainExpansionLifecycle;
	}

	public static void captureSpecializedCandidate() {
		ProbeState state = PROBE.get();
		if (state != null) {
			state.specializedCandidate = true;
		}
	}

	@Nullable
	public static CandidateContext getCurrentCandidate() {
		return CANDIDATE.get();
	}

	/**
	 * Makes this candidate the current one and returns the one it replaces. Inside a probe the
	 * first candidate is recorded.
	 */
	@Nullable
	public static CandidateContext enterCandidate(CandidateContext candidate) {
		CandidateContext previous = CANDIDATE.get();
		CANDIDATE.set(candidate);
		ProbeState state = PROBE.get();
		if (state != null && candidate != null && !state.candidateCaptured && !state.validationCaptured && !state.decisionCaptured) {
			state.candidateCaptured = true;
			state.curseTechniqueId = candidate.curseTechniqueId();
			state.selectTechniqueId = candidate.selectTechniqueId();
			state.candidateName = candidate.canonicalName();
		}
		return previous;
	}

	public static void exitCandidate(@Nullable CandidateContext previous) {
		restore(CANDIDATE, previous);
	}

	/**
	 * Records the skip result of the probed candidate. Results for other candidates are ignored.
	 */
	public static void captureProbeValidation(double techniqueValue, double selectValue, boolean skipped) {
		ProbeState state = PROBE.get();
		if (state == null || state.validationCaptured) {
			return;
		}
		int techniqueId = (int) Math.round(techniqueValue);
		int selectId = (int) Math.round(selectValue);
		if (state.hasIds() && (state.curseTechniqueId != techniqueId || state.selectTechniqueId != selectId)) {
			return;
		}
		state.validationCaptured = true;
		state.curseTechniqueId = techniqueId;
		state.selectTechniqueId = selectId;
		state.skipped = skipped;
	}

	/**
	 * Records the decided definition of the probed candidate. Decisions for other candidates are
	 * ignored.
	 */
	public static void captureProbeDecision(boolean passive, boolean physicalAttack, double cost, double playerCt, double playerSelect, String techniqueName) {
		ProbeState state = PROBE.get();
		if (state == null || state.decisionCaptured) {
			return;
		}
		int techniqueId = (int) Math.round(playerCt);
		int selectId = (int) Math.round(playerSelect);
		if (state.hasIds() && (state.curseTechniqueId != techniqueId || state.selectTechniqueId != selectId)) {
			return;
		}
		state.decisionCaptured = true;
		state.curseTechniqueId = techniqueId;
		state.selectTechniqueId = selectId;
		state.decisionName = techniqueName;
		state.cost = cost;
		state.passive = passive;
		state.physical = physicalAttack;
	}

	private static <T> void restore(ThreadLocal<T> local, @Nullable T value) {
		if (value == null) {
			local.remove();
		} else {
			local.set(value);
		}
	}
}
