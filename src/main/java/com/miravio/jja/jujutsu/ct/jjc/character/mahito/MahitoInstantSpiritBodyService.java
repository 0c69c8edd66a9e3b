/*
 * Decides how Mahito's instant spirit body selection behaves depending on whether the entity
 * currently has the instant spirit body effect. When curse technique 15 with select 15 is chosen
 * while transformed, the selection becomes a cancel technique: its canonical name switches to the
 * cancel name, its base cost drops to zero and it is flagged as both passive and physical. A
 * transformed user of technique 15 also registers under context 15015. Each entity-taking overload
 * reads the effect and delegates to a boolean overload, so callers without an entity can pass the
 * transformed flag directly; cancelInstantSpiritBody performs the actual cancel.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.mahito;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MahitoInstantSpiritBodyService {
	public static final int CURSE_TECHNIQUE_ID = 15;
	public static final int IDLE_TRANSFIGURATION_SELECT = 5;
	public static final int INSTANT_SPIRIT_BODY_SELECT = 15;
	public static final int TRANSFORMED_REGISTRATION_CONTEXT_ID = 15015;
	public static final int INFINITE_EFFECT_DURATION = -1;
	public static final String IDLE_TRANSFIGURATION_KEY = "jujutsu.technique.idle_transfiguration";
	public static final String IDLE_TRANSFIGURATION_NAME_KEY = "jujutsu.technique.mahito_idel_mutation";
	public static final String INSTANT_SPIRIT_BODY_EFFECT_NAME_KEY = "effect.instant_spirit_bodyof_distorted_killing_effect";
	public static final String CANCEL_NAME_KEY = "jujutsu.technique.cancel";
	/**
	 * The canonical names are the key strings joined with ": ", so the cancel name is the instant
	 * spirit body name followed by ": " and the cancel key; isCancelCanonicalName and the name
	 * normalizing compare against these exact strings.
	 */
	public static final String INSTANT_SPIRIT_BODY_CANONICAL_NAME = IDLE_TRANSFIGURATION_NAME_KEY + ": "
			+ INSTANT_SPIRIT_BODY_EFFECT_NAME_KEY;
	public static final String CANCEL_CANONICAL_NAME = INSTANT_SPIRIT_BODY_CANONICAL_NAME + ": "
			+ CANCEL_NAME_KEY;

	private MahitoInstantSpiritBodyService() {
	}

	/**
	 * Null and non-living entities fail the instanceof test and give false without any effect
	 * lookup.
	 */
	public static boolean hasInstantSpiritBodyEffect(@Nullable Entity entity) {
		return entity instanceof LivingEntity livingEntity
				&& livingEntity.m_21023_(JjcEffects.get(JjcEffect.INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT));
	}

	public static boolean isInstantSpiritBodySelection(int curseTechniqueId, int selectTechniqueId) {
		return curseTechniqueId == CURSE_TECHNIQUE_ID && selectTechniqueId == INSTANT_SPIRIT_BODY_SELECT;
	}

	public static boolean shouldUseCancelTechnique(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId) {
		return shouldUseCancelTechnique(curseTechniqueId, selectTechniqueId, hasInstantSpiritBodyEffect(entity));
	}

	/**
	 * Both conditions are needed, e.g. (15, 15, true) gives true, while (15, 5, true) or (15, 15,
	 * false) give false.
	 */
	public static boolean shouldUseCancelTechnique(int curseTechniqueId, int selectTechniqueId, boolean transformed) {
		return transformed && isInstantSpiritBodySelection(curseTechniqueId, selectTechniqueId);
	}

	public static int resolveRegistrationContextId(@Nullable Entity entity, int curseTechniqueId) {
		return resolveRegistrationContextId(curseTechniqueId, hasInstantSpiritBodyEffect(entity));
	}

	/**
	 * The select id plays no part here; only technique 15 is remapped, so (15, true) gives 15015
	 * while (15, false) and (7, true) return 15 and 7 unchanged.
	 */
	public static int resolveRegistrationContextId(int curseTechniqueId, boolean transformed) {
		return curseTechniqueId == CURSE_TECHNIQUE_ID && transformed
				? TRANSFORMED_REGISTRATION_CONTEXT_ID
				: curseTechniqueId;
	}

	public static String resolveCanonicalName(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId,
			String canonicalName) {
		return resolveCanonicalName(curseTechniqueId, selectTechniqueId, canonicalName,
				hasInstantSpiritBodyEffect(entity));
	}

	/**
	 * Example: (15, 15, any name, true) returns the cancel name, while (15, 15, cancel name,
	 * false) falls through and is mapped back to the instant spirit body name.
	 */
	public static String resolveCanonicalName(int curseTechniqueId, int selectTechniqueId, String canonicalName,
			boolean transformed) {
		return shouldUseCancelTechnique(curseTechniqueId, selectTechniqueId, transformed)
				? CANCEL_CANONICAL_NAME
				: normalizeInstantSpiritBodyName(canonicalName);
	}

	public static double resolveBaseCost(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId,
			double baseCost) {
		return shouldUseCancelTechnique(entity, curseTechniqueId, selectTechniqueId) ? 0.0 : baseCost;
	}

	/**
	 * A cancel costs nothing, and every other selection keeps the cost the caller passed.
	 */
	public static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double baseCost,
			boolean transformed) {
		return shouldUseCancelTechnique(curseTechniqueId, selectTechniqueId, transformed) ? 0.0 : baseCost;
	}

	/**
	 * The cancel case forces passive to true, and otherwise the caller's flag passes through.
	 */
	public static boolean resolvePassiveTechnique(int curseTechniqueId, int selectTechniqueId, boolean passive,
			boolean transformed) {
		return shouldUseCancelTechnique(curseTechniqueId, selectTechniqueId, transformed) || passive;
	}

	/**
	 * The cancel case forces physical to true, and otherwise the caller's flag passes through.
	 */
	public static boolean resolvePhysicalAttack(int curseTechniqueId, int selectTechniqueId, boolean physical,
			boolean transformed) {
		return shouldUseCancelTechnique(curseTechniqueId, selectTechniqueId, transformed) || physical;
	}

	public static boolean isCancelCanonicalName(String canonicalName) {
		return CANCEL_CANONICAL_NAME.equals(canonicalName);
	}

	/**
	 * With no effect, or a null entity, nothing is changed and false is returned.
	 */
	public static boolean cancelInstantSpiritBody(@Nullable Entity entity) {
		if (!hasInstantSpiritBodyEffect(entity)) {
			return false;
		}
		// The instant spirit body and cursed technique effects are removed only when the level is
		// not client side.
		if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.INSTANT_SPIRIT_BODYOF_DISTORTED_KILLING_EFFECT));
			livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
		}
		// The "skill" value is reset to 0 on both sides, and true is returned even on the client;
		// entity is non-null here because the effect check passed.
		entity.getPersistentData().m_128347_("skill", 0.0);
		return true;
	}

	/**
	 * A null name becomes an empty string, and a cancel name reverts to the instant spirit body
	 * name when the cancel case does not apply.
	 */
	private static String normalizeInstantSpiritBodyName(String canonicalName) {
		if (canonicalName == null) {
			return "";
		}
		return CANCEL_CANONICAL_NAME.equals(canonicalName) ? INSTANT_SPIRIT_BODY_CANONICAL_NAME : canonicalName;
	}
}
