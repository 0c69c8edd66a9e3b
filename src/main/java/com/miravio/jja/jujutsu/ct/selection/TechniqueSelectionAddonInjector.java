/*
 * Fills an empty technique-selection slot with an addon candidate; the slot counts as empty when
 * both the current and compared names equal the dash placeholder. Lookup tries the okkotsu source,
 * then the addon catalog, then the rozetsu source. Okkotsu and rozetsu hits count as specialized
 * and are reported to an active definition probe. Hidden candidates are dropped unless the probe
 * ignores hidden entries.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ct.jjc.selection.JjcTechniqueDefinitionProbeContext;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class TechniqueSelectionAddonInjector
{
	private static final String EMPTY_NAME = "-----";

	private TechniqueSelectionAddonInjector()
	{
	}

	public static TechniqueSelectionCandidate resolveEmptySlotCandidate(@Nullable Entity entity, String currentName, Object comparedValue, double curseTechniqueId, double selectTechniqueId)
	{
		// Both values must equal the placeholder, and comparedValue is an Object, so any
		// non-string fails equals and leaves the slot untouched.
		if(!EMPTY_NAME.equals(currentName) || !EMPTY_NAME.equals(comparedValue))
		{
			return TechniqueSelectionCandidate.none(selectTechniqueId);
		}

		boolean specializedCandidate = false;
		// Technique ids arrive as doubles and are rounded, so 4.6 resolves as 5.
		TechniqueSelectionCandidate candidate = TechniqueSelectionFeatureAccess.resolveCandidate("okkotsu", entity, (int)Math.round(curseTechniqueId), (int)Math.round(selectTechniqueId));
		if(!candidate.isEmpty())
		{
			specializedCandidate = true;
		}
		else
		{
			candidate = JjaAddonTechniqueSelectionCatalog.resolveCandidate(entity, (int)Math.round(curseTechniqueId), (int)Math.round(selectTechniqueId));
		}
		if(candidate.isEmpty())
		{
			// Rozetsu is tried last, only when both earlier sources came back empty, and an empty
			// result here is returned as-is.
			candidate = TechniqueSelectionFeatureAccess.resolveCandidate("rozetsu", entity, (int)Math.round(curseTechniqueId), (int)Math.round(selectTechniqueId));
			if(candidate.isEmpty())
			{
				return candidate;
			}
			specializedCandidate = true;
		}
		if(specializedCandidate && JjcTechniqueDefinitionProbeContext.isProbeActive())
		{
			JjcTechniqueDefinitionProbeContext.captureSpecializedCandidate();
		}
		// Hidden candidates resolve to an empty slot unless the probe ignores visibility.
		return !JjcTechniqueDefinitionProbeContext.isIgnoringHiddenProbe() && TechniqueSelectionFeatureAccess.isHidden(entity, (int)Math.round(curseTechniqueId), candidate.name()) ? TechniqueSelectionCandidate.none(selectTechniqueId) : candidate;
	}

	/**
	 * Checks okkotsu and then the catalog, without the rozetsu fallback or the visibility check,
	 * so its answer can differ from what resolveEmptySlotCandidate yields.
	 */
	public static boolean isCurrentAddonCandidate(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId, String canonicalName)
	{
		TechniqueSelectionCandidate candidate = TechniqueSelectionFeatureAccess.resolveCandidate("okkotsu", entity, curseTechniqueId, selectTechniqueId);
		if(candidate.isEmpty())
		{
			candidate = JjaAddonTechniqueSelectionCatalog.resolveCandidate(entity, curseTechniqueId, selectTechniqueId);
		}
		return !candidate.isEmpty() && candidate.name().equals(canonicalName);
	}

	/**
	 * Returns whether a candidate is hidden for the entity, unless hidden
	 * candidates are to be ignored.
	 */
	public static boolean shouldSkipAddonCandidate(@Nullable Entity entity, int curseTechniqueId, String canonicalName, boolean ignoreHidden)
	{
		return !ignoreHidden && TechniqueSelectionFeatureAccess.isHidden(entity, curseTechniqueId, canonicalName);
	}
}
