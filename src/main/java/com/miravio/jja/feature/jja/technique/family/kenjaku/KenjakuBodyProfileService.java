/*
 * Builds a body entry that snapshots a living target: type id, display name, the copied technique
 * and level, texture name and resource path, profession flags, and six-eyes and twinned flags. The
 * profession uses the same order as the disguise targeting service's per-entity lookup, and that
 * service later reads these stored flags.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class KenjakuBodyProfileService {
	private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
	private static final String TEXTURE_PREFIX = "textures/entities/";
	private static final String TEXTURE_SUFFIX = ".png";

	private KenjakuBodyProfileService() {
	}

	/**
	 * If the type has no registry key, both id strings are empty and the six-eyes and twinned
	 * flags are false. The profession can still come from persistent data.
	 */
	public static JjaPlayerStateApi.KenjakuBodyEntry createBodyEntry(LivingEntity target, int copiedTechnique, int copiedLevel) {
		ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
		String entityTypeIdString = entityTypeId == null ? "" : entityTypeId.toString();
		String textureName = resolveTextureName(target);
		BodyProfession profession = resolveBodyProfession(target, entityTypeId);
		return new JjaPlayerStateApi.KenjakuBodyEntry(
				entityTypeIdString,
				target.m_5446_().getString(),
				copiedTechnique,
				copiedLevel,
				textureName,
				resolveTextureResource(textureName),
				entityTypeId == null ? "" : entityTypeId.m_135815_(),
				profession.jujutsuSorcerer(),
				profession.curseUser(),
				profession.cursedSpirit(),
				hasSixEyesBody(entityTypeId),
				hasTwinnedBody(target, entityTypeId));
	}

	/**
	 * Example: "abc" becomes "jujutsucraft:textures/entities/abc.png". A null or blank name gives
	 * "".
	 */
	static String resolveTextureResource(String textureName) {
		if (textureName == null || textureName.isBlank()) {
			return "";
		}
		return ResourceLocation.fromNamespaceAndPath(JUJUTSUCRAFT_NAMESPACE, TEXTURE_PREFIX + textureName + TEXTURE_SUFFIX).toString();
	}

	// Entities that expose a getTexture() method are read reflectively; others have no texture name
	private static String resolveTextureName(LivingEntity target) {
		try {
			// getMethod finds only public methods, inherited ones included. A failure inside
			// getTexture arrives wrapped as InvocationTargetException and also yields "".
			Method method = target.getClass().getMethod("getTexture");
			Object value = method.invoke(target);
			return value instanceof String textureName ? textureName : "";
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
			return "";
		}
	}

	/**
	 * True only for the two listed paths in the jujutsucraft namespace.
	 */
	private static boolean hasSixEyesBody(ResourceLocation entityTypeId) {
		if (entityTypeId == null || !JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_())) {
			return false;
		}
		String path = entityTypeId.m_135815_();
		return "gojo_satoru".equals(path) || "gojo_satoru_school_days".equals(path);
	}

	/**
	 * The sukuna_perfect type always counts. Otherwise the target must be a SukunaFushiguroEntity
	 * whose synced perfect-mode data value is true.
	 */
	private static boolean hasTwinnedBody(LivingEntity target, ResourceLocation entityTypeId) {
		if (entityTypeId == null || !JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_())) {
			return false;
		}
		if ("sukuna_perfect".equals(entityTypeId.m_135815_())) {
			return true;
		}
		return target instanceof SukunaFushiguroEntity sukunaFushiguro
				&& sukunaFushiguro.m_20088_().m_135370_(SukunaFushiguroEntity.DATA_perfect_mode);
	}

	/**
	 * Persistent-data flags win in the order spirit, curse user, sorcerer. After them the
	 * curse-user path list is checked before the human check.
	 */
	private static BodyProfession resolveBodyProfession(LivingEntity target, ResourceLocation entityTypeId) {
		CompoundTag data = target.getPersistentData();
		if (data.m_128471_("CursedSpirit")) {
			return BodyProfession.CURSED_SPIRIT;
		}
		if (data.m_128471_("CurseUser")) {
			return BodyProfession.CURSE_USER;
		}
		if (data.m_128471_("JujutsuSorcerer")) {
			return BodyProfession.JUJUTSU_SORCERER;
		}
		if (KenjakuBodyHumanClassifier.isCurseUserBody(entityTypeId)) {
			return BodyProfession.CURSE_USER;
		}
		if (KenjakuBodyHumanClassifier.isHumanBody(entityTypeId)) {
			return BodyProfession.JUJUTSU_SORCERER;
		}
		return BodyProfession.NONE;
	}

	/**
	 * Each constant sets exactly one flag, because a single entity resolves to one profession
	 * here.
	 */
	private record BodyProfession(boolean jujutsuSorcerer, boolean curseUser, boolean cursedSpirit) {
		private static final BodyProfession NONE = new BodyProfession(false, false, false);
		private static final BodyProfession JUJUTSU_SORCERER = new BodyProfession(true, false, false);
		private static final BodyProfession CURSE_USER = new BodyProfession(false, true, false);
		private static final BodyProfession CURSED_SPIRIT = new BodyProfession(false, false, true);
	}
}
