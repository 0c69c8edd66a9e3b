/*
 * Classifies living entities and entity type ids for the body-health system, mostly by entity-type
 * tags. Players, types tagged jja:humanoid and a ZeninNaoyaCursedSpiritEntity in one form count as
 * compatible, and forge:human marks a human profile. The render-profile check builds on both.
 * Core-loss rules decide whether losing a part is survivable: head loss never is, other non-torso
 * parts always are, and torso loss needs compatibility plus a cursed-spirit flag or a not_living
 * or ten_shadows_technique tag. Entity overloads read the live type, while ResourceLocation
 * overloads look the type up in the Forge registry and then apply the same tag checks.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.ZeninNaoyaCursedSpiritEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class BodyHealthEntityProfile {
	private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
	private static final String KEY_CURSED_SPIRIT = "CursedSpirit";
	/**
	 * isNaoyaFinalHumanoidForm accepts only the DATA_form value equal to this constant.
	 */
	private static final int ZENIN_NAOYA_HUMANOID_FORM = 3;
	/**
	 * Entity type path that is denied the humanoid render profile even though its type is tagged
	 * forge:human.
	 */
	private static final String NON_STANDARD_HUMAN_RENDER_PROFILE_PATH = "dhruv_lakdawalla";

	private BodyHealthEntityProfile() {
	}

	public static boolean isCompatible(@Nullable LivingEntity entity) {
		if (entity instanceof Player) {
			return true;
		}
		return isTagged(entity, "jja", "humanoid") || isNaoyaFinalHumanoidForm(entity);
	}

	public static boolean isCompatible(@Nullable ResourceLocation entityTypeId) {
		return isEntityTypeTagged(entityTypeId, entityTypeTag("jja", "humanoid"));
	}

	public static boolean isHumanProfile(@Nullable LivingEntity entity) {
		// Players are excluded, so a player returns false here even though isCompatible returns
		// true for it.
		return !(entity instanceof Player) && isTagged(entity, "forge", "human");
	}

	public static boolean isHumanProfile(@Nullable ResourceLocation entityTypeId) {
		return isEntityTypeTagged(entityTypeId, entityTypeTag("forge", "human"));
	}

	public static boolean isHumanEntityTypeId(@Nullable String entityTypeId) {
		return isHumanProfile(parseEntityTypeId(entityTypeId));
	}

	public static boolean isHumanoidRenderProfile(@Nullable LivingEntity entity) {
		if (entity instanceof Player) {
			return true;
		}
		return isNaoyaFinalHumanoidForm(entity)
				|| isHumanoidRenderProfile(entityTypeId(entity));
	}

	/**
	 * Human-tagged types are decided by the path check alone, so the excluded path returns false
	 * even if the type is also tagged humanoid. Other types fall back to the humanoid tag.
	 */
	static boolean isHumanoidRenderProfile(@Nullable ResourceLocation entityTypeId) {
		if (isHumanProfile(entityTypeId)) {
			// entityTypeId cannot be null here, because isHumanProfile returns true only after a
			// registry hit.
			return !NON_STANDARD_HUMAN_RENDER_PROFILE_PATH.equals(entityTypeId.m_135815_());
		}
		return isCompatible(entityTypeId);
	}

	public static boolean isCoreLossSurvivable(@Nullable LivingEntity entity) {
		return isCoreLossSurvivable(entity, BodyPart.TORSO);
	}

	public static boolean isCoreLossSurvivable(@Nullable LivingEntity entity,
			BodyPart depletedPart) {
		if (entity == null) {
			return false;
		}
		if (depletedPart == BodyPart.HEAD) {
			return false;
		}
		if (depletedPart != BodyPart.TORSO) {
			return true;
		}
		// Players survive torso loss only with the CursedSpirit flag set, whatever their tags.
		if (entity instanceof Player) {
			return isCursedSpirit(entity);
		}
		return isCoreLossSurvivable(isCompatible(entity), isCursedSpirit(entity),
				isNotLiving(entity) || isTenShadowsTechnique(entity), depletedPart);
	}

	/**
	 * Overload for type ids that always judges a torso loss, using flags the caller supplies.
	 */
	static boolean isCoreLossSurvivable(@Nullable ResourceLocation entityTypeId, boolean cursedSpirit,
			boolean tagAllowsCoreLoss) {
		return isCoreLossSurvivable(isCompatible(entityTypeId), cursedSpirit, tagAllowsCoreLoss, BodyPart.TORSO);
	}

	/**
	 * Decision core, for example compatible=true, cursedSpirit=false, tagAllowsCoreLoss=true with
	 * TORSO gives true. compatible=false makes every torso loss fatal.
	 */
	static boolean isCoreLossSurvivable(boolean compatible, boolean cursedSpirit,
			boolean tagAllowsCoreLoss, BodyPart depletedPart) {
		if (depletedPart == BodyPart.HEAD) {
			return false;
		}
		if (depletedPart != BodyPart.TORSO) {
			return true;
		}
		return compatible && (cursedSpirit || tagAllowsCoreLoss);
	}

	public static boolean isCursedSpirit(@Nullable Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(KEY_CURSED_SPIRIT);
	}

	private static boolean isNotLiving(LivingEntity entity) {
		return entity.m_6095_().m_204039_(entityTypeTag("forge", "not_living"));
	}

	private static boolean isTenShadowsTechnique(LivingEntity entity) {
		return entity.m_6095_().m_204039_(entityTypeTag(JUJUTSUCRAFT_NAMESPACE,
				"ten_shadows_technique"));
	}

	/**
	 * The null check here is what lets isCompatible accept a null entity.
	 */
	private static boolean isTagged(LivingEntity entity, String namespace, String path) {
		return entity != null && entity.m_6095_().m_204039_(entityTypeTag(namespace, path));
	}

	private static boolean isEntityTypeTagged(@Nullable ResourceLocation entityTypeId,
			TagKey<EntityType<?>> tag) {
		EntityType<?> entityType = entityTypeId == null ? null
				: ForgeRegistries.ENTITY_TYPES.getValue(entityTypeId);
		// A null id or a registry miss counts as untagged.
		return entityType != null && entityType.m_204039_(tag);
	}

	private static boolean isNaoyaFinalHumanoidForm(@Nullable LivingEntity entity) {
		if (entity instanceof ZeninNaoyaCursedSpiritEntity naoya) {
			return naoya.m_20088_().m_135370_(ZeninNaoyaCursedSpiritEntity.DATA_form)
					== ZENIN_NAOYA_HUMANOID_FORM;
		}
		return false;
	}

	private static TagKey<EntityType<?>> entityTypeTag(String namespace, String path) {
		return TagKey.m_203882_(Registries.f_256939_,
				ResourceLocation.fromNamespaceAndPath(namespace, path));
	}

	@Nullable
	private static ResourceLocation parseEntityTypeId(@Nullable String entityTypeId) {
		if (entityTypeId == null || entityTypeId.isBlank()) {
			return null;
		}
		// An id without a namespace is read as jujutsucraft, so "foo" becomes jujutsucraft:foo.
		if (!entityTypeId.contains(":")) {
			return ResourceLocation.m_135820_(JUJUTSUCRAFT_NAMESPACE + ":" + entityTypeId);
		}
		return ResourceLocation.m_135820_(entityTypeId);
	}

	@Nullable
	private static ResourceLocation entityTypeId(@Nullable LivingEntity entity) {
		// A null entity gives a null id, which every ResourceLocation overload treats as untagged.
		return entity == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
	}
}
