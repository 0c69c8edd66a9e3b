/*
 * Finds groups of domain owners whose influence areas overlap in a level and hands each group of
 * two or more to DomainClashVisualOwnershipService. tick and the failed-clash trigger both lead to
 * processLevelIfDue, which runs a full pass at most once per dimension every ten game ticks.
 * Static maps keyed by dimension and owner UUID carry state between calls: floor blocks of
 * barrierless owners, recent power samples, per-owner trigger ticks and per-group caster anchors.
 * Each pass prunes expired entries, then collects owners, groups them and repaints.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class DomainClashVisualService {
	private static final int UPDATE_INTERVAL_TICKS = 10;
	private static final Map<ResourceKey<Level>, Long> LAST_PROCESSED_LEVEL_TICK = new HashMap<>();
	/**
	 * Caster positions captured when a group with exactly these UUIDs is first seen, and kept
	 * while that group persists.
	 */
	private static final Map<ClashGroupKey, Map<UUID, Vec3>> CLASH_CASTER_ANCHORS = new HashMap<>();
	private static final Map<OwnerLevelKey, Long> FAILED_CLASH_TRIGGER_TICKS = new HashMap<>();
	/**
	 * Last non-air floor block reported for a barrierless owner; without one the owner is left out
	 * of clashes.
	 */
	private static final Map<OwnerLevelKey, String> OPEN_CLASH_FLOOR_BLOCKS = new HashMap<>();
	private static final Map<OwnerLevelKey, Long> OPEN_CLASH_FLOOR_BLOCK_TICKS = new HashMap<>();
	private static final Map<OwnerLevelKey, DomainPowerSample> DOMAIN_POWER_SAMPLES = new HashMap<>();
	/**
	 * Floor blocks and failed-trigger ticks older than 40 ticks are pruned: an entry recorded at
	 * 100 is kept at 140 and gone in a pass at 141.
	 */
	private static final long OPEN_CLASH_FLOOR_BLOCK_TTL_TICKS = 40L;
	/**
	 * Samples are pruned after 10 ticks, though resolveDomainPower only uses one within its own
	 * tick.
	 */
	private static final long DOMAIN_POWER_SAMPLE_TTL_TICKS = 10L;

	private DomainClashVisualService() {}

	public static void tick(@Nullable Entity trigger) {
		if (!isActiveDomainVisualTrigger(trigger) || !(trigger.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		processLevelIfDue(level);
	}

	/**
	 * Returns true for every candidate, even outside a ServerLevel where nothing is done.
	 */
	public static boolean handleFailedClashRepaintTrigger(@Nullable Entity entity, @Nullable String blockName) {
		if (!isFailedClashRepaintCandidate(entity)) {
			return false;
		}
		if (entity.m_9236_() instanceof ServerLevel level) {
			LivingEntity livingEntity = (LivingEntity) entity;
			// Recorded before the per-tick guard, so a later call in the same tick still updates
			// the floor block.
			recordOpenClashFloorBlock(level, livingEntity, blockName);
			OwnerLevelKey ownerKey = ownerLevelKey(level, livingEntity);
			long gameTime = level.m_46467_();
			// Process at most once per owner per game tick.
			if (FAILED_CLASH_TRIGGER_TICKS.getOrDefault(ownerKey, Long.MIN_VALUE) != gameTime) {
				FAILED_CLASH_TRIGGER_TICKS.put(ownerKey, gameTime);
				processLevelIfDue(level);
			}
		}
		return true;
	}

	/**
	 * A later valid sample for the same owner and dimension replaces the earlier one.
	 */
	public static void recordClashDomainPower(@Nullable Entity entity, double domainPower) {
		if (!(entity instanceof LivingEntity livingEntity)
				|| !(entity.m_9236_() instanceof ServerLevel level)
				|| !Double.isFinite(domainPower)) {
			return;
		}
		DOMAIN_POWER_SAMPLES.put(ownerLevelKey(level, livingEntity), new DomainPowerSample(domainPower, level.m_46467_()));
	}

	public static void clearRecordedFailedClashRepaintBlock(@Nullable Entity entity) {
		if (entity == null) {
			return;
		}
		UUID ownerId = entity.m_20148_();
		// Clears entries for this UUID in every dimension; caster anchors are left to group
		// pruning in processLevel.
		OPEN_CLASH_FLOOR_BLOCKS.keySet().removeIf(key -> key.ownerId().equals(ownerId));
		OPEN_CLASH_FLOOR_BLOCK_TICKS.keySet().removeIf(key -> key.ownerId().equals(ownerId));
		FAILED_CLASH_TRIGGER_TICKS.keySet().removeIf(key -> key.ownerId().equals(ownerId));
		DOMAIN_POWER_SAMPLES.keySet().removeIf(key -> key.ownerId().equals(ownerId));
	}

	private static boolean isFailedClashRepaintCandidate(@Nullable Entity entity) {
		// A candidate has the domain expansion effect and persistent data reporting "Failed" but
		// not "Cover".
		return entity instanceof LivingEntity livingEntity
				&& livingEntity.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))
				&& entity.getPersistentData().m_128471_("Failed")
				&& !entity.getPersistentData().m_128471_("Cover");
	}

	private static boolean isActiveDomainVisualTrigger(@Nullable Entity entity) {
		return entity instanceof LivingEntity livingEntity
				&& DomainOverlapSureHitService.isActiveDomainOwner(livingEntity)
				&& entity.m_9236_() instanceof ServerLevel level
				&& !shouldSkipExteriorMirror(livingEntity, level);
	}

	private static void recordOpenClashFloorBlock(ServerLevel level, LivingEntity owner, @Nullable String blockName) {
		if (!DomainExpansionRadiusRuntime.isBarrierlessActive(owner)) {
			return;
		}
		String normalizedBlockName = DomainBarrierCleanup.normalizeBlockStateName(blockName);
		// A blank or air name is never stored, so any earlier entry stays.
		if ("minecraft:air".equals(normalizedBlockName) || normalizedBlockName.isBlank()) {
			return;
		}
		OwnerLevelKey ownerKey = ownerLevelKey(level, owner);
		OPEN_CLASH_FLOOR_BLOCKS.put(ownerKey, normalizedBlockName);
		OPEN_CLASH_FLOOR_BLOCK_TICKS.put(ownerKey, level.m_46467_());
	}

	private static void processLevelIfDue(ServerLevel level) {
		long gameTime = level.m_46467_();
		ResourceKey<Level> dimension = level.m_46472_();
		long lastProcessed = LAST_PROCESSED_LEVEL_TICK.getOrDefault(dimension, Long.MIN_VALUE);
		// Skips while fewer than ten ticks have passed: last 100 and now 105 is skipped, while 110
		// runs. The first call, or a time below the recorded one, also runs.
		if (lastProcessed != Long.MIN_VALUE && gameTime >= lastProcessed && gameTime - lastProcessed < UPDATE_INTERVAL_TICKS) {
			return;
		}
		// Stored before the pass, so any later call in the same tick is skipped.
		LAST_PROCESSED_LEVEL_TICK.put(dimension, gameTime);
		processLevel(level);
	}

	private static void processLevel(ServerLevel level) {
		long gameTime = level.m_46467_();
		// Pruning comes first so expired floor blocks and power samples cannot feed this pass.
		pruneOpenClashFloorBlocks(gameTime);
		pruneDomainPowerSamples(gameTime);
		pruneFailedClashTriggerTicks(gameTime);

		List<VisualOwner> owners = collectActiveOwners(level);
		// Fewer than two owners cannot clash, so all of this dimension's anchors are dropped.
		if (owners.size() < 2) {
			CLASH_CASTER_ANCHORS.keySet().removeIf(key -> key.dimension().equals(level.m_46472_()));
			return;
		}

		Set<ClashGroupKey> activeGroupKeys = new HashSet<>();
		for (List<VisualOwner> group : collectClashGroups(owners)) {
			if (group.size() < 2) {
				continue;
			}
			ClashGroupKey groupKey = resolveGroupKey(level.m_46472_(), group);
			activeGroupKeys.add(groupKey);
			applyVisualOwnership(level, groupKey, group);
		}
		// A group that reforms after disappearing captures fresh caster positions.
		CLASH_CASTER_ANCHORS.keySet().removeIf(key -> key.dimension().equals(level.m_46472_()) && !activeGroupKeys.contains(key));
	}

	private static List<VisualOwner> collectActiveOwners(ServerLevel level) {
		List<VisualOwner> owners = new ArrayList<>();
		long gameTime = level.m_46467_();
		for (Entity entity : level.m_8583_()) {
			if (!(entity instanceof LivingEntity livingEntity)
					|| !livingEntity.m_6084_()
					|| !DomainOverlapSureHitService.isActiveDomainOwner(livingEntity)
					|| shouldSkipExteriorMirror(livingEntity, level)) {
				continue;
			}
			double domainPower = resolveDomainPower(level, livingEntity, gameTime);
			if (!Double.isFinite(domainPower)) {
				continue;
			}
			Vec3 center = JjcDomainState.center(livingEntity);
			if (center == null) {
				continue;
			}
			// The visual radius is this base radius; influenceRadius, used only for grouping,
			// comes from resolveEffectiveInfluenceRadius with the barrierless flag.
			double configuredRadius = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();
			double radius = DomainExpansionRadiusRuntime.resolveBaseRadius(livingEntity, configuredRadius);
			if (radius <= 0.0) {
				continue;
			}
			double visualRadius = radius;
			boolean barrierlessDomain = DomainExpansionRadiusRuntime.isBarrierlessActive(livingEntity);
			double influenceRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(barrierlessDomain, radius);
			Vec3 patternAnchor = JjcDomainState.patternOrigin(livingEntity);
			double domainId = livingEntity.getPersistentData().m_128459_("skill_domain") > 0.0
					? livingEntity.getPersistentData().m_128459_("skill_domain")
					: livingEntity.getPersistentData().m_128459_("select");
			DomainBarrierBlockResolver.DomainBlocks blocks = resolveDomainBlocks(livingEntity, barrierlessDomain);
			// A null block set, such as a barrierless owner with no recorded floor block, drops
			// the owner from this pass.
			if (blocks == null) {
				continue;
			}
			// The pattern anchor falls back to the center, and the caster position is the entity's
			// current position.
			owners.add(new VisualOwner(
					livingEntity,
					center,
					patternAnchor == null ? center : patternAnchor,
					livingEntity.m_20182_(),
					visualRadius,
					influenceRadius,
					domainPower,
					blocks,
					domainId,
					resolveDomainFloorY(livingEntity, center),
					barrierlessDomain));
		}
		return owners;
	}

	// Breadth-first walk joining owners whose influence radii overlap.
	private static List<List<VisualOwner>> collectClashGroups(List<VisualOwner> owners) {
		List<List<VisualOwner>> groups = new ArrayList<>();
		// Identity set, so owners are matched by instance rather than by record equality.
		Set<VisualOwner> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (VisualOwner owner : owners) {
			if (!visited.add(owner)) {
				continue;
			}
			List<VisualOwner> group = new ArrayList<>();
			List<VisualOwner> queue = new ArrayList<>();
			queue.add(owner);
			// The queue grows while iterated, giving the breadth-first walk. Grouping is
			// transitive: A and C share a group when both overlap B, even if they do not overlap
			// each other.
			for (int index = 0; index < queue.size(); index++) {
				VisualOwner current = queue.get(index);
				group.add(current);
				for (VisualOwner candidate : owners) {
					if (visited.contains(candidate) || !overlaps(current, candidate)) {
						continue;
					}
					visited.add(candidate);
					queue.add(candidate);
				}
			}
			groups.add(group);
		}
		return groups;
	}

	private static boolean overlaps(VisualOwner first, VisualOwner second) {
		// Influence radii 8 and 12 join owners whose centers are up to 20 apart, compared as a
		// squared distance against 400.
		double maxDistance = first.influenceRadius() + second.influenceRadius();
		return first.center().m_82557_(second.center()) <= maxDistance * maxDistance;
	}

	private static void applyVisualOwnership(ServerLevel level, ClashGroupKey groupKey, List<VisualOwner> owners) {
		// Sorting by UUID gives a stable owner order, which the ownership service's index-aligned
		// arrays and tie-breaks depend on.
		List<VisualOwner> orderedOwners = owners.stream()
				.sorted(Comparator.comparing(owner -> owner.entity().m_20148_()))
				.toList();
		DomainClashVisualOwnershipService.apply(level, orderedOwners, resolveCasterAnchors(groupKey, orderedOwners));
	}

	@Nullable
	private static DomainBarrierBlockResolver.DomainBlocks resolveDomainBlocks(LivingEntity owner, boolean barrierlessDomain) {
		if (!barrierlessDomain) {
			return DomainBarrierBlockResolver.resolveDomainBlocks(owner);
		}
		if (!(owner.m_9236_() instanceof ServerLevel level)) {
			return null;
		}
		String repaintBlock = OPEN_CLASH_FLOOR_BLOCKS.get(ownerLevelKey(level, owner));
		// A barrierless owner uses its recorded floor block in all three slots.
		return repaintBlock == null
				? null
				: new DomainBarrierBlockResolver.DomainBlocks(repaintBlock, repaintBlock, repaintBlock);
	}

	private static boolean shouldSkipExteriorMirror(LivingEntity owner, ServerLevel level) {
		// Skips an owner whose state asks for the interior when this level is not the domain
		// dimension.
		return level.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION && DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner));
	}

	private static double resolveDomainPower(ServerLevel level, LivingEntity owner, long gameTime) {
		OwnerLevelKey ownerKey = ownerLevelKey(level, owner);
		DomainPowerSample sample = DOMAIN_POWER_SAMPLES.get(ownerKey);
		// A sample counts only in the tick it was recorded; otherwise power is computed fresh.
		if (sample != null && sample.tick() == gameTime) {
			return sample.power();
		}
		return DomainClashStrengthService.resolveCurrentDomainPower(owner);
	}

	private static void pruneOpenClashFloorBlocks(long gameTime) {
		OPEN_CLASH_FLOOR_BLOCKS.keySet().removeIf(ownerKey -> {
			long recordedTick = OPEN_CLASH_FLOOR_BLOCK_TICKS.getOrDefault(ownerKey, Long.MIN_VALUE);
			boolean expired = gameTime - recordedTick > OPEN_CLASH_FLOOR_BLOCK_TTL_TICKS;
			if (expired) {
				OPEN_CLASH_FLOOR_BLOCK_TICKS.remove(ownerKey);
			}
			return expired;
		});
	}

	private static void pruneDomainPowerSamples(long gameTime) {
		DOMAIN_POWER_SAMPLES.entrySet().removeIf(entry -> gameTime - entry.getValue().tick() > DOMAIN_POWER_SAMPLE_TTL_TICKS);
	}

	private static void pruneFailedClashTriggerTicks(long gameTime) {
		// Trigger ticks share the 40-tick limit used for floor blocks.
		FAILED_CLASH_TRIGGER_TICKS.entrySet().removeIf(entry -> gameTime - entry.getValue() > OPEN_CLASH_FLOOR_BLOCK_TTL_TICKS);
	}

	static boolean shouldRepaintOpenClashBarrierBlock(boolean barrierBlock, boolean inBarrierBlock, boolean jujutsuBarrierBlock) {
		return DomainClashVisualOwnershipService.shouldRepaintOpenClashBarrierBlock(
				barrierBlock,
				inBarrierBlock,
				jujutsuBarrierBlock);
	}

	private static double resolveDomainFloorY(LivingEntity owner, Vec3 center) {
		// Floor is one below y_pos_doma when present, else one below the center height; y_pos_doma
		// 64 gives 63.
		return owner.getPersistentData().m_128441_("y_pos_doma")
				? owner.getPersistentData().m_128459_("y_pos_doma") - 1.0
				: center.f_82480_ - 1.0;
	}

	private static OwnerLevelKey ownerLevelKey(ServerLevel level, LivingEntity owner) {
		return new OwnerLevelKey(level.m_46472_(), owner.m_20148_());
	}

	private static ClashGroupKey resolveGroupKey(ResourceKey<Level> dimension, List<VisualOwner> owners) {
		// Sorted UUIDs make the key independent of owner order.
		return new ClashGroupKey(dimension, owners.stream()
				.map(owner -> owner.entity().m_20148_())
				.sorted()
				.toList());
	}

	private static Map<UUID, Vec3> resolveCasterAnchors(ClashGroupKey groupKey, List<VisualOwner> orderedOwners) {
		// The first capture is kept, so later caster movement does not shift anchors while the
		// group key is unchanged.
		return CLASH_CASTER_ANCHORS.computeIfAbsent(groupKey, key -> {
			Map<UUID, Vec3> anchors = new HashMap<>();
			for (VisualOwner owner : orderedOwners) {
				anchors.put(owner.entity().m_20148_(), owner.casterPosition());
			}
			return anchors;
		});
	}

	record VisualOwner(LivingEntity entity,
			Vec3 center,
			Vec3 patternAnchor,
			Vec3 casterPosition,
			double radius,
			double influenceRadius,
			double power,
			DomainBarrierBlockResolver.DomainBlocks blocks,
			double domainId,
			double floorY,
			boolean barrierlessDomain) {}

	private record ClashGroupKey(ResourceKey<Level> dimension, List<UUID> ownerIds) {}

	private record DomainPowerSample(double power, long tick) {}

	private record OwnerLevelKey(ResourceKey<Level> dimension, UUID ownerId) {}
}
