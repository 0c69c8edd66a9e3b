package com.miravio.jja.feature.jja.technique.family.rozetsu;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.JujutsucraftEntityTechniqueResolver;
import com.miravio.jja.feature.jja.technique.shared.selection.TechniqueSelectionCandidate;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonControlService;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVesselEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class RozetsuSnatchService {
	private static final int ROZETSU_CURSE_TECHNIQUE_ID = 43;
	private static final int SUKUNA_CURSE_TECHNIQUE_ID = 1;
	private static final int CHOSO_CURSE_TECHNIQUE_ID = 10;
	private static final int SUKUNA_ITEM_PROFILE_SKILL = 105;
	private static final int SUKUNA_DISMANTLE_COMBO_1_SKILL = 111;
	private static final int SUKUNA_DISMANTLE_COMBO_3_SKILL = 113;
	private static final int CHOSO_ITEM_PROFILE_SKILL = 1005;
	private static final double REQUIRED_DAMAGE_RATIO = 0.05;
	private static final int WEAKNESS_REFRESH_INTERVAL_TICKS = 10;
	private static final int WEAKNESS_DURATION_TICKS = 20;
	private static final String SNATCHED_CANONICAL_PREFIX = "jja.rozetsu.snatch:";
	private static final Map<UUID, Map<UUID, DamageProgress>> DAMAGE_PROGRESS = new HashMap<>();
	private static final Map<UUID, Map<UUID, ExperiencedTechniqueProfile>> PENDING_TECHNIQUE_EXPERIENCE = new HashMap<>();

	private RozetsuSnatchService() {
	}

	public static void recordDamage(LivingEntity target, Entity sourceEntity, float amount) {
		if (target.m_9236_().m_5776_() || amount <= 0.0F)
			return;
		Entity attacker = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(target.m_9236_(), sourceEntity);
		if (!(attacker instanceof ServerPlayer player) || !hasRozetsuTechnique(player))
			return;
		Map<UUID, DamageProgress> progressBySource = DAMAGE_PROGRESS.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
		DamageProgress progress = progressBySource.compute(target.m_20148_(), (ignored, current) -> {
			double total = (current == null ? 0.0 : current.damage()) + amount;
			return new DamageProgress(total, JjaBodyHealthApi.getEffectiveMaxHealth(target));
		});
		if (hasRequiredDamage(progress))
			tryRegisterPendingTechniqueExperience(player, target);
	}

	public static void recordTechniqueExperience(LivingEntity target, DamageSource damageSource) {
		if (target.m_9236_().m_5776_() || !(target instanceof ServerPlayer player) || !hasRozetsuTechnique(player))
			return;
		Entity sourceEntity = damageSource == null ? null : damageSource.m_7639_();
		Entity directEntity = damageSource == null ? null : damageSource.m_7640_();
		Entity source = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(target.m_9236_(), sourceEntity == null ? directEntity : sourceEntity);
		if (!(source instanceof LivingEntity livingSource) || source.m_20148_().equals(player.m_20148_()))
			return;
		ExperiencedTechniqueProfile profile = resolveExperiencedTechniqueProfile(livingSource, damageSource);
		if (profile.curseTechniqueId() == 0 || profile.curseTechniqueId() == ROZETSU_CURSE_TECHNIQUE_ID)
			return;
		DamageProgress progress = DAMAGE_PROGRESS.getOrDefault(player.m_20148_(), Map.of()).get(source.m_20148_());
		if (!hasRequiredDamage(progress)) {
			recordPendingTechniqueExperience(player, livingSource, profile);
			return;
		}
		registerSnatch(player, livingSource, profile);
	}

	public static TechniqueSelectionCandidate resolveCandidate(@Nullable Entity entity, int curseTechniqueId, int selectTechniqueId) {
		if (curseTechniqueId != ROZETSU_CURSE_TECHNIQUE_ID)
			return TechniqueSelectionCandidate.none(selectTechniqueId);
		JjaPlayerStateApi.RozetsuSnatchEntry entry = resolveEntryForSelect(entity, selectTechniqueId);
		if (entry == null)
			return TechniqueSelectionCandidate.none(selectTechniqueId);
		return new TechniqueSelectionCandidate(selectTechniqueId, canonicalName(entry.curseTechniqueId(), entry.profileSkillId()), true, false, 250.0);
	}

	public static boolean onTechniqueStarted(Entity entity) {
		int skillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
		if (skillId / 100 != ROZETSU_CURSE_TECHNIQUE_ID)
			return false;
		int selectId = skillId % 100;
		if (selectId == CHOSO_CURSE_TECHNIQUE_ID)
			return false;
		JjaPlayerStateApi.RozetsuSnatchEntry entry = resolveEntryForSelect(entity, selectId);
		if (entry == null)
			return false;
		int profileSkillId = normalizeProfileSkillId(entry.curseTechniqueId(), entry.profileSkillId());
		UUID summonId = RozetsuSummonService.handleSnatchedVesselSummon(
			entity,
			entry.curseTechniqueId(),
			profileSkillId,
			entry.sourceId(),
			entry.origin(),
			entry.sourceName(),
			entry.sourceEntityTypeId()
		);
		if (summonId != null) {
			JjaPlayerStateApi.moveRozetsuEntryToActive(entity, entry.sourceId(), summonId);
			JjaPlayerStateApi.sync(entity);
		}
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, 0.0);
		return true;
	}

	public static boolean isSnatchedSelect(int selectTechniqueId) {
		return selectIndex(selectTechniqueId) >= 0;
	}

	@Nullable
	public static JjaPlayerStateApi.RozetsuSnatchEntry resolveEntryForSelect(@Nullable Entity entity, int selectTechniqueId) {
		return JjaPlayerStateApi.getRozetsuEntryForSelect(entity, selectTechniqueId);
	}

	public static int selectForEntryIndex(int index) {
		if (index < 0)
			return -1;
		int selectTechniqueId = 8 + index;
		return selectTechniqueId >= CHOSO_CURSE_TECHNIQUE_ID ? selectTechniqueId + 1 : selectTechniqueId;
	}

	public static boolean isSnatchedCanonicalName(@Nullable String canonicalName) {
		return canonicalName != null && canonicalName.startsWith(SNATCHED_CANONICAL_PREFIX);
	}

	public static String canonicalName(int curseTechniqueId, int profileSkillId) {
		return SNATCHED_CANONICAL_PREFIX + curseTechniqueId + ":" + normalizeProfileSkillId(curseTechniqueId, profileSkillId);
	}

	public static String techniqueKey(JjaPlayerStateApi.RozetsuSnatchEntry entry) {
		return techniqueKey(entry.curseTechniqueId(), entry.profileSkillId());
	}

	public static String techniqueKey(JjaPlayerStateApi.RozetsuActiveSnatchEntry entry) {
		return techniqueKey(entry.curseTechniqueId(), entry.profileSkillId());
	}

	public static String techniqueKey(int curseTechniqueId, int profileSkillId) {
		return curseTechniqueId + ":" + normalizeProfileSkillId(curseTechniqueId, profileSkillId);
	}

	public static String resolveRegistrationCandidateKey(int curseTechniqueId, @Nullable String canonicalName, int selectTechniqueId, String fallbackKey) {
		if (curseTechniqueId != ROZETSU_CURSE_TECHNIQUE_ID || !isSnatchedCanonicalName(canonicalName))
			return fallbackKey;
		SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
		return ROZETSU_CURSE_TECHNIQUE_ID + "\u0000" + (key == null ? canonicalName : canonicalName(key.curseTechniqueId(), key.profileSkillId()));
	}

	public static String normalizeRegisteredCanonicalName(Entity entity, int selectTechniqueId, String registeredTechniqueName) {
		if (isSnatchedCanonicalName(registeredTechniqueName)) {
			SnatchedTechniqueKey key = parseCanonicalName(registeredTechniqueName);
			return key == null ? registeredTechniqueName : canonicalName(key.curseTechniqueId(), key.profileSkillId());
		}
		JjaPlayerStateApi.RozetsuSnatchEntry entry = resolveEntryForSelect(entity, selectTechniqueId);
		if (entry == null)
			return registeredTechniqueName == null ? "" : registeredTechniqueName;
		return canonicalName(entry.curseTechniqueId(), entry.profileSkillId());
	}

	public static int resolveSelectForCanonical(Entity entity, @Nullable String canonicalName) {
		SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
		if (key == null)
			return -1;
		if (!JjaPlayerStateApi.hasRozetsuState(entity))
			return -1;
		List<JjaPlayerStateApi.RozetsuSnatchEntry> entries = JjaPlayerStateApi.getRozetsuEntries(entity);
		for (int index = 0; index < entries.size(); index++) {
			JjaPlayerStateApi.RozetsuSnatchEntry entry = entries.get(index);
			if (key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
				return selectForEntryIndex(index);
		}
		return -1;
	}

	public static String resolveDisplayName(Entity entity, @Nullable String canonicalName) {
		SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
		if (key == null)
			return canonicalName == null ? "" : canonicalName;
		JjaPlayerStateApi.RozetsuSnatchEntry entry = resolveRepresentativeEntry(entity, key);
		if (entry != null)
			return Component.m_237110_("jujutsu.technique.rozetsu.snatch", new Object[]{entry.sourceName()}).getString();
		JjaPlayerStateApi.RozetsuActiveSnatchEntry activeEntry = resolveRepresentativeActiveEntry(entity, key);
		if (activeEntry != null)
			return Component.m_237110_("jujutsu.technique.rozetsu.snatch", new Object[]{activeEntry.sourceName()}).getString();
		return canonicalName;
	}

	@Nullable
	public static RozetsuSummonService.SummonCount resolveSnatchedSummonCount(Entity owner, @Nullable String canonicalName) {
		SnatchedTechniqueKey key = parseCanonicalName(canonicalName);
		if (key == null)
			return null;
		if (!JjaPlayerStateApi.hasRozetsuState(owner) || owner == null || !(owner.m_9236_() instanceof ServerLevel serverLevel))
			return new RozetsuSummonService.SummonCount(0, 0);
		int availableEntries = 0;
		for (JjaPlayerStateApi.RozetsuSnatchEntry entry : JjaPlayerStateApi.getRozetsuEntries(owner)) {
			if (key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
				availableEntries++;
		}
		int activeEntries = 0;
		for (JjaPlayerStateApi.RozetsuActiveSnatchEntry entry : JjaPlayerStateApi.getRozetsuActiveEntries(owner)) {
			if (key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
				activeEntries++;
		}
		int currentPoints = RozetsuSummonService.countActivePoints(serverLevel, owner);
		int remainingVesselCapacity = RozetsuSummonRules.resolveAvailableCount(RozetsuSummonRules.SummonKind.VESSEL, currentPoints, RozetsuSummonService.resolveMaxPointsForOwner(owner));
		return new RozetsuSummonService.SummonCount(activeEntries, activeEntries + Math.min(availableEntries, remainingVesselCapacity));
	}

	public static boolean tryRegisterDomainSnatch(Entity owner, Entity target) {
		if (!(owner instanceof ServerPlayer player)
			|| !(target instanceof LivingEntity livingTarget)
			|| owner.m_9236_().m_5776_()
			|| !livingTarget.m_6084_()
			|| !hasRozetsuTechnique(player)
			|| owner.m_20148_().equals(target.m_20148_()))
			return false;
		if (isFriendlySource(player, livingTarget))
			return false;
		ExperiencedTechniqueProfile profile = resolveExperiencedTechniqueProfile(livingTarget, null);
		if (profile.curseTechniqueId() == 0 || profile.curseTechniqueId() == ROZETSU_CURSE_TECHNIQUE_ID)
			return false;
		return registerSnatch(player, livingTarget, profile);
	}

	public static void removeSourceFromAllPlayers(LivingEntity source) {
		if (!(source.m_9236_() instanceof ServerLevel serverLevel))
			return;
		UUID sourceId = source.m_20148_();
		DAMAGE_PROGRESS.values().forEach(progressBySource -> progressBySource.remove(sourceId));
		DAMAGE_PROGRESS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
		PENDING_TECHNIQUE_EXPERIENCE.values().forEach(pendingBySource -> pendingBySource.remove(sourceId));
		PENDING_TECHNIQUE_EXPERIENCE.entrySet().removeIf(entry -> entry.getValue().isEmpty());
		MinecraftServer server = serverLevel.m_7654_();
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (JjaPlayerStateApi.removeRozetsuEntryBySource(player, sourceId))
				JjaPlayerStateApi.sync(player);
		}
		RozetsuSummonService.clearSnatchedTechniqueForSource(server, sourceId);
	}

	public static void removeInheritedVesselOnDeath(LivingEntity entity) {
		if (!RozetsuSummonService.hasSnatchedTechnique(entity))
			return;
		UUID sourceId = entity.getPersistentData().m_128403_("jjaRozetsuSnatchedSourceUuid")
			? entity.getPersistentData().m_128342_("jjaRozetsuSnatchedSourceUuid")
			: null;
		UUID ownerId = parseUuid(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity));
		if (sourceId != null && ownerId != null && entity.m_20194_() != null) {
			ServerPlayer owner = entity.m_20194_().m_6846_().m_11259_(ownerId);
			if (JjaPlayerStateApi.removeRozetsuActive(owner, sourceId))
				JjaPlayerStateApi.sync(owner);
		}
		RozetsuSummonService.clearSnatchedTechnique(entity);
	}

	public static boolean prepareRecallWithoutDeath(Entity entity) {
		if (!RozetsuShikigamiLifetimeRules.isRozetsuShikigami(entity))
			return false;
		restoreActiveForRecall(entity);
		return true;
	}

	public static void restoreActiveForRecall(Entity entity) {
		if (entity == null || !RozetsuSummonService.hasSnatchedTechnique(entity))
			return;
		UUID sourceId = resolveSnatchedSourceId(entity);
		UUID ownerId = parseUuid(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity));
		if (sourceId != null && ownerId != null && entity.m_20194_() != null) {
			ServerPlayer owner = entity.m_20194_().m_6846_().m_11259_(ownerId);
			boolean changed = owner != null && JjaPlayerStateApi.restoreRozetsuActive(owner, sourceId);
			if (owner != null && !changed && isItemOrigin(entity)) {
				JjaPlayerStateApi.RozetsuSnatchEntry itemEntry = createItemEntryFromSummon(entity, sourceId);
				if (itemEntry != null) {
					JjaPlayerStateApi.addOrUpdateRozetsuEntry(owner, itemEntry);
					changed = true;
				}
			}
			if (changed)
				JjaPlayerStateApi.sync(owner);
		}
		RozetsuSummonService.clearSnatchedTechnique(entity);
	}

	public static void refreshWeakness(ServerPlayer player) {
		if (player.f_19797_ % WEAKNESS_REFRESH_INTERVAL_TICKS != 0)
			return;
		if (!JjaPlayerStateApi.hasRozetsuState(player))
			return;
		boolean changed = false;
		for (JjaPlayerStateApi.RozetsuActiveSnatchEntry entry : JjaPlayerStateApi.getRozetsuActiveEntries(player)) {
			if ("item".equals(entry.origin())) {
				Entity summon = resolveEntity(player.f_8924_, entry.summonId());
				if (summon == null || !summon.m_6084_() || summon.m_213877_() || !RozetsuSummonService.hasSnatchedTechnique(summon))
					changed |= JjaPlayerStateApi.removeRozetsuActive(player, entry.sourceId());
				continue;
			}
			LivingEntity source = resolveLivingEntity(player.f_8924_, entry.sourceId());
			if (source == null || !source.m_6084_()) {
				Entity summon = resolveEntity(player.f_8924_, entry.summonId());
				if (summon != null)
					RozetsuSummonService.clearSnatchedTechnique(summon);
				changed |= JjaPlayerStateApi.removeRozetsuActive(player, entry.sourceId());
				continue;
			}
			Entity summon = resolveEntity(player.f_8924_, entry.summonId());
			if (summon != null && summon.m_6084_() && !summon.m_213877_())
				source.m_7292_(new MobEffectInstance(MobEffects.f_19613_, WEAKNESS_DURATION_TICKS, 0, false, false));
			else
				changed |= JjaPlayerStateApi.removeRozetsuActive(player, entry.sourceId());
		}
		for (JjaPlayerStateApi.RozetsuSnatchEntry entry : JjaPlayerStateApi.getRozetsuEntries(player)) {
			if ("item".equals(entry.origin()))
				continue;
			LivingEntity source = resolveLivingEntity(player.f_8924_, entry.sourceId());
			if (source == null || !source.m_6084_())
				changed |= JjaPlayerStateApi.removeRozetsuEntryBySource(player, entry.sourceId());
		}
		if (changed)
			JjaPlayerStateApi.sync(player);
	}

	public static void tickSnatchedVessel(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_() || !entity.getPersistentData().m_128441_("jjaRozetsuSnatchedCurseTechnique") || !(entity.m_9236_() instanceof ServerLevel serverLevel))
			return;
		if (!isItemOrigin(entity)) {
			if (!entity.getPersistentData().m_128403_("jjaRozetsuSnatchedSourceUuid")) {
				RozetsuSummonService.clearSnatchedTechnique(entity);
				return;
			}
			LivingEntity source = resolveLivingEntity(
				serverLevel.m_7654_(),
				entity.getPersistentData().m_128342_("jjaRozetsuSnatchedSourceUuid")
			);
			if (source == null || !source.m_6084_()) {
				RozetsuSummonService.clearSnatchedTechnique(entity);
				return;
			}
		}
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != 0 || entity.f_19797_ % 20 != 0 || !(entity instanceof Mob mob))
			return;
		LivingEntity target = mob.m_5448_();
		if (target == null)
			return;
		if (isFriendlySnatchedVesselTarget(entity, target)) {
			JjaJujutsucraftRuntimeApi.jjaClearMobTarget(mob);
			return;
		}
		int profileSkillId = resolveNextProfileSkillId(entity);
		if (profileSkillId <= 0)
			return;
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(entity, profileSkillId);
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_7292_(new MobEffectInstance((MobEffect) JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 80, 0, false, false));
			livingEntity.m_7292_(new MobEffectInstance((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
		}
	}

	public static boolean tryGrantItemTechnique(ServerPlayer player, Entity target, ItemStack itemStack) {
		ItemTechniqueProfile profile = resolveItemTechniqueProfile(itemStack);
		if (profile == null || !canGrantItemTechnique(player, target))
			return false;
		RozetsuSummonService.applyItemTechnique(
			target,
			createItemSourceId(player, target, profile.curseTechniqueId()),
			profile.sourceName(),
			profile.sourceEntityTypeId(),
			profile.curseTechniqueId(),
			profile.profileSkillId()
		);
		if (!player.m_150110_().f_35937_)
			itemStack.m_41774_(1);
		return true;
	}

	private static boolean registerSnatch(ServerPlayer player, LivingEntity source, ExperiencedTechniqueProfile profile) {
		if (!JjaPlayerStateApi.hasRozetsuState(player))
			return false;
		if (hasSameSnatch(player, source.m_20148_(), profile))
			return false;
		ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_());
		int profileSkillId = normalizeProfileSkillId(profile.curseTechniqueId(), profile.profileSkillId());
		JjaPlayerStateApi.addOrUpdateRozetsuEntry(player, new JjaPlayerStateApi.RozetsuSnatchEntry(
			source.m_20148_(),
			source.m_5446_().getString(),
			entityTypeId == null ? "" : entityTypeId.toString(),
			profile.curseTechniqueId(),
			profileSkillId,
			"source"
		));
		JjaPlayerStateApi.sync(player);
		return true;
	}

	private static void recordPendingTechniqueExperience(ServerPlayer player, LivingEntity source, ExperiencedTechniqueProfile profile) {
		PENDING_TECHNIQUE_EXPERIENCE.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
			.put(source.m_20148_(), profile);
	}

	private static void tryRegisterPendingTechniqueExperience(ServerPlayer player, LivingEntity source) {
		Map<UUID, ExperiencedTechniqueProfile> pendingBySource = PENDING_TECHNIQUE_EXPERIENCE.get(player.m_20148_());
		if (pendingBySource == null)
			return;
		ExperiencedTechniqueProfile profile = pendingBySource.remove(source.m_20148_());
		if (pendingBySource.isEmpty())
			PENDING_TECHNIQUE_EXPERIENCE.remove(player.m_20148_());
		if (profile == null || profile.curseTechniqueId() == 0 || profile.curseTechniqueId() == ROZETSU_CURSE_TECHNIQUE_ID)
			return;
		registerSnatch(player, source, profile);
	}

	private static boolean hasRequiredDamage(@Nullable DamageProgress progress) {
		return progress != null && progress.damage() >= progress.maxHealth() * REQUIRED_DAMAGE_RATIO;
	}

	private static boolean hasSameSnatch(Entity owner, UUID sourceId, ExperiencedTechniqueProfile profile) {
		int profileSkillId = normalizeProfileSkillId(profile.curseTechniqueId(), profile.profileSkillId());
		for (JjaPlayerStateApi.RozetsuSnatchEntry entry : JjaPlayerStateApi.getRozetsuEntries(owner)) {
			if (
				entry.sourceId().equals(sourceId)
					&& entry.curseTechniqueId() == profile.curseTechniqueId()
					&& normalizeProfileSkillId(entry.curseTechniqueId(), entry.profileSkillId()) == profileSkillId
			)
				return true;
		}
		for (JjaPlayerStateApi.RozetsuActiveSnatchEntry entry : JjaPlayerStateApi.getRozetsuActiveEntries(owner)) {
			if (
				entry.sourceId().equals(sourceId)
					&& entry.curseTechniqueId() == profile.curseTechniqueId()
					&& normalizeProfileSkillId(entry.curseTechniqueId(), entry.profileSkillId()) == profileSkillId
			)
				return true;
		}
		return false;
	}

	@Nullable
	private static JjaPlayerStateApi.RozetsuSnatchEntry resolveRepresentativeEntry(Entity entity, SnatchedTechniqueKey key) {
		if (!JjaPlayerStateApi.hasRozetsuState(entity))
			return null;
		for (JjaPlayerStateApi.RozetsuSnatchEntry entry : JjaPlayerStateApi.getRozetsuEntries(entity)) {
			if (key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
				return entry;
		}
		return null;
	}

	@Nullable
	private static JjaPlayerStateApi.RozetsuActiveSnatchEntry resolveRepresentativeActiveEntry(Entity entity, SnatchedTechniqueKey key) {
		if (!JjaPlayerStateApi.hasRozetsuState(entity))
			return null;
		for (JjaPlayerStateApi.RozetsuActiveSnatchEntry entry : JjaPlayerStateApi.getRozetsuActiveEntries(entity)) {
			if (key.matches(entry.curseTechniqueId(), entry.profileSkillId()))
				return entry;
		}
		return null;
	}

	@Nullable
	private static SnatchedTechniqueKey parseCanonicalName(@Nullable String canonicalName) {
		if (!isSnatchedCanonicalName(canonicalName))
			return null;
		String[] parts = canonicalName.substring(SNATCHED_CANONICAL_PREFIX.length()).split(":", -1);
		if (parts.length != 2)
			return null;
		try {
			return new SnatchedTechniqueKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	// Snatched entries start at select 8 and skip select slot 10.
	private static int selectIndex(int selectTechniqueId) {
		if (selectTechniqueId < 8 || selectTechniqueId == CHOSO_CURSE_TECHNIQUE_ID)
			return -1;
		int index = selectTechniqueId - 8;
		return selectTechniqueId > CHOSO_CURSE_TECHNIQUE_ID ? index - 1 : index;
	}

	private static ExperiencedTechniqueProfile resolveExperiencedTechniqueProfile(LivingEntity source, @Nullable DamageSource damageSource) {
		Entity directEntity = damageSource == null ? null : damageSource.m_7640_();
		ExperiencedTechniqueProfile directProfile = resolveObservedTechniqueProfile(JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(directEntity));
		if (directProfile != null)
			return directProfile;
		int sourceSkill = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(source);
		ExperiencedTechniqueProfile sourceProfile = resolveObservedTechniqueProfile(sourceSkill);
		if (sourceProfile != null)
			return sourceProfile;
		return new ExperiencedTechniqueProfile(JujutsucraftEntityTechniqueResolver.resolveCurseTechniqueId(source), 0);
	}

	@Nullable
	private static ExperiencedTechniqueProfile resolveObservedTechniqueProfile(int skillId) {
		if (skillId < 100 || skillId / 100 == ROZETSU_CURSE_TECHNIQUE_ID || isSukunaDismantleComboSkill(skillId))
			return null;
		int curseTechniqueId = skillId / 100;
		return new ExperiencedTechniqueProfile(curseTechniqueId, normalizeProfileSkillId(curseTechniqueId, skillId));
	}

	private static boolean canGrantItemTechnique(ServerPlayer player, Entity target) {
		if (!(target instanceof RozetsuShikigamiVesselEntity vessel))
			return false;
		if (!player.m_20149_().equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(target)))
			return false;
		if (RozetsuSummonService.hasSnatchedTechnique(target))
			return false;
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(target) != 0)
			return false;
		return !vessel.m_21023_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
	}

	@Nullable
	private static ItemTechniqueProfile resolveItemTechniqueProfile(ItemStack itemStack) {
		if (itemStack == null || itemStack.m_41619_())
			return null;
		if (itemStack.m_150930_((Item) JujutsucraftModItems.SUKUNA_FINGER.get())) {
			return new ItemTechniqueProfile(
				SUKUNA_CURSE_TECHNIQUE_ID,
				resolveEntityTypeId((EntityType<?>) JujutsucraftModEntities.SUKUNA.get()),
				((EntityType<?>) JujutsucraftModEntities.SUKUNA.get()).m_20676_().getString(),
				SUKUNA_ITEM_PROFILE_SKILL
			);
		}
		if (itemStack.m_150930_((Item) JujutsucraftModItems.DEATH_PAINTING.get())) {
			return new ItemTechniqueProfile(
				CHOSO_CURSE_TECHNIQUE_ID,
				resolveEntityTypeId((EntityType<?>) JujutsucraftModEntities.CHOSO.get()),
				((EntityType<?>) JujutsucraftModEntities.CHOSO.get()).m_20676_().getString(),
				CHOSO_ITEM_PROFILE_SKILL
			);
		}
		return null;
	}

	private static int resolveNextProfileSkillId(Entity entity) {
		return normalizeProfileSkillId(
			entity.getPersistentData().m_128451_("jjaRozetsuSnatchedCurseTechnique"),
			entity.getPersistentData().m_128451_("jjaRozetsuSnatchedProfileSkill")
		);
	}

	private static boolean isItemOrigin(Entity entity) {
		return "item".equals(entity.getPersistentData().m_128461_("jjaRozetsuSnatchedOrigin"));
	}

	@Nullable
	private static UUID resolveSnatchedSourceId(Entity entity) {
		if (entity.getPersistentData().m_128403_("jjaRozetsuSnatchedSourceUuid"))
			return entity.getPersistentData().m_128342_("jjaRozetsuSnatchedSourceUuid");
		if (!isItemOrigin(entity))
			return null;
		UUID ownerId = parseUuid(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity));
		return ownerId == null
			? null
			: createItemSourceId(ownerId, entity.m_20148_(), entity.getPersistentData().m_128451_("jjaRozetsuSnatchedCurseTechnique"));
	}

	@Nullable
	private static JjaPlayerStateApi.RozetsuSnatchEntry createItemEntryFromSummon(Entity entity, UUID sourceId) {
		int curseTechniqueId = entity.getPersistentData().m_128451_("jjaRozetsuSnatchedCurseTechnique");
		if (curseTechniqueId == 0)
			return null;
		ItemTechniqueProfile profile = resolveItemTechniqueProfile(curseTechniqueId);
		if (profile == null)
			return null;
		String sourceName = entity.getPersistentData().m_128461_("jjaRozetsuSnatchedSourceName");
		if (sourceName.isBlank())
			sourceName = profile.sourceName();
		String sourceEntityTypeId = entity.getPersistentData().m_128461_("jjaRozetsuSnatchedSourceEntityTypeId");
		if (sourceEntityTypeId.isBlank())
			sourceEntityTypeId = profile.sourceEntityTypeId();
		return new JjaPlayerStateApi.RozetsuSnatchEntry(
			sourceId,
			sourceName,
			sourceEntityTypeId,
			curseTechniqueId,
			resolveStoredItemProfileSkillId(entity, profile),
			"item"
		);
	}

	@Nullable
	private static ItemTechniqueProfile resolveItemTechniqueProfile(int curseTechniqueId) {
		return switch (curseTechniqueId) {
			case SUKUNA_CURSE_TECHNIQUE_ID -> new ItemTechniqueProfile(
				SUKUNA_CURSE_TECHNIQUE_ID,
				resolveEntityTypeId((EntityType<?>) JujutsucraftModEntities.SUKUNA.get()),
				((EntityType<?>) JujutsucraftModEntities.SUKUNA.get()).m_20676_().getString(),
				SUKUNA_ITEM_PROFILE_SKILL
			);
			case CHOSO_CURSE_TECHNIQUE_ID -> new ItemTechniqueProfile(
				CHOSO_CURSE_TECHNIQUE_ID,
				resolveEntityTypeId((EntityType<?>) JujutsucraftModEntities.CHOSO.get()),
				((EntityType<?>) JujutsucraftModEntities.CHOSO.get()).m_20676_().getString(),
				CHOSO_ITEM_PROFILE_SKILL
			);
			default -> null;
		};
	}

	private static int resolveStoredItemProfileSkillId(Entity entity, ItemTechniqueProfile profile) {
		int storedProfileSkillId = entity.getPersistentData().m_128451_("jjaRozetsuSnatchedProfileSkill");
		return normalizeProfileSkillId(
			profile.curseTechniqueId(),
			storedProfileSkillId > 0 ? storedProfileSkillId : profile.profileSkillId()
		);
	}

	static int normalizeSnatchedProfileSkillId(int curseTechniqueId, int profileSkillId) {
		return normalizeProfileSkillId(curseTechniqueId, profileSkillId);
	}

	private static int normalizeProfileSkillId(int curseTechniqueId, int profileSkillId) {
		return curseTechniqueId == SUKUNA_CURSE_TECHNIQUE_ID && isSukunaDismantleComboSkill(profileSkillId)
			? SUKUNA_ITEM_PROFILE_SKILL
			: profileSkillId;
	}

	private static boolean isSukunaDismantleComboSkill(int skillId) {
		return skillId >= SUKUNA_DISMANTLE_COMBO_1_SKILL && skillId <= SUKUNA_DISMANTLE_COMBO_3_SKILL;
	}

	private static UUID createItemSourceId(ServerPlayer player, Entity target, int curseTechniqueId) {
		return createItemSourceId(player.m_20148_(), target.m_20148_(), curseTechniqueId);
	}

	private static UUID createItemSourceId(UUID ownerId, UUID targetId, int curseTechniqueId) {
		return UUID.nameUUIDFromBytes((
			"jja:rozetsu:item:" + ownerId + ":" + targetId + ":" + curseTechniqueId
		).getBytes(StandardCharsets.UTF_8));
	}

	private static String resolveEntityTypeId(EntityType<?> entityType) {
		ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
		return entityTypeId == null ? "" : entityTypeId.toString();
	}

	private static boolean isFriendlySnatchedVesselTarget(Entity summon, LivingEntity target) {
		String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(summon);
		if (
			!ownerUuid.isEmpty()
				&& (ownerUuid.equals(target.m_20149_()) || ownerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(target)))
		)
			return true;
		return SummonControlService.isAssignedAlly(summon, target);
	}

	private static boolean isFriendlySource(ServerPlayer player, LivingEntity source) {
		String playerUuid = player.m_20149_();
		String sourceOwnerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(source);
		if (playerUuid.equals(sourceOwnerUuid))
			return true;
		double playerFriendNum = JjaJujutsucraftRuntimeApi.jjaGetFriendNum(player);
		if (
			playerFriendNum != 0.0
				&& (
			playerFriendNum == JjaJujutsucraftRuntimeApi.jjaGetFriendNum(source)
				|| playerFriendNum == JjaJujutsucraftRuntimeApi.jjaGetFriendNumWorker(source)
		)
		)
			return true;
		String playerOwnerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(player);
		return !playerOwnerUuid.isBlank() && (playerOwnerUuid.equals(source.m_20149_()) || playerOwnerUuid.equals(sourceOwnerUuid));
	}

	@Nullable
	private static UUID parseUuid(String value) {
		if (value == null || value.isBlank())
			return null;
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	private static boolean hasRozetsuTechnique(Player player) {
		JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
		return variables != null
			&& ((int) Math.round(variables.PlayerCurseTechnique) == ROZETSU_CURSE_TECHNIQUE_ID
			|| (int) Math.round(variables.PlayerCurseTechnique2) == ROZETSU_CURSE_TECHNIQUE_ID);
	}

	@Nullable
	private static LivingEntity resolveLivingEntity(MinecraftServer server, UUID entityId) {
		Entity entity = resolveEntity(server, entityId);
		return entity instanceof LivingEntity livingEntity ? livingEntity : null;
	}

	@Nullable
	private static Entity resolveEntity(MinecraftServer server, UUID entityId) {
		for (ServerLevel level : server.m_129785_()) {
			Entity entity = level.m_8791_(entityId);
			if (entity != null)
				return entity;
		}
		return null;
	}

	private record DamageProgress(double damage, double maxHealth) {
	}

	private record ExperiencedTechniqueProfile(int curseTechniqueId, int profileSkillId) {
		private ExperiencedTechniqueProfile {
			profileSkillId = normalizeProfileSkillId(curseTechniqueId, profileSkillId);
		}
	}

	private record ItemTechniqueProfile(
		int curseTechniqueId,
		String sourceEntityTypeId,
		String sourceName,
		int profileSkillId
	) {
		private ItemTechniqueProfile {
			profileSkillId = normalizeProfileSkillId(curseTechniqueId, profileSkillId);
		}
	}

	private record SnatchedTechniqueKey(int curseTechniqueId, int profileSkillId) {
		private SnatchedTechniqueKey {
			profileSkillId = normalizeProfileSkillId(curseTechniqueId, profileSkillId);
		}

		private boolean matches(int curseTechniqueId, int profileSkillId) {
			return this.curseTechniqueId == curseTechniqueId
				&& this.profileSkillId == normalizeProfileSkillId(curseTechniqueId, profileSkillId);
		}
	}
}
