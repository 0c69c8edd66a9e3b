/*
 * Lets entries copied into Rika's inventory be selected and cast through the shared
 * technique-selection runtime. A selection counts as a registered copy only when the active curse
 * technique is Okkotsu's and the selected value is already a full skill id of at least 100. Every
 * other selection passes through these gates unchanged. For a registered copy, each gate looks the
 * id up in the player's copied-technique inventory and treats the entry as present only when it
 * yields a non-blank display token. At technique start, the started skill value and the cooldown
 * effect are rewritten, and onTechniqueStarted consumes the entry once the curse is lifted.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuReturnRikaService;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bridges JJA-owned copied-from-Rika inventory entries to the upstream selected-technique runtime.
 */
public final class OkkotsuRegisteredCopiedTechniqueService {
	private static final int OKKOTSU_CT_ID = 5;
	private static final int MIN_REAL_SKILL_ID = 100;
	private static final String LITERAL_DISPLAY_PREFIX = "jja.okkotsu.copied.literal:";
	private static final String GENERIC_COPIED_NAME_EN = "Copied Cursed Technique";
	private static final String GENERIC_COPIED_NAME_JA = "コピーした術式";
	/**
	 * Canonical translation keys for copied skill ids. A key found here wins over the entry's
	 * shikigami name, and several ids may share one key, as the last three entries do.
	 */
	private static final java.util.Map<Integer, String> COPIED_SKILL_DISPLAY_NAMES = java.util.Map.ofEntries(
			java.util.Map.entry(105, "jujutsu.technique.dismantle"),
			java.util.Map.entry(106, "jujutsu.technique.cleave"),
			java.util.Map.entry(107, "jujutsu.technique.open"),
			java.util.Map.entry(206, "jujutsu.technique.blue"),
			java.util.Map.entry(207, "jujutsu.technique.red"),
			java.util.Map.entry(215, "advancements.skill_hollow_technique_purple.title"),
			java.util.Map.entry(405, "jujutsu.technique.flame_fire"),
			java.util.Map.entry(406, "jujutsu.technique.flame_fire2"),
			java.util.Map.entry(407, "jujutsu.technique.ember_insects"),
			java.util.Map.entry(408, "jujutsu.technique.flame_fire3"),
			java.util.Map.entry(506, "entity.jujutsucraft.shikigami_rika_dhruv"),
			java.util.Map.entry(507, "jujutsu.technique.uro10"),
			java.util.Map.entry(510, "jujutsu.technique.rika1"),
			java.util.Map.entry(515, "entity.jujutsucraft.pure_love_cannon"),
			java.util.Map.entry(605, "entity.jujutsucraft.divine_dog_white"),
			java.util.Map.entry(606, "entity.jujutsucraft.divine_dog_black"),
			java.util.Map.entry(607, "entity.jujutsucraft.divine_dog_totality"),
			java.util.Map.entry(608, "entity.jujutsucraft.nue"),
			java.util.Map.entry(609, "entity.jujutsucraft.great_serpent"),
			java.util.Map.entry(610, "entity.jujutsucraft.toad"),
			java.util.Map.entry(611, "entity.jujutsucraft.max_elephant"),
			java.util.Map.entry(612, "entity.jujutsucraft.rabbit_escape"),
			java.util.Map.entry(613, "entity.jujutsucraft.round_deer"),
			java.util.Map.entry(614, "entity.jujutsucraft.piercing_ox"),
			java.util.Map.entry(615, "entity.jujutsucraft.tiger_funeral"),
			java.util.Map.entry(617, "entity.jujutsucraft.merged_beast_agito"),
			java.util.Map.entry(805, "entity.jujutsucraft.entity_water"),
			java.util.Map.entry(806, "jujutsu.technique.dagon2"),
			java.util.Map.entry(807, "jujutsu.technique.dagon3"),
			java.util.Map.entry(809, "jujutsu.technique.dagon5"),
			java.util.Map.entry(810, "entity.jujutsucraft.bathynomus_giganteus"),
			java.util.Map.entry(1205, "jujutsu.technique.granite_blast"),
			java.util.Map.entry(1206, "jujutsu.technique.granite_blast"),
			java.util.Map.entry(1207, "jujutsu.technique.granite_blast")
	);

	private OkkotsuRegisteredCopiedTechniqueService() {
	}

	/**
	 * For example, technique 5 with selection 105 is a registered copy. Technique 5 with selection
	 * 10 is not, and neither is technique 2 with selection 206.
	 */
	public static boolean isRegisteredCopiedSelection(int curseTechniqueId, int selectedTechnique) {
		return curseTechniqueId == OKKOTSU_CT_ID && selectedTechnique >= MIN_REAL_SKILL_ID;
	}

