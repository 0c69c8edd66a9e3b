/*
 * Decides whether Megumi's registered techniques (CT id 6) may be saved or activated, and which
 * technique name they run under. Any other CT id passes every check and keeps its source name.
 * canSave and canActivate both require the shadow unlock for slot 16. canActivate also refuses an
 * untamed shikigami in slot 11 or 18 while that slot's variant branch input is active.
 * resolveRuntimeName reads the three variant branch inputs and the untamed state, then resolves a
 * name. That resolution first normalizes any shifted name back to its base, then swaps in a
 * shifted name only when the base matches, the variant input is set and the variant is unlocked.
 */
package com.miravio.jja.jujutsu.ct.slots;

import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowTechniqueSelectionService;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class MegumiTechniqueRegistrationRule implements TechniqueRegistrationRule {
	/**
	 * The only CT id these rules touch; every method returns its pass-through result for other
	 * ids.
	 */
	private static final int MEGUMI_CT_ID = 6;
	private static final String SHIFT_NUE_TECHNIQUE_NAME = "entity.jujutsucraft.nue_totality";
	private static final String SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME = "jujutsu.technique.choso3";
	private static final String SHIFT_MAHORAGA_TECHNIQUE_NAME = "item.jujutsucraft.mahoraga_wheel_helmet";
	private static final String NUE_TECHNIQUE_NAME = "entity.jujutsucraft.nue";
	private static final String MAX_ELEPHANT_TECHNIQUE_NAME = "entity.jujutsucraft.max_elephant";
	private static final String MAHORAGA_TECHNIQUE_NAME = "entity.jujutsucraft.eight_handled_sword_divergent_sila_divine_general_mahoraga";

	@Override
	public boolean canSave(@Nullable Entity caster, int ctId, int shiftTechniqueNumber, String sourceTechniqueName) {
		// For Megumi, only slot 16 is gated by the shadow unlock; every other slot can always be
		// saved.
		return ctId != MEGUMI_CT_ID
				|| shiftTechniqueNumber != 16
				|| MegumiShadowTechniqueSelectionService.hasShadowUnlock(caster);
	}

	@Override
	public boolean canActivate(@Nullable Entity caster, int ctId, int shiftTechniqueNumber, String sourceTechniqueName) {
		if (ctId != MEGUMI_CT_ID) {
			return true;
		}
		if (shiftTechniqueNumber == 16 && !MegumiShadowTechniqueSelectionService.hasShadowUnlock(caster)) {
			return false;
		}
		// Example: slot 11 with the max elephant variant input active, no tamed state stored and
		// no skill_max_elephant advancement gives false. Without the variant input the untamed
		// summon may still activate.
		if (shouldCancelUntamedVariant(caster, shiftTechniqueNumber) && isUntamedSelection(caster, shiftTechniqueNumber)) {
			return false;
		}
		return true;
	}

	@Override
	public String resolveRuntimeName(@Nullable Entity caster, int ctId, int shiftTechniqueNumber, String sourceTechniqueName) {
		if (ctId != MEGUMI_CT_ID) {
			return sourceTechniqueName;
		}

		boolean untamedSelection = isUntamedSelection(caster, shiftTechniqueNumber);
		boolean nueVariant = effectiveBranchInput(caster, "megumi_nue_variant");
		boolean maxElephantVariant = effectiveBranchInput(caster, "megumi_max_elephant_variant");
		boolean mahoragaVariant = effectiveBranchInput(caster, "megumi_mahoraga_variant");
		// The Nue variant has no unlock check. Mahoraga's unlock is simply "not untamed", while
		// Max Elephant also needs both Max Elephant advancements.
		return resolveTechniqueName(
				sourceTechniqueName,
				nueVariant,
				maxElephantVariant,
				mahoragaVariant,
				untamedSelection,
				isMaxElephantVariantUnlocked(caster, untamedSelection),
				!untamedSelection);
	}

	/**
	 * Package-visible overload that treats both unlocks as granted, so only the branch flags and
	 * the untamed state decide the result.
	 */
	static String resolveTechniqueName(String sourceTechniqueName, boolean nueVariant, boolean maxElephantVariant,
			boolean mahoragaVariant, boolean untamedSelection) {
		return resolveTechniqueName(sourceTechniqueName, nueVariant, maxElephantVariant, mahoragaVariant,
				untamedSelection, true, true);
	}

	private static String resolveTechniqueName(String sourceTechniqueName, boolean nueVariant, boolean maxElephantVariant,
			boolean mahoragaVariant, boolean untamedSelection, boolean maxElephantVariantUnlocked,
			boolean mahoragaVariantUnlocked) {
		// Normalizing first makes an already-shifted input resolve like its base. For example,
		// choso3 with maxElephantVariant false comes back as the max_elephant name.
		String baseTechniqueName = normalizeTechniqueName(sourceTechniqueName);
		// An untamed selection keeps the base name even when a variant input is set.
		if (untamedSelection) {
			return baseTechniqueName;
		}
		if (NUE_TECHNIQUE_NAME.equals(baseTechniqueName) && nueVariant) {
			return SHIFT_NUE_TECHNIQUE_NAME;
		}
		if (MAX_ELEPHANT_TECHNIQUE_NAME.equals(baseTechniqueName) && maxElephantVariant && maxElephantVariantUnlocked) {
			return SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME;
		}
		if (MAHORAGA_TECHNIQUE_NAME.equals(baseTechniqueName) && mahoragaVariant && mahoragaVariantUnlocked) {
			return SHIFT_MAHORAGA_TECHNIQUE_NAME;
		}
		return baseTechniqueName;
	}

	private static boolean shouldCancelUntamedVariant(@Nullable Entity caster, int shiftTechniqueNumber) {
		return switch (shiftTechniqueNumber) {
		case 11 ->
				effectiveBranchInput(caster, "megumi_max_elephant_variant");
		case 18 ->
				effectiveBranchInput(caster, "megumi_mahoraga_variant");
		default -> false;
		};
	}

	private static boolean effectiveBranchInput(@Nullable Entity caster, String actionId) {
		return TechniqueRegistrationBehavior.resolveEffectiveBranchInput(caster, MEGUMI_CT_ID, actionId);
	}

	private static boolean isUntamedSelection(@Nullable Entity caster, int shiftTechniqueNumber) {
		// A null caster or a non-positive slot never counts as untamed.
		if (caster == null || shiftTechniqueNumber <= 0) {
			return false;
		}

		// Slot 8 maps to case 608, which checks tamed index 4 and skill_nue. Slots 16, 17 and
		// those outside 8 to 18 fall to default and never count as untamed.
		return switch (600 + shiftTechniqueNumber) {
		case 608 -> !isTamed(caster, 4, "skill_nue");
		case 609 ->
				!isTamed(caster, 5, "skill_great_serpent");
		case 610 ->
				!isTamed(caster, 6, "skill_toad");
		case 611 ->
				!isTamed(caster, 7, "skill_max_elephant");
		case 612 ->
				!isTamed(caster, 8, "skill_rabbit_escape");
		case 613 ->
				!isTamed(caster, 9, "skill_round_deer");
		case 614 ->
				!isTamed(caster, 10, "skill_piercing_ox");
		case 615 ->
				!isTamed(caster, 11, "skill_tiger_funeral");
		case 618 ->
				!isTamed(caster, 14, "skill_mahoraga");
		default -> false;
		};
	}

	private static boolean isTamed(Entity caster, int techniqueIndex, String advancementPath) {
		// Either the stored TenShadowsTechnique value for this index, as judged by the resolver,
		// or the matching advancement is enough to count as tamed.
		return MegumiSummonBranchResolver.isTamedState(caster.getPersistentData()
				.m_128459_("TenShadowsTechnique" + techniqueIndex))
				|| hasAdvancement(caster, advancementPath);
	}

	private static boolean isMaxElephantVariantUnlocked(@Nullable Entity caster, boolean untamedSelection) {
		return !untamedSelection
				&& hasAdvancement(caster, "skill_max_elephant")
				&& hasAdvancement(caster, "skill_max_elephant_piercing_blood");
	}

	private static boolean hasAdvancement(@Nullable Entity caster, String advancementPath) {
		// Only server players are checked; any other entity, including null, has no advancement
		// here.
		if (caster instanceof ServerPlayer player) {
			Advancement advancement = player.f_8924_.m_129889_().m_136041_(
					ResourceLocation.fromNamespaceAndPath("jujutsucraft", Objects.requireNonNull(advancementPath, "advancementPath")));
			// Looks up the jujutsucraft advancement and checks the player's progress on it; an
			// unregistered id yields false instead of failing.
			return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
		}
		return false;
	}

	/**
	 * Maps each of the three shifted names back to its base name; any other name is returned as
	 * given.
	 */
	private static String normalizeTechniqueName(String techniqueName) {
		if (SHIFT_NUE_TECHNIQUE_NAME.equals(techniqueName)) {
			return NUE_TECHNIQUE_NAME;
		}
		if (SHIFT_MAX_ELEPHANT_TECHNIQUE_NAME.equals(techniqueName)) {
			return MAX_ELEPHANT_TECHNIQUE_NAME;
		}
		if (SHIFT_MAHORAGA_TECHNIQUE_NAME.equals(techniqueName)) {
			return MAHORAGA_TECHNIQUE_NAME;
		}
		return techniqueName;
	}
}
