/*
 * Classifies an entity type id in two ways: as a curse-user body, by a fixed list of paths in the
 * jujutsucraft namespace, or as a human body, by asking the body-health API.
 */
package com.miravio.jja.feature.jja.technique.family.kenjaku;

import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

final class KenjakuBodyHumanClassifier {
	/**
	 * The listed paths match only when the namespace is jujutsucraft.
	 */
	private static final Set<String> CURSE_USER_BODY_PATHS = Set.of(
			"geto_suguru_curse_user",
			"curse_user",
			"curse_user_1",
			"q",
			"mimiko",
			"nanako",
			"negi_toshihisa",
			"larue",
			"miguel",
			"kumiya_juzo",
			"awasaka_jiro",
			"shigemo_haruta",
			"suda_manami",
			"bayer");

	private KenjakuBodyHumanClassifier() {
	}

	static boolean isHumanBody(@Nullable ResourceLocation entityTypeId) {
		// A null id is passed on to the API as a null string.
		return JjaBodyHealthApi.isHumanEntityTypeId(entityTypeId == null ? null : entityTypeId.toString());
	}

	static boolean isCurseUserBody(@Nullable ResourceLocation entityTypeId) {
		// A null id gives false.
		return entityTypeId != null && "jujutsucraft".equals(entityTypeId.m_135827_()) && CURSE_USER_BODY_PATHS.contains(entityTypeId.m_135815_());
	}
}