	/**
	 * A registered copy already holds the full skill id. Other selections become technique times
	 * 100 plus selection, so technique 2 with selection 6 gives 206, while technique 5 with
	 * selection 105 stays 105.
	 */
	public static int resolveSelectedSkillId(Entity source, int curseTechniqueId, int selectedTechnique) {
		return isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)
				? selectedTechnique
				: curseTechniqueId * 100 + selectedTechnique;
	}

	public static int resolveCandidateSkillId(int curseTechniqueId, int selectedTechnique) {
		return isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)
				? selectedTechnique
				: curseTechniqueId * 100 + selectedTechnique;
	}

	/**
	 * Only the copied technique that is currently selected is gated, and any other skill id,
	 * including zero or a negative one, is allowed. The selected copy needs a server player, a
	 * displayable inventory entry and a usable route.
	 */
	public static boolean canStartSelectedCopiedTechnique(LivingEntity source, int skillId) {
		if (!isSelectedRegisteredCopiedTechnique(source, skillId)) {
			return true;
		}

		return source instanceof ServerPlayer player
				&& findDisplayableEntry(player, skillId) != null
				&& canUseCopiedTechniqueRoute(source);
	}

	/**
	 * Returns none for ordinary selections, for sources that are not server players and for
	 * entries with no display token. Otherwise it builds a candidate from the selection id, the
	 * resolved token and the entry's raw cost, with both boolean flags false.
	 */
	public static TechniqueSelectionCandidate resolveSelectionCandidate(
			Entity source,
			int curseTechniqueId,
			int selectedTechnique
	) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)
				|| !(source instanceof ServerPlayer player)) {
			return TechniqueSelectionCandidate.none(selectedTechnique);
		}

		OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = findDisplayableEntry(player, selectedTechnique);
		if (entry == null) {
			return TechniqueSelectionCandidate.none(selectedTechnique);
		}

		String displayToken = resolveDisplayNameToken(entry);
		return new TechniqueSelectionCandidate(
				selectedTechnique,
				displayToken,
				false,
				false,
				entry.rawCost()
		);
	}

	/**
	 * canSave and canActivate apply the same rule. Ordinary selections pass, and a registered copy
	 * needs a displayable entry on a server player.
	 */
	public static boolean canSave(Entity source, int curseTechniqueId, int selectedTechnique) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)) {
			return true;
		}

		return source instanceof ServerPlayer player
				&& findDisplayableEntry(player, selectedTechnique) != null;
	}

	public static boolean canActivate(Entity source, int curseTechniqueId, int selectedTechnique) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)) {
			return true;
		}

		return source instanceof ServerPlayer player
				&& findDisplayableEntry(player, selectedTechnique) != null;
	}

	/**
	 * Unlike resolveRuntimeName, when no displayable entry is found a blank raw name becomes an
	 * empty string instead of being returned as is.
	 */
	public static String normalizeRegisteredName(Entity source, int curseTechniqueId, int selectedTechnique, String rawName) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)) {
			return rawName;
		}

		if (source instanceof ServerPlayer player) {
			OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = findDisplayableEntry(player, selectedTechnique);
			if (entry != null) {
				return resolveDisplayNameToken(entry);
			}
		}

		return isDisplayableToken(rawName) ? rawName : "";
	}

	public static String resolveRuntimeName(Entity source, int curseTechniqueId, int selectedTechnique, String rawName) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique)) {
			return rawName;
		}

		if (source instanceof ServerPlayer player) {
			OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = findDisplayableEntry(player, selectedTechnique);
			if (entry != null) {
				return resolveDisplayNameToken(entry);
			}
		}

		return rawName;
	}

	/**
	 * Tokens are tried in this order: the canonical key for the skill id, then a non-blank
	 * shikigami name, then the per-skill inventory token if the entry has a custom hover name.
	 * Failing all three, the result is an empty string, which findDisplayableEntry treats as
	 * absent. For example, an unmapped id with a blank shikigami name and customHoverName true
	 * yields the inventory token for that id.
	 */
	public static String resolveDisplayNameToken(OkkotsuRikaInventoryService.CopiedTechniqueEntry entry) {
		if (entry == null) {
			return "";
		}

		String canonicalName = canonicalNameForSkill(entry.skillId());
		if (!canonicalName.isEmpty()) {
			return canonicalName;
		}

		if (!entry.shikigamiName().isBlank()) {
			return entry.shikigamiName();
		}

		return entry.customHoverName() ? inventoryDisplayNameToken(entry.skillId()) : "";
	}

	private static String canonicalNameForSkill(int skillId) {
		return COPIED_SKILL_DISPLAY_NAMES.getOrDefault(skillId, "");
	}

	public static boolean isInventoryDisplayNameToken(String token) {
		return token != null && token.startsWith("jja.okkotsu.copied.skill:");
	}

	/**
	 * Reverses inventoryDisplayNameToken by parsing the digits after the prefix back into a skill
	 * id and returning that entry's hover name. This lookup skips the displayability check. A
	 * non-numeric suffix or a missing entry gives null.
	 */
	public static Component resolveInventoryDisplayName(Entity source, String token) {
		if (!(source instanceof ServerPlayer player) || !isInventoryDisplayNameToken(token)) {
			return null;
		}

		try {
			int skillId = Integer.parseInt(token.substring("jja.okkotsu.copied.skill:".length()));
			OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = OkkotsuRikaInventoryService
					.findCopiedTechnique(player, skillId);
			return entry == null ? null : entry.hoverName();
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	/**
	 * Replaces the started skill value with the selected registered copy's id. Zero from the
	 * resolver means there is none, and the original value is kept.
	 */
	public static double resolveStartedSkillValue(Entity source, double originalSkill) {
		int selectedSkillId = resolveSelectedRegisteredCopiedSkillId(source);
		return selectedSkillId > 0 ? selectedSkillId : originalSkill;
	}

	/**
	 * Swaps the generic cooldown effect for the Rika cooldown effect when the skill recorded on
	 * the source is a Rika skill. The same instance comes back when neither the effect nor the
	 * duration changes. Otherwise a new instance uses durationTicks and keeps the amplifier and
	 * the other three settings.
	 */
	public static MobEffectInstance resolveStartedCooldownEffect(
			Entity source,
			MobEffectInstance effectInstance,
			int durationTicks
	) {
		if (effectInstance == null) {
			return null;
		}

		MobEffect resolvedEffect = effectInstance.m_19544_();
		if (resolvedEffect == JjcEffects.get(JjcEffect.COOLDOWN_TIME)
				&& OkkotsuReturnRikaService.isRikaSkill(resolveCurrentStartedSkillId(source))) {
			resolvedEffect = JjaMobEffects.COOLDOWN_TIME_RIKA.get();
		}

		if (resolvedEffect == effectInstance.m_19544_() && durationTicks == effectInstance.m_19557_()) {
			return effectInstance;
		}

		return new MobEffectInstance(
				resolvedEffect,
				durationTicks,
				effectInstance.m_19564_(),
				effectInstance.m_19571_(),
				effectInstance.m_19572_(),
				effectInstance.m_19575_()
		);
	}

	/**
	 * The entry is consumed only when the recorded started skill is the same registered copy the
	 * player has selected, and only once the curse-is-lifted advancement is held. Before that, the
	 * entry stays in the inventory after use.
	 */
	public static void onTechniqueStarted(Entity source) {
		if (!(source instanceof ServerPlayer player)) {
			return;
		}

		int selectedSkillId = resolveSelectedRegisteredCopiedSkillId(player);
		if (selectedSkillId <= 0) {
			return;
		}

		if (resolveCurrentStartedSkillId(player) != selectedSkillId) {
			return;
		}

		if (PlayerAdvancementService.has(player, OkkotsuRikaRules.SKILL_CURSE_IS_LIFTED_ID)) {
			OkkotsuRikaInventoryService.consumeCopiedTechnique(player, selectedSkillId);
		}
	}

	/**
	 * This is the shared presence test for the start, selection, save, activate and naming paths.
	 * An entry whose token resolves to empty is reported as null.
	 */
	private static OkkotsuRikaInventoryService.CopiedTechniqueEntry findDisplayableEntry(ServerPlayer player, int skillId) {
		OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = OkkotsuRikaInventoryService
				.findCopiedTechnique(player, skillId);
		return isDisplayableToken(resolveDisplayNameToken(entry)) ? entry : null;
	}

	private static boolean canUseCopiedTechniqueRoute(LivingEntity source) {
		boolean rikaLocated = JjcTechniqueLogic.locateRika(source.m_9236_(), source);
		boolean domainExpansion = source.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
		boolean failed = source.getPersistentData().m_128471_("Failed");
		return canUseCopiedTechniqueRoute(rikaLocated, domainExpansion, failed);
	}

	/**
	 * A located Rika is enough on its own. Otherwise an active domain expansion counts only when
	 * Failed is not set, so no Rika with the domain active and Failed set gives false.
	 */
	static boolean canUseCopiedTechniqueRoute(boolean rikaLocated, boolean domainExpansion, boolean failed) {
		return rikaLocated || (domainExpansion && !failed);
	}

	/**
	 * The stored selection is rounded, so 104.6 becomes 105. The result is zero when the entity
	 * has no player state or the selection is not a registered copy, and since real copied ids are
	 * at least 100, zero never collides with one.
	 */
	private static int resolveSelectedRegisteredCopiedSkillId(Entity source) {
		JjcPlayerState vars = JjcPlayerStates.find(source);
		if (vars == null) {
			return 0;
		}

		int curseTechniqueId = JjcPlayerStates.activeTechniqueId(source);
		int selectedTechnique = (int) Math.round(vars.PlayerSelectCurseTechnique);
		return isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique) ? selectedTechnique : 0;
	}

	private static boolean isSelectedRegisteredCopiedTechnique(Entity source, int skillId) {
		return skillId > 0 && resolveSelectedRegisteredCopiedSkillId(source) == skillId;
	}

	private static int resolveCurrentStartedSkillId(Entity source) {
		return source == null ? 0 : (int) Math.round(source.getPersistentData().m_128459_("skill"));
	}

	private static boolean isDisplayableToken(String token) {
		return token != null && !token.isBlank();
	}

	private static String inventoryDisplayNameToken(int skillId) {
		return "jja.okkotsu.copied.skill:" + skillId;
	}

}
