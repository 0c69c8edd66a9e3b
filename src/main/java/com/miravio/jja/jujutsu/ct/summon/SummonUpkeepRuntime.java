/*
 * Charges owning players a per-tick cursed-energy upkeep for their summons and releases the
 * summons when the owner cannot pay. onTechniqueStarted stores a short-lived PendingUpkeep per
 * player (expected types, count and per-entity cost). applyToSpawn and applyToDirectSpawn then
 * mark matching new summons by writing that cost and the owner's current release generation into
 * their persistent data. On each call, tick groups live marked summons by online owner, sums their
 * costs, and either queues the spend or bumps the owner's generation and releases them. Because a
 * summon stays tied to the generation it was marked under, any bump releases every summon marked
 * before it.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementPolicyCatalog.ActivationPolicy;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementPolicyCatalog.ResolvedSummon;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementPolicyCatalog.TargetScope;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class SummonUpkeepRuntime {
	/**
	 * Raw skill costs are divided by this to give the per-entity cost charged each tick.
	 */
	private static final double RAW_COST_DIVISOR = 1000.0;
	/**
	 * Lets a cost equal to the available power pass despite floating-point rounding.
	 */
	private static final double AFFORDABILITY_EPSILON = 1.0E-6;
	/**
	 * Pending upkeep only applies to summons whose level game time is within this many ticks after
	 * the technique started.
	 */
	private static final long APPLICATION_WINDOW_TICKS = 120L;
	/**
	 * Owner key holding a counter. Each summon stores the value it was marked with, and a mismatch
	 * releases the summon.
	 */
	private static final String OWNER_RELEASE_GENERATION =
			"jjaShikigamiUpkeepReleaseGeneration";
	/**
	 * Owner key keeping the last captured Garuda per-tick cost, so a Garuda spawned without
	 * pending upkeep can be re-marked at that cost.
	 */
	private static final String OWNER_GARUDA_RAW_COST_PER_TICK =
			"jjaGarudaUpkeepRawCostPerTick";
	/**
	 * Keyed by player UUID, so each player has at most one pending entry and a new one replaces
	 * the old.
	 */
	private static final Map<UUID, PendingUpkeep> PENDING = new HashMap<>();

	private SummonUpkeepRuntime() {
	}

	/**
	 * Drops any earlier pending entry first, so a new technique never inherits leftover counts.
	 * The enhancement cost only counts when the preview is for the same skill. For example, base
	 * 200 plus enhancement 40 over 2 entities at multiplier 1 gives 240/2/1000 = 0.12 per entity
	 * per tick.
	 */
	public static void onTechniqueStarted(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}
		PENDING.remove(player.m_20148_());
		JjcPlayerState variables = JjcPlayerStates.find(player);
		if (variables == null) {
			return;
		}
		int activeCtId = JjcPlayerStates.activeTechniqueId(player);
		int selection = (int) Math.round(variables.PlayerSelectCurseTechnique);
		if (MegumiSummonBranchResolver.isUntamedSelection(player, activeCtId,
				selection, variables.PlayerSelectCurseTechniqueName)) {
			return;
		}
		int skillId = JjcTechniqueState.currentSkillId(player);
		var resolved = SummonEnhancementPolicyCatalog.resolve(player, activeCtId,
				selection, variables.PlayerSelectCurseTechniqueName);
		UpkeepTarget target = resolveTarget(skillId, resolved);
		if (target == null) {
			return;
		}
		double enhancementCost = 0.0;
		SummonEnhancementSelectionService.Preview preview =
				SummonEnhancementSelectionService.resolvePreviewForCurrentSelection(player);
		if (preview != null && preview.skillId() == skillId) {
			enhancementCost = preview.additionalCost();
		}
		double rawCost = rawCostPerEntity(variables.PlayerSelectCurseTechniqueCostOrgin,
				enhancementCost, target.count(), target.multiplier());
		// A zero cost leaves nothing pending, so the resulting spawns can only be marked through
		// the Garuda path.
		if (rawCost > 0.0) {
			PENDING.put(player.m_20148_(), new PendingUpkeep(target.types(),
					target.count(), rawCost,
					player.m_284548_().m_46467_() + APPLICATION_WINDOW_TICKS));
		}
	}

	/**
	 * Skips client-side, already-marked and domain entities, so a summon is never marked twice. If
	 * there is no owner or no pending match, the Garuda transfer is tried, and it does nothing for
	 * a null owner or a non-Garuda summon.
	 */
	public static void applyToSpawn(Entity entity) {
		if (!(entity instanceof LivingEntity summon) || entity.m_9236_().m_5776_()
				|| hasUpkeepMarker(entity)
				|| entity.getPersistentData().m_128471_("domain_entity")) {
			return;
		}
		ServerPlayer owner = playerOwner(summon);
		if (owner == null || !applyPending(owner, summon)) {
			applyTransferredGarudaCost(owner, summon);
		}
	}

	/**
	 * For callers that know the cost at spawn time. The summon's recorded owner must be this
	 * player, and a matching pending entry takes priority over the supplied cost.
	 */
	public static void applyToDirectSpawn(@Nullable Entity owner,
			@Nullable Entity summon, double rawBaseCost, int entityCount,
			double multiplier) {
		if (!(owner instanceof ServerPlayer player)
				|| !(summon instanceof LivingEntity livingSummon)
				|| livingSummon.m_9236_().m_5776_()
				|| livingSummon.getPersistentData().m_128471_("domain_entity")
				|| !owner.m_20149_().equals(JjcEntityRelations.ownerUuid(livingSummon))
				|| hasUpkeepMarker(livingSummon)) {
			return;
		}
		if (applyPending(player, livingSummon)) {
			return;
		}
		double enhancementCost = 0.0;
		SummonEnhancementSelectionService.Preview preview =
				SummonEnhancementSelectionService.resolvePreviewForCurrentSelection(player);
		if (preview != null && preview.skillId() == JjcTechniqueState.currentSkillId(player)) {
			enhancementCost = preview.additionalCost();
		}
		mark(player, livingSummon, rawCostPerEntity(rawBaseCost, enhancementCost,
				entityCount, multiplier));
	}

	/**
	 * Copies a marked Garuda's per-tick cost onto its owner. A missing or non-positive value is
	 * stored as 0, which mark later ignores.
	 */
	public static void captureGarudaFormCost(@Nullable Entity summon,
			@Nullable Entity owner) {
		if (!(owner instanceof ServerPlayer) || summon == null
				|| !owner.m_20149_().equals(JjcEntityRelations.ownerUuid(summon))
				|| !isGaruda(summon) || !hasUpkeepMarker(summon)) {
			return;
		}
		owner.getPersistentData().m_128347_(OWNER_GARUDA_RAW_COST_PER_TICK,
				positive(EntityPersistentData.get(summon,
						SummonEntityData.UPKEEP_RAW_COST_PER_TICK)));
	}

	/**
	 * Only forgets the pending entry. Summons already marked keep being charged.
	 */
	public static void clearRuntimeState(@Nullable Entity entity) {
		if (entity != null) {
			PENDING.remove(entity.m_20148_());
		}
	}

	/**
	 * Dead, removed and unmarked entities are skipped. Summons whose owner is offline, has an
	 * unparsable UUID, or reports true from m_7500_ are not charged this tick.
	 */
	public static void tick(MinecraftServer server) {
		if (server == null) {
			return;
		}
		Map<ServerPlayer, OwnerUpkeep> byOwner = new HashMap<>();
		for (ServerLevel level : server.m_129785_()) {
			for (Entity summon : level.m_8583_()) {
				if (!summon.m_6084_() || summon.m_213877_()
						|| !hasUpkeepMarker(summon)) {
					continue;
				}
				ServerPlayer owner = playerOwner(summon);
				if (owner == null || owner.m_7500_()) {
					continue;
				}
				long ownerGeneration = owner.getPersistentData()
						.m_128454_(OWNER_RELEASE_GENERATION);
				long summonGeneration = EntityPersistentData.get(summon,
						SummonEntityData.UPKEEP_RELEASE_GENERATION);
				// A generation bump on the owner releases every summon marked before it
				if (ownerGeneration != summonGeneration) {
					release(summon, owner);
					continue;
				}
				// Grouping by owner means affordability is checked once against the summed cost of
				// all of that owner's summons.
				byOwner.computeIfAbsent(owner, OwnerUpkeep::new).add(summon);
			}
		}
		byOwner.values().forEach(SummonUpkeepRuntime::chargeOrRelease);
	}

	/**
	 * Negative, NaN or infinite parts count as 0, and a non-positive count or multiplier returns 0
	 * instead of dividing. For example, skill 3706 with base 400 and count 1 gives 400*0.25/1/1000
	 * = 0.1.
	 */
	static double rawCostPerEntity(double rawBaseCost, double rawEnhancementCost,
			int entityCount, double multiplier) {
		double total = positive(rawBaseCost) + positive(rawEnhancementCost);
		return total <= 0.0 || entityCount <= 0 || positive(multiplier) <= 0.0
				? 0.0
				: total * multiplier / entityCount / RAW_COST_DIVISOR;
	}

	/**
	 * Fails on non-finite input and treats a negative cost as 0. For example, 0.0999999 available
	 * against a cost of 0.1 passes because of the epsilon.
	 */
	static boolean canAfford(double available, double adjustedCost) {
		return Double.isFinite(available) && Double.isFinite(adjustedCost)
				&& available + AFFORDABILITY_EPSILON >= Math.max(adjustedCost, 0.0);
	}

	static boolean isRabbitEscapeSkill(int skillId) {
		return skillId == 612;
	}

	/**
	 * These ids never get a pending target, even when their policy is COUNTED.
	 */
	static boolean excludesSkill(int skillId) {
		return skillId == 809 || skillId == 3305 || skillId == 3307;
	}

	static double multiplier(int skillId) {
		return skillId == 3706 ? 0.25 : 1.0;
	}

	/**
	 * An expired entry is removed. A type mismatch keeps the entry for a later spawn. Each match
	 * uses up one of the count, so with 806's count of 4 the first four SEA_SERPENT_MINI spawns
	 * are marked, the entry is then removed, and a fifth spawn finds nothing.
	 */
	private static boolean applyPending(ServerPlayer owner, LivingEntity summon) {
		PendingUpkeep pending = PENDING.get(owner.m_20148_());
		if (pending == null) {
			return false;
		}
		if (summon.m_9236_().m_46467_() > pending.expiresAt()) {
			PENDING.remove(owner.m_20148_());
			return false;
		}
		if (!pending.types().contains(summon.m_6095_())) {
			return false;
		}
		mark(owner, summon, pending.rawCost());
		if (pending.consume()) {
			PENDING.remove(owner.m_20148_());
		}
		return true;
	}

	private static void applyTransferredGarudaCost(
			@Nullable ServerPlayer owner, LivingEntity summon) {
		if (owner == null || !isGaruda(summon)) {
			return;
		}
		mark(owner, summon,
				positive(owner.getPersistentData().m_128459_(OWNER_GARUDA_RAW_COST_PER_TICK)));
	}

	/**
	 * The negated comparison also rejects NaN. Stamping the owner's current generation means only
	 * a later bump releases this summon.
	 */
	private static void mark(Entity owner, Entity summon, double rawCost) {
		if (!(rawCost > 0.0)) {
			return;
		}
		EntityPersistentData.set(summon, SummonEntityData.UPKEEP_RAW_COST_PER_TICK,
				rawCost);
		EntityPersistentData.set(summon, SummonEntityData.UPKEEP_RELEASE_GENERATION,
				owner.getPersistentData().m_128454_(OWNER_RELEASE_GENERATION));
	}

	/**
	 * Affordability is tested with the adjusted cost, but the raw sum is what gets queued and
	 * recorded. On failure the generation is bumped before releasing, so any summon still holding
	 * the old generation is also released on a later tick.
	 */
	private static void chargeOrRelease(OwnerUpkeep upkeep) {
		JjcPlayerState variables = JjcPlayerStates.find(upkeep.owner);
		if (variables == null || !(upkeep.rawCost > 0.0)) {
			return;
		}
		double adjustedCost = JjaCEAccountingService.resolveAdjustedSpendCost(
				upkeep.owner, variables, upkeep.rawCost);
		double available = JjaCEAccountingService.resolveEffectivePower(
				upkeep.owner, 0.0);
		if (canAfford(available, adjustedCost)) {
			JjaCEAccountingService.queueRawSpend(variables, upkeep.rawCost);
			TechniqueEfficiencyProgression.recordTechnicalCESpend(upkeep.owner,
					upkeep.rawCost);
			return;
		}
		upkeep.owner.getPersistentData().m_128356_(OWNER_RELEASE_GENERATION,
				upkeep.owner.getPersistentData().m_128454_(OWNER_RELEASE_GENERATION) + 1L);
		upkeep.summons.forEach(summon -> release(summon, upkeep.owner));
	}

	private static void release(Entity summon, Entity owner) {
		OwnedSummonReleaseService.release(summon, owner,
				SummonReleaseReason.CURSED_ENERGY_DEPLETION);
	}

	/**
	 * A marker exists only where mark wrote a positive cost.
	 */
	private static boolean hasUpkeepMarker(@Nullable Entity entity) {
		return entity != null && EntityPersistentData.contains(entity,
				SummonEntityData.UPKEEP_RAW_COST_PER_TICK);
	}

	private static boolean isGaruda(Entity entity) {
		return JjcEntityKinds.is(entity, JjcEntityKind.GarudaEntity)
				|| JjcEntityKinds.is(entity, JjcEntityKind.GarudaBallEntity);
	}

	/**
	 * Returns null when there is no server, when the owner is not online, or when the stored owner
	 * string is not a valid UUID.
	 */
	@Nullable
	private static ServerPlayer playerOwner(Entity summon) {
		MinecraftServer server = summon.m_20194_();
		if (server == null) {
			return null;
		}
		try {
			return server.m_6846_().m_11259_(
					UUID.fromString(JjcEntityRelations.ownerUuid(summon)));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Rabbit escape is hard-coded to 40 entities, so a base cost of 800 gives 800/40/1000 = 0.02
	 * each. Any other skill needs a resolved policy for the same id with EXPECTED_TYPES scope, a
	 * COUNTED policy, and no exclusion.
	 */
	@Nullable
	private static UpkeepTarget resolveTarget(int skillId,
			@Nullable ResolvedSummon resolved) {
		if (isRabbitEscapeSkill(skillId)) {
			return new UpkeepTarget(
					Set.of(JjcEntityTypes.get(JjcEntityType.RABBIT_ESCAPE)), 40, 1.0);
		}
		if (resolved != null && resolved.skillId() == skillId
				&& resolved.targetScope() == TargetScope.EXPECTED_TYPES
				&& resolved.activationPolicy() == ActivationPolicy.COUNTED
				&& !excludesSkill(skillId)) {
			return new UpkeepTarget(resolved.expectedEntityTypes(),
					resolved.expectedCount(), multiplier(skillId));
		}
		return null;
	}

	/**
	 * NaN fails the comparison and infinities fail the finiteness check, so both return 0.
	 */
	private static double positive(double value) {
		return value > 0.0 && Double.isFinite(value) ? value : 0.0;
	}

	private record UpkeepTarget(Set<EntityType<?>> types, int count,
			double multiplier) {
	}

	/**
	 * Only remaining is mutable. It counts down as matching summons are marked.
	 */
	private static final class PendingUpkeep {
		private final Set<EntityType<?>> types;
		private int remaining;
		private final double rawCost;
		private final long expiresAt;

		private PendingUpkeep(Set<EntityType<?>> types, int remaining,
				double rawCost, long expiresAt) {
			this.types = types;
			this.remaining = remaining;
			this.rawCost = rawCost;
			this.expiresAt = expiresAt;
		}

		Set<EntityType<?>> types() {
			return types;
		}

		double rawCost() {
			return rawCost;
		}

		long expiresAt() {
			return expiresAt;
		}

		/**
		 * Pre-decrements, so it returns true on the spawn that used up the last slot.
		 */
		boolean consume() {
			return --remaining <= 0;
		}
	}

	/**
	 * Built fresh on every tick, collecting one owner's summons and their summed cost for
	 * chargeOrRelease.
	 */
	private static final class OwnerUpkeep {
		private final ServerPlayer owner;
		private final List<Entity> summons = new ArrayList<>();
		private double rawCost;

		private OwnerUpkeep(ServerPlayer owner) {
			this.owner = owner;
		}

		void add(Entity summon) {
			summons.add(summon);
			rawCost += positive(EntityPersistentData.get(summon,
					SummonEntityData.UPKEEP_RAW_COST_PER_TICK));
		}
	}
}
