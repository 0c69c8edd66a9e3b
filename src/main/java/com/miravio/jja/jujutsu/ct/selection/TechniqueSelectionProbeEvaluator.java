package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ct.jjc.selection.JjcTechniqueDefinitionProbeContext;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Scopes the candidate the JJC selection procedure is testing, so that the validation rules and a
 * running definition probe see which technique the result belongs to.
 */
public final class TechniqueSelectionProbeEvaluator {
	private TechniqueSelectionProbeEvaluator() {
	}

	/**
	 * Ids are rounded to the nearest int; a null name counts as empty. Closing the scope restores
	 * the candidate that was current before.
	 */
	public static CandidateProbeScope beginCandidate(@Nullable Entity entity, double curseTechniqueId, double selectTechniqueId, @Nullable String name) {
		JjcTechniqueDefinitionProbeContext.CandidateContext candidate = new JjcTechniqueDefinitionProbeContext.CandidateContext(
			(int) Math.round(curseTechniqueId),
			(int) Math.round(selectTechniqueId),
			name == null ? "" : name);
		return new CandidateProbeScope(JjcTechniqueDefinitionProbeContext.enterCandidate(candidate));
	}

	public static final class CandidateProbeScope implements AutoCloseable {
		@Nullable
		private final JjcTechniqueDefinitionProbeContext.CandidateContext previous;
		private boolean closed;

		private CandidateProbeScope(@Nullable JjcTechniqueDefinitionProbeContext.CandidateContext previous) {
			this.previous = previous;
		}

		@Override
		public void close() {
			if (!this.closed) {
				this.closed = true;
				JjcTechniqueDefinitionProbeContext.exitCandidate(this.previous);
			}
		}
	}
}
