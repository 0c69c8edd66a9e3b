/*
 * Static helpers that domain expansion code uses to read an owner's domain id, radii and centers
 * from persistent data, to pick which entities in a level go into an interior slot or under a
 * barrier, and to move entities between levels. Entity selection goes through
 * isOverlayPlaceableEntity and isDomainVisualEntity, so scene visuals and immersive_portals
 * entities are left out of each collected list. Relocation snapshots the entity before teleporting
 * and restores the snapshot on the instance found in the target level. Barrier builds run inside
 * withMappedBarrierState, which points the owner's domain center and radii at the build site and
 * puts back the saved tag and radii afterward, even if the build throws.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class DomainEntityRelocationRuntime {
	private DomainEntityRelocationRuntime() {}
	/**
	 * True only while the owner carries the domain-expansion effect and that effect's m_19564_
	 * value is above zero; a missing effect and a value of zero both give false.
	 */
	static boolean isBarrierlessEffect(LivingEntity entity) {
		MobEffectInstance effect = entity.m_21124_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
		return effect != null && effect.m_19564_() > 0;
	}

	/**
	 * Every condition must hold: no closed domain active yet, a nonzero select, skill_domain still
	 * zero, positive cnt7 and cnt1, and cnt2 zero. For example select 3, skill_domain 0, cnt7 2,
	 * cnt1 1, cnt2 0 qualifies, while the same data with cnt2 1 does not.
	 */
	static boolean isClosedBarrierBuildCandidate(LivingEntity livingEntity) {
		return !DomainExpansionRadiusService.isClosedDomainActive(livingEntity)
				&& livingEntity.getPersistentData().m_128459_("select") != 0.0
				&& livingEntity.getPersistentData().m_128459_("skill_domain") == 0.0
				&& livingEntity.getPersistentData().m_128459_("cnt7") > 0.0
				&& livingEntity.getPersistentData().m_128459_("cnt1") > 0.0
				&& livingEntity.getPersistentData().m_128459_("cnt2") == 0.0;
	}

	static double resolveDomainId(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		double skillDomain = data.m_128459_("skill_domain");
		// A positive skill_domain wins; zero or negative falls back to select. So skill_domain 0
		// with select 5 gives 5, and skill_domain 2 with select 5 gives 2.
		return skillDomain > 0.0 ? skillDomain : data.m_128459_("select");
	}

	static double resolveDomainRadius(Entity entity) {
		// Floored at 1.0, so a current radius of 0.4, zero or any negative value all come back as
		// 1.0.
		return Math.max(DomainExpansionRadiusService.currentRadius(entity,
				DomainExpansionConfiguredRadiusSync.getConfiguredRadius()), 1.0);
	}

	/**
	 * Same 1.0 floor, applied to the base radius instead of the current one.
	 */
	static double resolveDomainBaseRadius(Entity entity) {
		return Math.max(DomainExpansionRadiusService.baseRadius(entity,
				DomainExpansionConfiguredRadiusSync.getConfiguredRadius()), 1.0);
	}

	/**
	 * Uses fallback only when no center is stored for the entity.
	 */
	static Vec3 resolveDomainCenter(Entity entity, Vec3 fallback) {
		Vec3 domainCenter = JjcDomainState.center(entity);
		return domainCenter != null ? domainCenter : fallback;
	}

	static Vec3 resolveDomainPatternAnchor(Entity entity, Vec3 fallback) {
		Vec3 patternAnchor = JjcDomainState.patternOrigin(entity);
		return patternAnchor != null ? patternAnchor : fallback;
	}

	/**
	 * Walks every entity that m_8583_ yields for the level and keeps the placeable ones that are
	 * not scene visuals, provided they fall in the 500-block slot around the session transform's
	 * interior center. The result follows the level's iteration order.
	 */
	static List<Entity> collectInteriorSlotEntities(ServerLevel level, ScaledDomainSession session) {
		List<Entity> result = new ArrayList<>();
		for (Entity entity : level.m_8583_()) {
			if (!isSessionSceneVisualEntity(entity, session)
					&& isOverlayPlaceableEntity(entity)
					&& isInInteriorSlot(entity.m_20182_(), session.transform.interiorCenter())) {
				result.add(entity);
			}
		}
		return result;
	}

	/**
	 * For this session type only the generic domain-visual test applies; the session argument is
	 * not read.
	 */
	static boolean isSessionSceneVisualEntity(@Nullable Entity entity, ScaledDomainSession session) {
		return isDomainVisualEntity(entity);
	}

	/**
	 * Same scan for a DomainExpansionSession, whose exterior-mirrored scene primaries also count as
	 * its scene visuals.
	 */
	static List<Entity> collectInteriorSlotEntities(ServerLevel level, DomainExpansionSession session) {
		List<Entity> result = new ArrayList<>();
		for (Entity entity : level.m_8583_()) {
			if (!isSessionSceneVisualEntity(entity, session)
					&& isOverlayPlaceableEntity(entity)
					&& isInInteriorSlot(entity.m_20182_(), session.interiorCenter)) {
				result.add(entity);
			}
		}
		return result;
	}

	static boolean isSessionSceneVisualEntity(@Nullable Entity entity, DomainExpansionSession session) {
		// Widens the generic visual test with entities that DomainSceneContinuationRuntime reports
		// as mirrored from the exterior scene for this session.
		return isDomainVisualEntity(entity) || DomainSceneContinuationRuntime.shouldMirrorExteriorSceneVisual(entity, session);
	}

	/**
	 * Placeable entities whose feet lie inside the barrier lattice of the given radius around
	 * center; domain visuals are never placeable.
	 */
	static List<Entity> collectOverlayPlaceableEntities(ServerLevel level, Vec3 center, double radius) {
		List<Entity> result = new ArrayList<>();
		for (Entity entity : level.m_8583_()) {
			// Containment uses DomainExpansionContainmentHelper.isWithinSourceRadius, the same
			// test that isOutsideInteriorRadius negates.
			if (isOverlayPlaceableEntity(entity) && DomainExpansionContainmentHelper.isWithinSourceRadius(center, entity, radius)) {
				result.add(entity);
			}
		}
		return result;
	}

	static boolean isOutsideInteriorRadius(Entity entity, Vec3 interiorCenter, double radius) {
		// Exact negation of the containment test, so whatever that test counts as inside,
		// including its boundary, is not outside here.
		return !DomainExpansionContainmentHelper.isWithinSourceRadius(interiorCenter, entity, radius);
	}

	/**
	 * Technique entities at work inside an interior stay there: ranged ammo, a nonzero
	 * NameRanged_ranged value or a set DomainAttack flag. Domain visuals never count.
	 */
	static boolean isActiveInteriorTechniqueEntity(@Nullable Entity entity) {
		if (entity == null || isDomainVisualEntity(entity)) {
			return false;
		}
		CompoundTag data = entity.getPersistentData();
		// Any one of the three markers is enough. The ranged-ammo check reads the entity type's
		// tags; the other two read persistent data.
		return entity.m_6095_().m_204039_(DomainPortalExecutionContext.RANGED_AMMO_TAG)
				|| data.m_128459_("NameRanged_ranged") != 0.0
				|| data.m_128471_("DomainAttack");
	}

	/**
	 * Domain visuals keep their plain offset; only other entities follow the shrine floor anchor.
	 */
	static boolean useExteriorFloorAnchorForEntity(boolean exteriorFloorAnchored, Entity entity) {
		return exteriorFloorAnchored && !isDomainVisualEntity(entity);
	}

	/**
	 * Moves the entity to its scaled offset around targetCenter in targetLevel and returns the
	 * entity to keep using: the instance found there after the teleport, else the original. The
	 * snapshot is taken first, because the arriving instance may have lost data, effects or
	 * equipment.
	 */
	static Entity relocateRelativeToCenter(Entity entity, ServerLevel targetLevel, Vec3 sourceCenter,
			double sourceReferenceRadius, Vec3 targetCenter, double targetReferenceRadius, boolean exteriorFloorAnchored) {
		// Each dimension flag is true only when that level is the domain dimension. Both flags are
		// passed to the placement rules along with the source and target reference radii.
		Vec3 targetPos = DomainInteriorEntityPlacementRules.resolveEntityPlacementPosition(entity.m_20182_(), sourceCenter,
				entity.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION, sourceReferenceRadius, targetCenter,
				targetLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION, targetReferenceRadius, exteriorFloorAnchored);
		// The UUID is saved before the teleport, so the arriving instance can be looked up in the
		// target level even when it is a different object.
		UUID entityId = entity.m_20148_();
		DomainPortalExecutionContext.RelocatedEntitySnapshot snapshot = DomainPortalExecutionContext.RelocatedEntitySnapshot.capture(entity);
		// When the teleport reports failure, the lookup is skipped and projected is null.
		Entity projected = DomainPortals.teleportEntity(entity, targetLevel, targetPos)
				? DomainPortalRuntime.findEntity(targetLevel, entityId)
				: null;
		// A failed teleport and a failed lookup both return the original entity with the snapshot
		// left unapplied.
		if (projected == null) {
			return entity;
		}
		snapshot.restore(projected, targetPos);
		return projected;
	}

	static List<DomainPortalExecutionContext.TargetMemory> captureTargetMemories(List<Entity> entities) {
		// Entities for which capture returns null are skipped, so the list can be shorter than the
		// input.
		List<DomainPortalExecutionContext.TargetMemory> memories = new ArrayList<>();
		for (Entity entity : entities) {
			DomainPortalExecutionContext.TargetMemory memory = DomainPortalExecutionContext.TargetMemory.capture(entity);
			if (memory != null) {
				memories.add(memory);
			}
		}
		return memories;
	}

	static void restoreTargetMemories(ServerLevel level, List<DomainPortalExecutionContext.TargetMemory> memories) {
		for (DomainPortalExecutionContext.TargetMemory memory : memories) {
			// Restores memories in list order into the single given level.
			memory.restore(level);
		}
	}

	static void runMappedBarrierBuild(ServerLevel targetLevel, LivingEntity owner, Vec3 center, Vec3 patternAnchor,
			double baseRadius, double currentRadius) {
		// Runs the regular build at the mapped center. runCompletedBarrierBuild below differs only
		// in calling tryExecuteCompleted.
		withMappedBarrierState(owner, center, patternAnchor, baseRadius, currentRadius,
				() -> DomainBarrierBuildService.tryExecute(targetLevel, center.f_82479_, center.f_82480_, center.f_82481_, owner));
	}

	static void runCompletedBarrierBuild(ServerLevel targetLevel, LivingEntity owner, Vec3 center, Vec3 patternAnchor,
			double baseRadius, double currentRadius) {
		withMappedBarrierState(owner, center, patternAnchor, baseRadius, currentRadius,
				() -> DomainBarrierBuildService.tryExecuteCompleted(targetLevel, center.f_82479_, center.f_82480_, center.f_82481_, owner));
	}

	/**
	 * Runs the build with the owner's domain state moved to center. The persistent data is copied
	 * before and written back in full after, so what the build writes to the owner is dropped,
	 * except the latched imbue session. Runtime radii are not held in that tag and are restored on
	 * their own.
	 */
	private static void withMappedBarrierState(LivingEntity owner, Vec3 center, Vec3 patternAnchor, double baseRadius,
			double currentRadius, Runnable build) {
		// Captured before any state is changed, so the finally block can return the owner to its
		// pre-build state.
		CompoundTag originalData = owner.getPersistentData().m_6426_();
		DomainExpansionRadiusRuntime.RuntimeRadiusSnapshot radii = DomainExpansionRadiusRuntime.captureRuntimeRadii(owner);
		try {
			applyDomainState(owner, center, patternAnchor);
			// Runs after applyDomainState, so the build sees both the mapped center and the mapped
			// radii.
			DomainExpansionRadiusRuntime.setRuntimeRadii(owner, baseRadius, currentRadius);
			build.run();
		} finally {
			// Inside finally, so even when the build throws, the owner gets back its saved tag and
			// radii.
			replacePersistentData(owner, originalData);
			DomainExpansionRadiusRuntime.restoreRuntimeRadii(owner, radii);
		}
	}

	/**
	 * Swaps in a copy of sourceData as the whole persistent tag, keeping the live latched imbue
	 * session. Keys are copied before removal, so the tag is not changed while they are iterated.
	 */
	static void replacePersistentData(Entity target, CompoundTag sourceData) {
		// Read before the tag is cleared and applied after the merge, so it sits on top of the
		// copied sourceData.
		CompoundTag imbueSession = DomainImbueSessionRegistry.copy(target);
		CompoundTag data = target.getPersistentData();
		for (String key : Set.copyOf(data.m_128431_())) {
			data.m_128473_(key);
		}
		data.m_128391_(sourceData.m_6426_());
		DomainImbueSessionRegistry.restore(target, imbueSession);
	}

	// Interior slots are laid out 500 blocks apart.
	static boolean isInInteriorSlot(Vec3 position, Vec3 interiorCenter) {
		// Half of 500 gives 250 blocks either way on x and z, with height ignored. An x offset of
		// 249 passes and 250 does not.
		return DomainExpansionInteriorSlotRules.isInInteriorSlot(position, interiorCenter, 500.0);
	}

	static boolean isClosedInteriorSessionActive(@Nullable Entity entity) {
		// A null entity and a UUID with no registered session both give a null session, and so
		// false.
		ScaledDomainSession session = entity == null ? null : ScaledDomainCoordinator.SESSIONS.get(entity.m_20148_());
		return session != null && session.isActive();
	}

	static boolean isOverlayPlaceableEntity(Entity entity) {
		// Entities flagged by m_213877_, domain expansion entities, immersive_portals entities and
		// domain visuals are excluded. For any other entity the answer is whatever m_6072_
		// returns.
		if (entity.m_213877_()
				|| JjcEntityTypes.is(entity, JjcEntityType.DOMAIN_EXPANSION_ENTITY)
				|| isImmersivePortalsPortalEntity(entity)) {
			return false;
		}
		return isDomainVisualEntity(entity) ? false : entity.m_6072_();
	}

	static boolean isImmersivePortalsPortalEntity(Entity entity) {
		ResourceLocation key = GameContentRegistry.id(entity.m_6095_());
		// Matches on namespace alone, so every entity type registered under immersive_portals
		// counts. A type with a null id does not.
		return key != null && "immersive_portals".equals(key.m_135827_());
	}

	static boolean isMalevolentShrineDomain(double skillDomain, double selectedDomain) {
		// Values are rounded before comparing, and either one alone is enough. So 0.6 or 1.4 in
		// either value selects the shrine.
		return Math.round(skillDomain) == 1L || Math.round(selectedDomain) == 1L;
	}

	static boolean isMalevolentShrineDomain(Entity entity) {
		CompoundTag data = entity.getPersistentData();
		return isMalevolentShrineDomain(data.m_128459_("skill_domain"),
				data.m_128459_("select"));
	}

	static boolean isDomainVisualEntity(@Nullable Entity entity) {
		if (entity == null) {
			return false;
		}
		CompoundTag data = entity.getPersistentData();
		// An explicit scene-visual flag decides at once, ahead of every type check.
		if (EntityPersistentData.get(data, DomainEntityData.SCENE_VISUAL).booleanValue()) {
			return true;
		}
		ResourceLocation key = GameContentRegistry.id(entity.m_6095_());
		// The liquid metal entity is never a visual unless it carries the flag checked above.
		if (ScaledDomainContext.LIQUID_METAL_ENTITY_ID.equals(key)) {
			return false;
		}
		String ownerUuid = JjcEntityRelations.ownerUuid(entity);
		// All four must hold: the jujutsucraft namespace, the not-living type tag, a non-blank
		// owner UUID, and a domain visual identity.
		return key != null && "jujutsucraft".equals(key.m_135827_())
				&& entity.m_6095_().m_204039_(ScaledDomainContext.NOT_LIVING_TAG)
				&& !ownerUuid.isBlank()
				&& hasDomainVisualIdentity(key, data);
	}

	static boolean hasDomainVisualIdentity(ResourceLocation key, CompoundTag data) {
		// Either an id path beginning with entity_domain_ or a nonzero NameRanged_ranged value is
		// enough.
		return key.m_135815_().startsWith("entity_domain_")
				|| data.m_128459_("NameRanged_ranged") != 0.0;
	}

	@Nullable
	static UUID parseUuid(@Nullable String uuid) {
		// Null, blank and malformed strings all give null instead of an exception.
		if (uuid == null || uuid.isBlank()) {
			return null;
		}
		try {
			return UUID.fromString(uuid);
		} catch (IllegalArgumentException exception) {
			return null;
		}
	}

	static Entity ejectForLifecycle(Entity entity, ServerLevel targetLevel, Vec3 requestedPos) {
		Entity moved = ScaledDomainCoordinator.transport().moveForLifecycle(entity, targetLevel, requestedPos);
		// Falls back to the original entity when the transport returns null.
		return moved == null ? entity : moved;
	}

	static void applyDomainCenters(Entity entity, Vec3 center) {
		// The center doubles as the pattern origin.
		applyDomainState(entity, center, center);
	}

	static void applyDomainState(Entity entity, Vec3 center, Vec3 patternAnchor) {
		JjcDomainState.setCenter(entity, center);
		JjcDomainState.setPatternOrigin(entity, patternAnchor);
	}

}
