/*
 * Reshapes root entities on their way into a server level and hands each resulting entity to the
 * caller's add operation. addFreshRoot sets the owner first. It then does one of five things:
 * applies a directed spawn scope, passes the root through unchanged, fans it into three lanes,
 * bursts it over up to five anchors, or places it as the next link of a chain. prepareRootSpawn
 * runs the same path with a collecting operation; the caller adds the first root itself and then
 * passes the result to RootSpawnPlan.afterNativeSpawn, which adds or retires the extra roots. Fan,
 * chain and charged-target progress is kept in the owner's persistent data, so later calls
 * continue earlier fans and chains. The records at the end carry anchors, placements, targets and
 * saved tag values between the helpers.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Public facade for spawning and directing root entities.
 */
public final class HanamiRootSpawnService {
	/**
	 * Upward unit vector. Block anchors use it as their normal, and burst roots fall back to it
	 * when an anchor normal gives no usable direction.
	 */
	static final Vec3 ROOT_BLOCK_SURFACE_NORMAL = new Vec3(0.0, 1.0, 0.0);

	private HanamiRootSpawnService() {
	}

	@FunctionalInterface
	public interface AddFreshEntityOperation {
		boolean call(Entity entity);
	}

	/**
	 * markDelayedRootEmerged compares a stored kind against NORMAL.ordinal(), so reordering these
	 * constants changes how already stored chain tags are read.
	 */
	public enum RootKind {
		NORMAL,
		CHARGED,
		GIANT,
		FLOWER
	}

	/**
	 * If any argument is null or the entity is not a root, it goes straight to operation with no
	 * adjustment. A directed scope on the owner takes precedence and forces FLOWER handling.
	 * Without one, reshaping happens only for skill 1405 and kinds other than GIANT; FLOWER and
	 * any remaining kinds go through adjustWoodenRootChain.
	 */
	public static boolean addFreshRoot(ServerLevel level, Entity owner, Entity root, AddFreshEntityOperation operation, RootKind kind) {
		if (level == null || owner == null || root == null || !HanamiRootTargeting.isRootEntity(root)) {
			return operation.call(root);
		}

		JjcEntityRelations.setOwner(root, owner);

		DirectedRootSpawnScope directScope = HanamiRootSpawnScope.resolveDirectedRootSpawnScope(owner);
		if (directScope != null) {
			HanamiRootEntityFactory.adjustDirectedRoot(owner, root, directScope.position(), directScope.target(), directScope.charge(), directScope.flowerRoot(), RootKind.FLOWER);
		} else if (!shouldAdjustWoodenRootChain(owner, kind)) {
			// Spawned unchanged.
		} else if (kind == RootKind.NORMAL) {
			// The fan and burst helpers call operation themselves, possibly several times, so
			// their result is returned directly instead of falling through to the single call
			// below.
			return addFreshNormalRootFan(level, owner, root, operation);
		} else if (kind == RootKind.CHARGED) {
			return addFreshChargedRootBurst(level, owner, root, operation);
		} else if (!adjustWoodenRootChain(level, owner, root, kind)) {
			// The chain link could not be placed, so m_146870_ is called on the root and operation
			// is never called.
			root.m_146870_();
			return false;
		}

		return operation.call(root);
	}

	/**
	 * The collecting operation only records each root and reports true, so every prepared root
	 * counts as added and none enters the level here. The first element is the incoming root
	 * whenever the fan or burst path succeeded.
	 */
	public static RootSpawnPlan prepareRootSpawn(ServerLevel level, Entity owner, Entity root, RootKind kind) {
		List<Entity> roots = new ArrayList<>();
		addFreshRoot(level, owner, root, preparedRoot -> {
			roots.add(preparedRoot);
			return true;
		}, kind);
		// If addFreshRoot returned before calling operation, the list is empty and the plan falls
		// back to the root that was passed in.
		return new RootSpawnPlan(level, root, List.copyOf(roots));
	}

