/*
 * Keeps a fixed table of addon techniques keyed by curse technique id and select id, and answers
 * lookups against it. It can report whether an id has entries, the largest ids, the candidate for
 * a pair with or without an availability test, and the free hands a packed skill id needs. Lookups
 * scan in list order and stop at the first match, so only the earlier of two duplicate entries is
 * ever returned. A pair with no match yields TechniqueSelectionCandidate.none for the select id.
 */
package com.miravio.jja.jujutsu.ct.selection;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class JjaAddonTechniqueSelectionCatalog {
	private static final ResourceLocation DOMAIN_EXPANSION_MASTERY_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "mastery_domain_expansion");
	/**
	 * The arguments are, in order: curse id, select id, name key, passive, physical, cost,
	 * required free hands and availability test. One curse id may appear several times with
	 * different select ids, as 33 does with 5, 7 and 16.
	 */
	private static final List<AddonTechniqueDefinition> DEFINITIONS = List.of(
		new AddonTechniqueDefinition(2, 16, "jujutsu.technique.jja_gojo_teleport", true, false, 0.0D, 0, entity -> TechniqueSelectionFeatureAccess.canSelect("gojo_teleport", entity)),
		new AddonTechniqueDefinition(3, 10, "jujutsu.technique.jja_inumaki_return", false, false, 150.0D, 0, entity -> TechniqueSelectionFeatureAccess.canSelect("inumaki_return", entity)),
		new AddonTechniqueDefinition(6, 16, "block.jja.shadow_block", true, false, 0.0D, 0, entity -> TechniqueSelectionFeatureAccess.canSelect("megumi_shadow", entity)),
		new AddonTechniqueDefinition(7, 18, "jujutsu.technique.jja_kashimo_nyoi_staff_recall", true, true, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(21, 7, "jujutsu.technique.jja_itadori_suppress_sukuna", true, true, 0.0D, 0, entity -> TechniqueSelectionFeatureAccess.canSelect("itadori_suppress", entity)),
		new AddonTechniqueDefinition(12, 7, "jujutsu.technique.granite_blast", false, false, 100.0D, 0, entity -> true),
		new AddonTechniqueDefinition(9, 18, "jujutsu.technique.jja_tsukumo_garuda_recall", true, false, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(34, 10, "jujutsu.technique.jja_kugisaki_nail_refill", true, true, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(33, 5, "jujutsu.technique.jja_yaga_doll_creation", true, false, 200.0D, 0, entity -> true),
		new AddonTechniqueDefinition(33, 7, "jujutsu.technique.jja_yaga_doll_summon", true, true, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(33, 16, "jujutsu.technique.cancel", true, true, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(14, 16, "jujutsu.technique.jja_hanami_flower", false, false, 200.0D, 1, entity -> true),
		new AddonTechniqueDefinition(18, 14, "jujutsu.technique.jja_geto_cursed_spirit_attraction", true, false, 0.0D, 1, entity -> TechniqueSelectionFeatureAccess.canSelect("geto_attraction", entity)),
		new AddonTechniqueDefinition(30, 19, "jujutsu.technique.jja_miguel_dodge", true, false, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(15, 17, "jujutsu.technique.idle_transfiguration: jujutsu.technique.jja.recovery", true, false, 0.0D, 0, entity -> TechniqueSelectionFeatureAccess.canSelect("mahito_self_transfiguration", entity)),
		new AddonTechniqueDefinition(22, 2, "jujutsu.technique.attack3", false, true, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(43, 10, "jujutsu.technique.cancel", true, true, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(81, 5, "jujutsu.technique.kenjaku.body_takeover", true, false, 0.0D, 0, entity -> true),
		new AddonTechniqueDefinition(81, 20, "entity.jujutsucraft.entity_womb_profusion", false, false, 1250.0D, 0, JjaAddonTechniqueSelectionCatalog::canSelectDomainExpansion));

	private JjaAddonTechniqueSelectionCatalog() {
	}

	/**
	 * 获取技能定义列表
	 * @return 技能定义
	 */
	static List<AddonTechniqueDefinition> definitions() {
		// List.of gives an unmodifiable list, so callers can read the table but cannot change it.
		return DEFINITIONS;
	}

	/**
	 * 判断是否有该Curse Technique ID对应的插件技能
	 * @param curseTechniqueId 技能ID
	 * @return 是否存在
	 */
	public static boolean hasDefinitionForCurseTechnique(int curseTechniqueId) {
		return DEFINITIONS.stream().anyMatch(definition -> definition.curseTechniqueId() == curseTechniqueId);
	}

	/**
	 *返回数据中定的CTid最大值
	 * @return CTid最大值
	 */
	public static int maxCurseTechniqueId() {
		// An empty table would give 0 through orElse. With the entries above the result is 81.
		return DEFINITIONS.stream()
			.mapToInt(AddonTechniqueDefinition::curseTechniqueId)
			.max()
			.orElse(0);
	}

	/**
	 * 返回数据中定的selectCTid最大值
	 * @return selectCTid最大值
	 */
	public static int maxSelectTechniqueId() {
		// With the current entries this is 20, from the pair of 81 and 20.
		return DEFINITIONS.stream()
			.mapToInt(AddonTechniqueDefinition::selectTechniqueId)
			.max()
			.orElse(0);
	}

	/**
	 * 根据技能ID和选中技能ID解析出技能候补
	 * @param curseTechniqueId 技能ID
	 * @param selectTechniqueId 选中技能ID
	 * @return 技能候补
	 */
	public static TechniqueSelectionCandidate resolveCandidate(int curseTechniqueId, int selectTechniqueId) {
		// Passes a null entity, so each availability test receives null. Tests that always return
		// true still pass.
		return resolveCandidate(null, curseTechniqueId, selectTechniqueId);
	}

	/**
	 * 返回技能定义
	 * @param curseTechniqueId 技能ID
	 * @param selectTechniqueId 选中技能ID
	 * @return 技能候补
	 */
	public static TechniqueSelectionCandidate resolveDefinedCandidate(int curseTechniqueId, int selectTechniqueId) {
		// Skips the availability test entirely, so it can return an entry for which the
		// entity-aware resolveCandidate would return none.
		for (AddonTechniqueDefinition definition : DEFINITIONS) {
			if (definition.matches(curseTechniqueId, selectTechniqueId)) {
				return definition.toCandidate();
			}
		}
		return TechniqueSelectionCandidate.none(selectTechniqueId);
	}

	/**
	 * 返回可用的技能
	 * @param entity 实体
	 * @param curseTechniqueId 技能ID
	 * @param selectTechniqueId 选中技能ID
	 * @return 技能候补
	 */
	public static TechniqueSelectionCandidate resolveCandidate(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId) {
		for (AddonTechniqueDefinition definition : DEFINITIONS) {
			// A matching pair whose test fails does not end the scan. A later entry with the same
			// pair could still match, and otherwise none is returned.
			if (definition.matches(curseTechniqueId, selectTechniqueId) && definition.isAvailable(entity)) {
				return definition.toCandidate();
			}
		}
		return TechniqueSelectionCandidate.none(selectTechniqueId);
	}

	/**
	 * 返回所需的空手数量
	 * @param skillId 技能ID
	 * @return 所需空手数量，未定义时返回 null
	 */
	@Nullable
	public static Integer resolveRequiredFreeHands(int skillId) {
		// Compares against the packed id from skillId. For example, 1416 finds the entry for 14
		// and 16, which needs 1 free hand. Null means no entry, which is different from a required
		// count of 0.
		for (AddonTechniqueDefinition definition : DEFINITIONS) {
			if (definition.skillId() == skillId) {
				return definition.requiredFreeHands();
			}
		}
		return null;
	}

	private static boolean canSelectDomainExpansion(@Nullable Entity entity) {
		// 创造模式或已掌握领域展开的玩家可直接选取
		if (entity instanceof ServerPlayer player) {
			// A server player passing either check is admitted at once. Any other entity,
			// including null, and any player failing both checks fall through to the shared
			// feature test.
			if (player.m_7500_() || PlayerAdvancementService.has(player, DOMAIN_EXPANSION_MASTERY_ID)) {
				return true;
			}
		}

		return TechniqueSelectionFeatureAccess.canSelect("effective_sukuna", entity);
	}
}
