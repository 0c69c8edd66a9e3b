/*
 * Okkotsu (curse technique 5) selections of 100 or more are treated as full skill ids of copied
 * techniques held in Rika's inventory. The selection, save, activation and naming checks pass
 * every other selection through unchanged. For copied selections they require a ServerPlayer
 * owning an entry with a displayable name. At technique start the started value and the cooldown
 * effect can be rewritten, and the copied entry is consumed.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.effect.JjaMobEffects;
import com.miravio.jja.feature.jja.technique.shared.selection.TechniqueSelectionCandidate;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LocateRikaProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class OkkotsuRegisteredCopiedTechniqueService {
	private static final int OKKOTSU_CT_ID = 5;
	/**
	 * Below this a selection is an index within the technique's own list; from 100 up it is
	 * already a full skill id.
	 */
	private static final int MIN_REAL_SKILL_ID = 100;
	/**
	 * Marks a token that carries a raw hover name instead of a translation key.
	 */
	private static final String LITERAL_DISPLAY_PREFIX = "jja.okkotsu.copied.literal:";
	private static final String GENERIC_COPIED_NAME_EN = "Copied Cursed Technique";
	private static final String GENERIC_COPIED_NAME_JA = "コピーした術式";
	/**
	 * Translation keys by full skill id, tried first when naming a copied entry; 1205 to 1207
	 * share one key.
	 */
	private static final Map<Integer, String> COPIED_SKILL_DISPLAY_NAMES = Map.ofEntries(
			Map.entry(105, "jujutsu.technique.dismantle"),
			Map.entry(106, "jujutsu.technique.cleave"),
			Map.entry(107, "jujutsu.technique.open"),
			Map.entry(206, "jujutsu.technique.blue"),
			Map.entry(207, "jujutsu.technique.red"),
			Map.entry(215, "advancements.skill_hollow_technique_purple.title"),
			Map.entry(405, "jujutsu.technique.flame_fire"),
			Map.entry(406, "jujutsu.technique.flame_fire2"),
			Map.entry(407, "jujutsu.technique.ember_insects"),
			Map.entry(408, "jujutsu.technique.flame_fire3"),
			Map.entry(506, "entity.jujutsucraft.shikigami_rika_dhruv"),
			Map.entry(507, "jujutsu.technique.uro10"),
			Map.entry(510, "jujutsu.technique.rika1"),
			Map.entry(515, "entity.jujutsucraft.pure_love_cannon"),
			Map.entry(605, "entity.jujutsucraft.divine_dog_white"),
			Map.entry(606, "entity.jujutsucraft.divine_dog_black"),
			Map.entry(607, "entity.jujutsucraft.divine_dog_totality"),
			Map.entry(608, "entity.jujutsucraft.nue"),
			Map.entry(609, "entity.jujutsucraft.great_serpent"),
			Map.entry(610, "entity.jujutsucraft.toad"),
			Map.entry(611, "entity.jujutsucraft.max_elephant"),
			Map.entry(612, "entity.jujutsucraft.rabbit_escape"),
			Map.entry(613, "entity.jujutsucraft.round_deer"),
			Map.entry(614, "entity.jujutsucraft.piercing_ox"),
			Map.entry(615, "entity.jujutsucraft.tiger_funeral"),
			Map.entry(617, "entity.jujutsucraft.merged_beast_agito"),
			Map.entry(805, "entity.jujutsucraft.entity_water"),
			Map.entry(806, "jujutsu.technique.dagon2"),
			Map.entry(807, "jujutsu.technique.dagon3"),
			Map.entry(809, "jujutsu.technique.dagon5"),
			Map.entry(810, "entity.jujutsucraft.bathynomus_giganteus"),
			Map.entry(1205, "jujutsu.technique.granite_blast"),
			Map.entry(1206, "jujutsu.technique.granite_blast"),
			Map.entry(1207, "jujutsu.technique.granite_blast"));

	private OkkotsuRegisteredCopiedTechniqueService() {
	}

	/**
	 * For example (5, 105) is true, while (5, 10) and (2, 105) are false.
	 */
	public static boolean isRegisteredCopiedSelection(int curseTechniqueId, int selectedTechnique) {
		return curseTechniqueId == OKKOTSU_CT_ID && selectedTechnique >= MIN_REAL_SKILL_ID;
	}

	/**
	 * Copied selections are already ids, and other selections combine as technique * 100 + index.
	 * So (5, 10) gives 510, (2, 7) gives 207 and (5, 105) stays 105.
	 */
	public static int resolveSelectedSkillId(Entity entity, int curseTechniqueId, int selectedTechnique) {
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
	 * Returns true for any skill that is not the player's current copied selection, so ordinary
	 * techniques are never blocked here. The current copied skill needs a displayable inventory
	 * entry and must also pass the route check.
	 */
	public static boolean canStartSelectedCopiedTechnique(LivingEntity entity, int skillId) {
		if (!isSelectedRegisteredCopiedTechnique(entity, skillId))
			return true;
		return entity instanceof ServerPlayer player
				&& findDisplayableEntry(player, skillId) != null
				&& canUseCopiedTechniqueRoute(entity);
	}

	/**
	 * Yields an empty candidate for non-copied selections, non-player entities or entries without
	 * a displayable name. Otherwise the candidate carries the skill id, the display token and the
	 * entry's raw cost.
	 */
	public static TechniqueSelectionCandidate resolveSelectionCandidate(Entity entity, int curseTechniqueId,
			int selectedTechnique) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique))
			return TechniqueSelectionCandidate.none(selectedTechnique);
		if (!(entity instanceof ServerPlayer player))
			return TechniqueSelectionCandidate.none(selectedTechnique);
		OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = findDisplayableEntry(player, selectedTechnique);
		if (entry == null)
			return TechniqueSelectionCandidate.none(selectedTechnique);
		return new TechniqueSelectionCandidate(selectedTechnique, resolveDisplayNameToken(entry), false, false,
				entry.rawCost());
	}

	/**
	 * canActivate applies the same rule: non-copied selections pass, and copied ones need a
	 * displayable entry owned by a ServerPlayer.
	 */
	public static boolean canSave(Entity entity, int curseTechniqueId, int selectedTechnique) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique))
			return true;
		return entity instanceof ServerPlayer player && findDisplayableEntry(player, selectedTechnique) != null;
	}

	public static boolean canActivate(Entity entity, int curseTechniqueId, int selectedTechnique) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique))
			return true;
		return entity instanceof ServerPlayer player && findDisplayableEntry(player, selectedTechnique) != null;
	}

	/**
	 * When a copied selection has no displayable entry, the incoming name is kept only if it is
	 * itself displayable and otherwise becomes "", so placeholder names are blanked.
	 * resolveRuntimeName instead returns the name untouched.
	 */
	public static String normalizeRegisteredName(Entity entity, int curseTechniqueId, int selectedTechnique,
			String name) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique))
			return name;
		if (entity instanceof ServerPlayer player) {
			OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = findDisplayableEntry(player, selectedTechnique);
			if (entry != null)
				return resolveDisplayNameToken(entry);
		}
		return isDisplayableToken(name) ? name : "";
	}

	public static String resolveRuntimeName(Entity entity, int curseTechniqueId, int selectedTechnique, String name) {
		if (!isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique))
			return name;
		if (entity instanceof ServerPlayer player) {
			OkkotsuRikaInventoryService.CopiedTechniqueEntry entry = findDisplayableEntry(player, selectedTechnique);
			if (entry != null)
				return resolveDisplayNameToken(entry);
		}
		return name;
	}

	/**
	 * Picks the first usable name in order: the translation key for the skill id, then the
	 * shikigami name, then the hover name with the literal prefix. For example, hover name "Foo"
	 * becomes "jja.okkotsu.copied.literal:Foo". "" means nothing usable, including for a null
	 * entry.
	 */
	public static String resolveDisplayNameToken(OkkotsuRikaInventoryService.CopiedTechniqueEntry entry) {
		if (entry == null)
			return "";
		String realSkillName = canonicalNameForSkill(entry.skillId());
		if (!realSkillName.isEmpty())
			return realSkillName;
		if (!entry.shikigamiName().isBlank())
			return entry.shikigamiName();
		// 独自の hover 名があれば、それを literal トークンとして表示に使う。
		if (entry.customHoverName() && !isGenericCopiedTechniqueName(entry.hoverName()))
			return literalDisplayNameToken(entry.hoverName());
		return "";
	}

	private static String canonicalNameForSkill(int skillId) {
		return COPIED_SKILL_DISPLAY_NAMES.getOrDefault(skillId, "");
	}

	public static boolean isLiteralDisplayNameToken(String canonicalName) {
		return canonicalName != null && canonicalName.startsWith(LITERAL_DISPLAY_PREFIX);
	}

	public static String unwrapLiteralDisplayNameToken(String canonicalName) {
		return isLiteralDisplayNameToken(canonicalName)
				? canonicalName.substring(LITERAL_DISPLAY_PREFIX.length())
				: canonicalName;
	}

	/**
	 * A lookup result of 0 means no copied selection is active, so the original value is kept.
	 */
	public static double resolveStartedSkillValue(Entity entity, double originalValue) {
		int selectedSkillId = resolveSelectedRegisteredCopiedSkillId(entity);
		return selectedSkillId > 0 ? selectedSkillId : originalValue;
	}

	/**
	 * Substitutes the Rika cooldown for the generic cooldown when the persistent "skill" value
	 * rounds to 510. The original instance is returned when neither the effect nor the duration
	 * changes; otherwise a new instance copies the remaining fields.
	 */
	public static MobEffectInstance resolveStartedCooldownEffect(Entity entity, MobEffectInstance effectInstance,
			int duration) {
		if (effectInstance == null)
			return null;
		MobEffect effect = effectInstance.m_19544_();
		if (effect == JujutsucraftModMobEffects.COOLDOWN_TIME.get()
				&& OkkotsuReturnRikaService.isRikaSkill(resolveCurrentStartedSkillId(entity)))
			effect = JjaMobEffects.COOLDOWN_TIME_RIKA.get();
		if (effect == effectInstance.m_19544_() && duration == effectInstance.m_19557_())
			return effectInstance;
		return new MobEffectInstance(effect, duration, effectInstance.m_19564_(),
				effectInstance.m_19571_(), effectInstance.m_19572_(), effectInstance.m_19575_());
	}

	/**
	 * The entry is consumed only when the started skill equals the current copied selection, so
	 * starting any other technique leaves the inventory alone. It also happens only for players
	 * holding SKILL_CURSE_IS_LIFTED_ID.
	 */
	public static void onTechniqueStarted(Entity entity) {
		if (!(entity instanceof ServerPlayer player))
			return;
		int selectedSkillId = resolveSelectedRegisteredCopiedSkillId(player);
		if (selectedSkillId <= 0 || resolveCurrentStartedSkillId(player) != selectedSkillId)
			return;
		if (!JjaPlayerProgressionApi.has(player, OkkotsuRikaRules.SKILL_CURSE_IS_LIFTED_ID))
			return;
		OkkotsuRikaInventoryService.consumeCopiedTechnique(player, selectedSkillId);
	}

	/**
	 * A null lookup gives "" from resolveDisplayNameToken and is rejected, so callers make a
	 * single null check.
	 */
	private static OkkotsuRikaInventoryService.CopiedTechniqueEntry findDisplayableEntry(
			ServerPlayer player, int skillId) {
		OkkotsuRikaInventoryService.CopiedTechniqueEntry entry =
				OkkotsuRikaInventoryService.findCopiedTechnique(player, skillId);
		return isDisplayableToken(resolveDisplayNameToken(entry)) ? entry : null;
	}

	private static boolean canUseCopiedTechniqueRoute(LivingEntity entity) {
		boolean rikaLocated = LocateRikaProcedure.execute(entity.m_9236_(), entity);
		boolean domainExpansion = entity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
		boolean failed = entity.getPersistentData().m_128471_("Failed");
		return canUseCopiedTechniqueRoute(rikaLocated, domainExpansion, failed);
	}

	/**
	 * && binds tighter than ||, so a located Rika always passes. Otherwise an active domain
	 * expansion passes unless "Failed" is set, so (false, true, true) gives false.
	 */
	static boolean canUseCopiedTechniqueRoute(boolean rikaLocated, boolean domainExpansion, boolean failed) {
		return rikaLocated || domainExpansion && !failed;
	}

	/**
	 * Returns 0 when player variables are missing or the rounded selection is not a copied one. A
	 * value of 0 can't clash with a real copied id, which is at least 100.
	 */
	private static int resolveSelectedRegisteredCopiedSkillId(Entity entity) {
		JujutsucraftModVariables.PlayerVariables playerVars = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
		if (playerVars == null)
			return 0;
		int curseTechniqueId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity);
		int selectedTechnique = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
		return isRegisteredCopiedSelection(curseTechniqueId, selectedTechnique) ? selectedTechnique : 0;
	}

	private static boolean isSelectedRegisteredCopiedTechnique(Entity entity, int skillId) {
		return skillId > 0 && resolveSelectedRegisteredCopiedSkillId(entity) == skillId;
	}

	private static int resolveCurrentStartedSkillId(Entity entity) {
		return entity == null ? 0 : (int) Math.round(entity.getPersistentData().m_128459_("skill"));
	}

	private static boolean isDisplayableToken(String name) {
		return name != null && !name.isBlank() && !isGenericCopiedTechniqueName(name);
	}

	private static boolean isGenericCopiedTechniqueName(String hoverName) {
		return hoverName == null
				|| hoverName.isBlank()
				|| GENERIC_COPIED_NAME_EN.equals(hoverName)
				|| GENERIC_COPIED_NAME_JA.equals(hoverName);
	}

	private static String literalDisplayNameToken(String hoverName) {
		return LITERAL_DISPLAY_PREFIX + hoverName;
	}
}