	public static final class RootSpawnPlan {
		private final ServerLevel level;
		private final Entity fallbackRoot;
		private final List<Entity> roots;

		private RootSpawnPlan(ServerLevel level, Entity fallbackRoot, List<Entity> roots) {
			this.level = level;
			this.fallbackRoot = fallbackRoot;
			this.roots = roots;
		}

		/**
		 * The root the caller must add to the level itself; every other root in the plan is
		 * handled by afterNativeSpawn.
		 */
		public Entity nativeRoot() {
			return roots.isEmpty() ? fallbackRoot : roots.get(0);
		}

		/**
		 * If the native add failed, m_146870_ is called on every collected root except the native
		 * one, which stays with the caller. If it succeeded, index 0 is skipped as the native
		 * root, each later root goes through level.m_7967_, and any root it refuses gets
		 * m_146870_.
		 */
		public void afterNativeSpawn(boolean nativeAdded) {
			if (!nativeAdded) {
				for (Entity root : roots) {
					if (root != nativeRoot()) {
						root.m_146870_();
					}
				}
				return;
			}

			for (int index = 1; index < roots.size(); index++) {
				Entity extra = roots.get(index);
				if (!level.m_7967_(extra)) {
					extra.m_146870_();
				}
			}
		}
	}

	/**
	 * Spawns through the JJC spawner with the flower flag fixed to true.
	 */
	static void spawnFlowerRootThroughJjc(ServerLevel level, Entity owner, Vec3 position, Vec3 target, double charge) {
		HanamiRootJjcSpawner.spawnDirectedRootThroughJjc(level, owner, position, target, charge, true);
	}

	/**
	 * Acts only for key "cnt6", a server-level owner outside a direct scope, and current skill
	 * 1405. An active target for skill 1405 is kept while the current cnt6 is at or above the
	 * stored cnt6. For example, stored 3 and current 2 recaptures the target, while current 4
	 * keeps it.
	 */
	public static void captureChargedRootTarget(@Nullable Entity owner, String key) {
		if (owner == null || !"cnt6".equals(key) || !(owner.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		CompoundTag data = owner.getPersistentData();
		if (EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE)) {
			return;
		}
		if (JjcTechniqueState.currentSkillId(owner) != 1405) {
			return;
		}
		if (EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_ACTIVE)
			&& EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_SKILL) == 1405
			&& data.m_128459_("cnt6") >= EntityPersistentData.get(data, HanamiEntityData.CHARGED_ROOT_TARGET_CNT6)) {
			return;
		}

