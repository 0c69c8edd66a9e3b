/*
 * Routes string keys from the selection code to per-character services. canSelect maps a feature
 * key to its unlock check, resolveCandidate maps a source name to a candidate resolver, and
 * executeSelection runs the kenjaku selection. Unknown keys fall back to false, an empty candidate
 * or no action, so a misspelled key disables the feature without any error.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ct.character.geto.GetoTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.inumaki.InumakiTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.ct.character.itadori.ItadoriTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.mahito.MahitoTransfigurationRules;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchSelection;
import com.miravio.jja.jujutsu.ct.management.TechniqueVisibilityService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

final class TechniqueSelectionFeatureAccess
{
	private TechniqueSelectionFeatureAccess()
	{
	}

	/**
	 * Returns false for any key not listed, so a new feature needs a case here before it can ever
	 * be selected.
	 */
	static boolean canSelect(String key, Entity entity)
	{
		return switch(key)
		{
			case "gojo_teleport" -> GojoTechniqueSelectionService.canSelectTeleport(entity);
			case "inumaki_return" -> InumakiTechniqueSelectionService.canSelectReturn(entity);
			case "megumi_shadow" -> MegumiShadowTechniqueSelectionService.hasShadowUnlock(entity);
			case "itadori_suppress" -> ItadoriTechniqueSelectionService.canSelectSuppressSukuna(entity);
			case "geto_attraction" -> GetoTechniqueSelectionService.canSelectCursedSpiritAttraction(entity);
			case "mahito_self_transfiguration" -> MahitoTransfigurationRules.canSelectSelfIdleTransfiguration(entity);
			case "effective_sukuna" -> EffectiveSukunaService.isEffectiveSukuna(entity);
			default -> false;
		};
	}

	/**
	 * Acts as the single delegation point for visibility; TechniqueSelectionAddonInjector uses it
	 * both for the empty-slot filter and for shouldSkipAddonCandidate.
	 */
	static boolean isHidden(Entity entity, int techniqueId, String name)
	{
		return TechniqueVisibilityService.isHiddenCandidate(entity, techniqueId, name);
	}

	/**
	 * Only okkotsu and rozetsu are known sources, and any other string yields an empty candidate
	 * built with selectId.
	 */
	static TechniqueSelectionCandidate resolveCandidate(String source, Entity entity, int techniqueId, int selectId)
	{
		return switch(source)
		{
			case "okkotsu" -> OkkotsuRegisteredCopiedTechniqueService.resolveSelectionCandidate(entity, techniqueId, selectId);
			case "rozetsu" -> RozetsuSnatchSelection.resolveCandidate(entity, techniqueId, selectId);
			default -> TechniqueSelectionCandidate.none(selectId);
		};
	}

	/**
	 * Any key other than kenjaku is a no-op.
	 */
	static void executeSelection(String key, LevelAccessor world, double x, double y, double z, Entity entity)
	{
		if("kenjaku".equals(key))
		{
			KenjakuTechniqueSelectionService.select(world, x, y, z, entity);
		}
	}
}
