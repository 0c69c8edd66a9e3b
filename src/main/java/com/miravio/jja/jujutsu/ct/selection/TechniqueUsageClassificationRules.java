/*
 * Adjusts whether a selected technique counts as passive or physical, starting from the caller's
 * original flag. Itadori's deep-concentration select is forced passive and non-physical, and
 * Sukuna's dismantle-combo-3 select is forced non-physical. Three Yorozu selects become passive
 * and non-physical while their matching state is active. Entity overloads read that state from the
 * world or from effects, while package-private overloads take it as booleans with the same
 * outcomes.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TechniqueUsageClassificationRules
{
	private static final int SUKUNA_TECHNIQUE_ID = 1;
	private static final int DISMANTLE_COMBO_3_SELECT = 13;
	private static final int ITADORI_TECHNIQUE_ID = 21;
	private static final int DEEP_CONCENTRATION_SELECT = 18;
	private static final int YOROZU_TECHNIQUE_ID = 39;
	private static final int LIQUID_METAL_SELECT = 12;
	private static final int INSECT_ARMOR_SELECT = 14;
	private static final int TRUE_SPHERE_SELECT = 15;

	private TechniqueUsageClassificationRules()
	{
	}

	/**
	 * Deep concentration returns true before any entity lookup; otherwise a Yorozu cancellation or
	 * the original flag makes the select passive, so this method can only turn the flag on.
	 */
	public static boolean resolvePassive(@Nullable Entity entity, int techniqueId, int selectId, boolean originalPassive)
	{
		if(techniqueId == ITADORI_TECHNIQUE_ID && selectId == DEEP_CONCENTRATION_SELECT)
		{
			return true;
		}
		return isYorozuCancellation(entity, techniqueId, selectId) || originalPassive;
	}

	public static boolean resolvePhysical(@Nullable Entity entity, int techniqueId, int selectId, boolean originalPhysical)
	{
		// The ternary binds after all three || terms, so any match gives false and otherwise
		// originalPhysical is kept; this method can only turn the flag off.
		return techniqueId == SUKUNA_TECHNIQUE_ID && selectId == DISMANTLE_COMBO_3_SELECT
				|| techniqueId == ITADORI_TECHNIQUE_ID && selectId == DEEP_CONCENTRATION_SELECT
				|| isYorozuCancellation(entity, techniqueId, selectId) ? false : originalPhysical;
	}

	static boolean resolvePassive(int techniqueId, int selectId, boolean originalPassive, boolean liquidMetalActive, boolean insectArmorActive, boolean trueSphereActive)
	{
		if(techniqueId == ITADORI_TECHNIQUE_ID && selectId == DEEP_CONCENTRATION_SELECT)
		{
			return true;
		}
		return isYorozuCancellation(techniqueId, selectId, liquidMetalActive, insectArmorActive, trueSphereActive) || originalPassive;
	}

	/**
	 * Applies the same rules as the entity overload, checked one at a time; for example, Yorozu
	 * (39) with select 14 and insectArmorActive true returns false even if originalPhysical is
	 * true.
	 */
	static boolean resolvePhysical(int techniqueId, int selectId, boolean originalPhysical, boolean liquidMetalActive, boolean insectArmorActive, boolean trueSphereActive)
	{
		if(techniqueId == SUKUNA_TECHNIQUE_ID && selectId == DISMANTLE_COMBO_3_SELECT)
		{
			return false;
		}
		if(techniqueId == ITADORI_TECHNIQUE_ID && selectId == DEEP_CONCENTRATION_SELECT)
		{
			return false;
		}
		if(isYorozuCancellation(techniqueId, selectId, liquidMetalActive, insectArmorActive, trueSphereActive))
		{
			return false;
		}
		return originalPhysical;
	}

	private static boolean isYorozuCancellation(int techniqueId, int selectId, boolean liquidMetalActive, boolean insectArmorActive, boolean trueSphereActive)
	{
		if(techniqueId != YOROZU_TECHNIQUE_ID)
		{
			return false;
		}
		return switch(selectId)
		{
			case LIQUID_METAL_SELECT -> liquidMetalActive;
			case INSECT_ARMOR_SELECT -> insectArmorActive;
			case TRUE_SPHERE_SELECT -> trueSphereActive;
			default -> false;
		};
	}

	/**
	 * A null entity or a non-Yorozu technique never cancels, and only selects 12, 14 and 15 look
	 * up state, each in a different way.
	 */
	private static boolean isYorozuCancellation(@Nullable Entity entity, int techniqueId, int selectId)
	{
		if(entity == null || techniqueId != YOROZU_TECHNIQUE_ID)
		{
			return false;
		}
		return switch(selectId)
		{
			case LIQUID_METAL_SELECT -> hasLiquidMetal(entity);
			case INSECT_ARMOR_SELECT -> hasInsectArmor(entity);
			case TRUE_SPHERE_SELECT -> hasTrueSphere(entity);
			default -> false;
		};
	}

	private static boolean hasLiquidMetal(@Nullable Entity entity)
	{
		return entity != null && JjcTechniqueLogic.locateLiquidMetal(entity.m_9236_(), entity);
	}

	private static boolean hasInsectArmor(@Nullable Entity entity)
	{
		// Insect armor is a mob effect, so only living entities can have it, and other entities
		// return false.
		return entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JjcEffects.get(JjcEffect.INSECT_ARMOR_TECHNIQUE));
	}

	private static boolean hasTrueSphere(@Nullable Entity entity)
	{
		return entity != null && JjcTechniqueLogic.locateTrueSphere(entity.m_9236_(), entity);
	}
}