		HanamiRootTargeting.storeChargedRootTarget(data, HanamiRootTargeting.resolveLiveRootTarget(level, owner));
	}

	/**
	 * A near-zero vector (squared length below 1e-6) always passes. Otherwise the angle comes from
	 * the clamped dot product of the normalized vectors, since clamping keeps acos defined under
	 * rounding. Example: (1,0,0) against (1,1,0) gives dot ≈ 0.7071, which is 45°, so it passes a
	 * 45 limit.
	 */
	static boolean isChainTurnWithinLimit(Vec3 previous, Vec3 desired, double maxDegrees) {
		if (previous.m_82556_() < 1.0E-6 || desired.m_82556_() < 1.0E-6) {
			return true;
		}
		double dot = Mth.m_14008_(previous.m_82541_().m_82526_(desired.m_82541_()), -1.0, 1.0);
		return Math.toDegrees(Math.acos(dot)) <= maxDegrees + 1.0E-6;
	}

	private static boolean addFreshNormalRootFan(ServerLevel level, Entity owner, Entity root, AddFreshEntityOperation operation) {
		RootTarget target = HanamiRootTargeting.resolveRootTarget(level, owner, RootKind.NORMAL);
		CompoundTag ownerData = owner.getPersistentData();
		int skill = JjcTechniqueState.currentSkillId(owner);
		double index = HanamiRootEntityFactory.rootIndex(owner);
		// An earlier fan step is still waiting to emerge, so continuation is held and this root is
		// dropped.
		if (HanamiRootState.hasPendingNormalFanEmergence(ownerData, skill, index, owner.f_19797_)) {
			HanamiRootState.holdPendingNormalFanContinuation(ownerData);
			root.m_146870_();
			return false;
		}

		boolean continuing = HanamiRootState.hasContinuingNormalFanState(ownerData, skill, index, owner.f_19797_);
		// A continuing fan reuses stored lane states and needs no anchors. A fresh fan clears old
		// lane states and fails if it finds no anchor.
		List<RootAnchor> anchors = continuing ? List.of() : HanamiRootPlacementGeometry.resolveNormalRootFanAnchors(level, owner, target.position());
		if (!continuing) {
			HanamiRootState.clearNormalLaneStates(ownerData);
		}
		if (!continuing && anchors.isEmpty()) {
			root.m_146870_();
			return false;
		}
		double charge = root.getPersistentData().m_128459_("cnt6");

		boolean usedJjcRoot = false;
		boolean spawnedAny = false;
		// Three lanes. The incoming root fills the first lane that is added, and later lanes are
		// cloned from it as a template. A failed add before any success fails the whole fan; after
		// the first success, a failure only skips that lane.
		for (int lane = 0; lane < 3; lane++) {
			RootAnchor anchor = !continuing && lane < anchors.size() ? anchors.get(lane) : null;
			RootPlacement placement = HanamiRootPlacementGeometry.resolveNormalLanePlacement(owner, target.position(), lane, anchor, continuing);
			if (placement == null) {
				continue;
			}

			Entity laneRoot = usedJjcRoot ? HanamiRootEntityFactory.createRootFromTemplate(level, owner, root) : root;
			if (laneRoot == null) {
				continue;
			}
			// Fresh fans emerge delayed from their anchor, while continuing steps do not. The lane
			// state stores the inverse as its emerged flag.
			boolean delayedEmergence = !continuing;
			Vec3 emergenceNormal = anchor == null ? placement.direction() : HanamiRootTargeting.safeDirection(anchor.normal(), placement.direction());
			HanamiRootEntityFactory.adjustDirectedRoot(owner, laneRoot, placement.position(), placement.position().m_82549_(placement.direction()), charge, false, RootKind.NORMAL, delayedEmergence, 3.0, emergenceNormal);
			HanamiRootEntityFactory.tagRootChain(laneRoot, skill, RootKind.NORMAL, placement.chainId());
			HanamiRootEntityFactory.tagRootNormalLane(laneRoot, lane);
			HanamiRootEntityFactory.tagRootAnchor(laneRoot, placement.anchorRootUuid());

			boolean added = operation.call(laneRoot);
			if (!added) {
				laneRoot.m_146870_();
				if (!usedJjcRoot) {
					return false;
				}
				continue;
			}

			usedJjcRoot = true;
			spawnedAny = true;
			// Advances one step along the lane direction. For example, position (0,64,0),
			// direction (1,0,0) and step 2 give (2,64,0).
			Vec3 nextSource = placement.position().m_82549_(placement.direction().m_82490_(HanamiRootEntityFactory.rootStepDistance(RootKind.NORMAL, charge)));
			HanamiRootState.storeNormalLaneState(ownerData, skill, lane, index, owner.f_19797_, nextSource, placement.direction(), placement.chainId(), placement.anchorRootUuid(), !delayedEmergence);
		}

		// Reached with nothing spawned only when every lane had no placement or no cloned root.
		if (!spawnedAny) {
			root.m_146870_();
		}
		return spawnedAny;
	}

	/**
	 * Runs when a delayed root emerges. Only NORMAL chain roots with a lane in 0..2 and an owner
	 * that can be resolved update that owner's lane state, keyed by the root's chain id.
	 */
	static void markDelayedRootEmerged(Entity root) {
		if (!HanamiRootTargeting.isRootEntity(root)) {
			return;
		}

		CompoundTag rootData = root.getPersistentData();
		if (EntityPersistentData.get(rootData, HanamiEntityData.ROOT_CHAIN_ROOT_KIND) != RootKind.NORMAL.ordinal()
			|| !EntityPersistentData.contains(rootData, HanamiEntityData.ROOT_NORMAL_LANE)) {
			return;
		}
		int lane = EntityPersistentData.get(rootData, HanamiEntityData.ROOT_NORMAL_LANE);
		if (lane < 0 || lane >= 3) {
			return;
		}

		String ownerUuid = JjcEntityRelations.ownerUuid(root);
		Entity owner = ownerUuid.isBlank() ? null : JjcEntityRelations.resolve(root.m_9236_(), ownerUuid);
		if (owner == null) {
			return;
		}
		CompoundTag ownerData = owner.getPersistentData();
		HanamiRootState.markNormalLaneEmerged(ownerData, lane, EntityPersistentData.get(rootData, HanamiEntityData.ROOT_CHAIN_ID), owner.f_19797_);
	}

	private static boolean addFreshChargedRootBurst(ServerLevel level, Entity owner, Entity root, AddFreshEntityOperation operation) {
		RootTarget target = HanamiRootTargeting.resolveRootTarget(level, owner, RootKind.CHARGED);
		// Looks for anchors within 6.0 of the ideal burst points; at most five of them are used
		// below.
		List<RootAnchor> anchors = HanamiRootPlacementGeometry.resolveRootAnchorsNearIdeals(level, owner, HanamiRootPlacementGeometry.chargedRootBurstIdealAnchors(owner, target.position()), 6.0);
		if (anchors.isEmpty()) {
			root.m_146870_();
			// finishChargedRootBurst runs on every exit from this method, so the burst state ends
			// whether or not anything spawned.
			HanamiRootState.finishChargedRootBurst(owner);
			return false;
		}

		int skill = JjcTechniqueState.currentSkillId(owner);
		double index = HanamiRootEntityFactory.rootIndex(owner);
		double charge = root.getPersistentData().m_128459_("cnt6");

		boolean usedJjcRoot = false;
		boolean spawnedAny = false;
		for (int slot = 0; slot < Math.min(5, anchors.size()); slot++) {
			RootAnchor anchor = anchors.get(slot);
			Entity burstRoot = usedJjcRoot ? HanamiRootEntityFactory.createRootFromTemplate(level, owner, root) : root;
			if (burstRoot == null) {
				continue;
			}

			Vec3 direction = HanamiRootTargeting.safeDirection(anchor.normal(), ROOT_BLOCK_SURFACE_NORMAL);
			// Emergence distance grows with charge as 3.5 × (1 + 0.2 × charge), with negative
			// charge treated as 0. For example, charge 2 gives 4.9.
			HanamiRootEntityFactory.adjustDirectedRoot(owner, burstRoot, anchor.position(), anchor.position().m_82549_(direction), charge, false, RootKind.CHARGED, true, 3.5 * (1.0 + Math.max(charge, 0.0) * 0.2), direction);
			HanamiRootEntityFactory.tagRootChain(burstRoot, skill, RootKind.CHARGED, HanamiRootEntityFactory.createChargedBurstChainId(owner, skill, index, slot));
			HanamiRootEntityFactory.tagRootAnchor(burstRoot, anchor.anchorRootUuid());

			boolean added = operation.call(burstRoot);
			if (!added) {
				burstRoot.m_146870_();
				if (!usedJjcRoot) {
					HanamiRootState.finishChargedRootBurst(owner);
					return false;
				}
				continue;
			}

			usedJjcRoot = true;
			spawnedAny = true;
		}

		if (!spawnedAny) {
			root.m_146870_();
		}
		HanamiRootState.finishChargedRootBurst(owner);
		return spawnedAny;
	}

	/**
	 * Places a single chain link and stores the next source point in the owner's chain state for
	 * the following call. A CHARGED chain clears the stored charged target once rootIndex reaches
	 * 4.
	 */
	private static boolean adjustWoodenRootChain(ServerLevel level, Entity owner, Entity root, RootKind kind) {
		RootTarget target = HanamiRootTargeting.resolveRootTarget(level, owner, kind);
		RootPlacement placement = HanamiRootPlacementGeometry.resolveChainPlacement(level, owner, target.position(), kind);
		if (placement == null) {
			return false;
		}

		HanamiRootEntityFactory.adjustDirectedRoot(owner, root, placement.position(), placement.position().m_82549_(placement.direction()), root.getPersistentData().m_128459_("cnt6"), false, kind);
		int skill = JjcTechniqueState.currentSkillId(owner);
		HanamiRootEntityFactory.tagRootChain(root, skill, kind, placement.chainId());
		HanamiRootEntityFactory.tagRootAnchor(root, placement.anchorRootUuid());

		Vec3 nextSource = placement.position().m_82549_(placement.direction().m_82490_(HanamiRootEntityFactory.rootStepDistance(kind, root.getPersistentData().m_128459_("cnt6"))));
		double index = HanamiRootEntityFactory.rootIndex(owner);
		HanamiRootState.storeChainState(owner.getPersistentData(), skill, kind, index, owner.f_19797_, nextSource, placement.direction(), placement.chainId(), placement.anchorRootUuid());
		if (kind == RootKind.CHARGED && index >= 4.0) {
			HanamiRootTargeting.clearChargedRootTarget(owner.getPersistentData());
		}
		return true;
	}

	private static boolean shouldAdjustWoodenRootChain(Entity owner, RootKind kind) {
		// GIANT roots are never reshaped here, and other kinds are reshaped only while skill 1405
		// is active.
		return kind != RootKind.GIANT && JjcTechniqueState.currentSkillId(owner) == 1405;
	}

	record DirectedRootSpawnScope(Vec3 position, Vec3 target, double charge, boolean flowerRoot) {
	}

	/**
	 * Block anchors have priority 0 and an upward normal; root anchors have priority 1 and carry
	 * the anchoring root's uuid. identityKey uses the packed block position or the uuid, so the
	 * same block or root always yields the same key.
	 */
	record RootAnchor(Vec3 position, Vec3 normal, int priority, @Nullable BlockPos blockPos, @Nullable String anchorRootUuid) {
		static RootAnchor block(Vec3 position, BlockPos blockPos) {
			return new RootAnchor(position, ROOT_BLOCK_SURFACE_NORMAL, 0, blockPos, null);
		}

		static RootAnchor root(Vec3 position, String rootUuid, Vec3 normal) {
			return new RootAnchor(position, normal, 1, null, rootUuid);
		}

		String identityKey() {
			return blockPos != null ? "block:" + blockPos.m_121878_() : "root:" + anchorRootUuid;
		}
	}

	record RootPlacement(Vec3 position, Vec3 direction, String chainId, @Nullable String anchorRootUuid) {
	}

	record RootSourceCandidate(Vec3 position, int priority, @Nullable String anchorRootUuid) {
	}

	record RootTarget(Vec3 position, @Nullable Entity entity) {
	}

	record Rotation(float yaw, float pitch) {
	}

	/**
	 * Records whether the key existed as well as its value, so restore either writes the value
	 * back or removes a key that was absent. SavedDouble below follows the same rule for doubles.
	 */
	record SavedBoolean(boolean present, boolean value) {
		static SavedBoolean capture(CompoundTag data, String key) {
			return new SavedBoolean(data.m_128441_(key), data.m_128471_(key));
		}

		void restore(CompoundTag data, String key) {
			if (present) {
				data.m_128379_(key, value);
			} else {
				data.m_128473_(key);
			}
		}
	}

	record SavedDouble(boolean present, double value) {
		static SavedDouble capture(CompoundTag data, String key) {
			return new SavedDouble(data.m_128441_(key), data.m_128459_(key));
		}

		void restore(CompoundTag data, String key) {
			if (present) {
				data.m_128347_(key, value);
			} else {
				data.m_128473_(key);
			}
		}
	}
}
