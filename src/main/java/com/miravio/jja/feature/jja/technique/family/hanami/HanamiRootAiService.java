/*
 * Drives Hanami wooden-root entities through a settled lifecycle that is stored in each root's
 * persistent NBT. The prepare methods reset the flags and counters. tickSettledRoot is then
 * expected each tick, and on each call it does one of four things: waits out a delayed emergence,
 * runs the one-time spawn procedure, fires a single area attack, or counts down to death. Roots
 * that share an owner UUID and chain id are grouped into connected components by box overlap or
 * distance. A whole component is killed when none of its roots touches a support block or a live
 * anchor root, and the same check runs when a root dies, so one loss can drop every root it held
 * up. A few package-visible pure helpers expose the numeric rules.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.BulletDomainHit2Procedure;
import net.mcreator.jujutsucraft.procedures.WoodenSpear2OnInitialEntitySpawnProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class HanamiRootAiService {
	/**
	 * Keys in the entity's persistent data. The emergence keys exist only while a delayed
	 * emergence is pending, and clearDelayedEmergence removes them.
	 */
	private static final String KEY_JJA_SETTLED_ROOT = "jjaHanamiSettledRoot";
	private static final String KEY_JJA_SETTLED_INITIALIZED = "jjaHanamiSettledRootInitialized";
	private static final String KEY_JJA_SETTLED_ATTACK_DONE = "jjaHanamiSettledRootAttackDone";
	private static final String KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS = "jjaHanamiSettledRootSupportCheckTicks";
	private static final String KEY_JJA_SETTLED_EMERGENCE_DELAY_ACTIVE = "jjaHanamiSettledRootEmergenceDelayActive";
	private static final String KEY_JJA_SETTLED_EMERGENCE_DELAY_TICKS = "jjaHanamiSettledRootEmergenceDelayTicks";
	private static final String KEY_JJA_SETTLED_EMERGENCE_TARGET_X = "jjaHanamiSettledRootEmergenceTargetX";
	private static final String KEY_JJA_SETTLED_EMERGENCE_TARGET_Y = "jjaHanamiSettledRootEmergenceTargetY";
	private static final String KEY_JJA_SETTLED_EMERGENCE_TARGET_Z = "jjaHanamiSettledRootEmergenceTargetZ";
	private static final String KEY_JJA_SETTLED_EMERGENCE_NORMAL_X = "jjaHanamiSettledRootEmergenceNormalX";
	private static final String KEY_JJA_SETTLED_EMERGENCE_NORMAL_Y = "jjaHanamiSettledRootEmergenceNormalY";
	private static final String KEY_JJA_SETTLED_EMERGENCE_NORMAL_Z = "jjaHanamiSettledRootEmergenceNormalZ";
	/**
	 * Only a lifetime exactly equal to this value is replaced by JJA_WOODEN_ROOT_LIFETIME; every
	 * other lifetime is kept.
	 */
	private static final double VANILLA_WOODEN_ROOT_LIFETIME = 60.0D;
	private static final double JJA_WOODEN_ROOT_LIFETIME = 600.0D;
	/**
	 * Delayed roots start cnt1 at 0 and emerge once it reaches this value, which is on their
	 * eighth delayed tick; the attack step also sets cnt1 to it.
	 */
	private static final double ROOT_EMERGENCE_READY_TICK = 8.0D;
	private static final double ROOT_CHAIN_SEARCH_RADIUS = 128.0D;
	private static final double ROOT_SUPPORT_HORIZONTAL_INFLATE = 0.12D;
	private static final double ROOT_SUPPORT_DOWNWARD_INFLATE = 0.35D;
	private static final double ROOT_COMPONENT_AABB_INFLATE = 0.2D;
	private static final double ROOT_COMPONENT_ADJACENCY_MARGIN = 0.75D;
	/**
	 * A settled root whose support-check counter is below this value keeps its whole component
	 * alive during the regular tick check.
	 */
	private static final int ROOT_SUPPORT_CHECK_GRACE_TICKS = 4;

	private HanamiRootAiService() {
	}

	/**
	 * Immediate variant: cnt1 starts at 7 and no emergence delay is stored.
	 */
	public static void prepareSettledRoot(Entity root) {
		prepareSettledRoot(root, 7.0D);
	}

	/**
	 * Stores the emergence target and a unit normal after the common reset. tickSettledRoot then
	 * holds the root in place until cnt1 counts from 0 up to ROOT_EMERGENCE_READY_TICK, and then
	 * moves it to the target.
	 */
	public static void prepareDelayedSettledRoot(Entity root, Vec3 finalPosition, Vec3 normal) {
		CompoundTag data = prepareSettledRoot(root, 0.0D);
		if (data == null) {
			return;
		}
		// A normal whose squared length is at or below 1e-6 cannot be normalized meaningfully, so
		// straight up is stored instead.
		Vec3 safeNormal = normal.m_82556_() > 1.0E-6D ? normal.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D);
		data.m_128379_(KEY_JJA_SETTLED_EMERGENCE_DELAY_ACTIVE, true);
		data.m_128405_(KEY_JJA_SETTLED_EMERGENCE_DELAY_TICKS, 0);
		data.m_128347_(KEY_JJA_SETTLED_EMERGENCE_TARGET_X, finalPosition.f_82479_);
		data.m_128347_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Y, finalPosition.f_82480_);
		data.m_128347_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Z, finalPosition.f_82481_);
		data.m_128347_(KEY_JJA_SETTLED_EMERGENCE_NORMAL_X, safeNormal.f_82479_);
		data.m_128347_(KEY_JJA_SETTLED_EMERGENCE_NORMAL_Y, safeNormal.f_82480_);
		data.m_128347_(KEY_JJA_SETTLED_EMERGENCE_NORMAL_Z, safeNormal.f_82481_);
	}

	@Nullable
	private static CompoundTag prepareSettledRoot(Entity root, double initialCnt1) {
		if (!isWoodenRoot(root)) {
			return null;
		}
		CompoundTag data = root.getPersistentData();
		data.m_128379_(KEY_JJA_SETTLED_ROOT, true);
		data.m_128379_(KEY_JJA_SETTLED_INITIALIZED, false);
		data.m_128379_(KEY_JJA_SETTLED_ATTACK_DONE, false);
		data.m_128405_(KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS, 0);
		data.m_128347_("cnt1", initialCnt1);
		data.m_128347_("cnt2", 0.0D);
		data.m_128347_("cnt3", 0.0D);
		data.m_128347_("movement_amount", 0.0D);
		data.m_128347_("move", 0.0D);
		clearDelayedEmergence(data);
		return data;
	}

	/**
	 * Returns false only for entities not prepared as settled roots; true means the settled logic
	 * handled the tick. The support check runs before the attack, so an unsupported root dies
	 * without attacking.
	 */
	public static boolean tickSettledRoot(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!isPreparedSettledRoot(entity)) {
			return false;
		}
		// A dead or removed root still triggers the support check, so roots it was holding up can
		// fall with it.
		if (!isExistingRoot(entity)) {
			propagateRootDeath(entity);
			return true;
		}

		CompoundTag data = entity.getPersistentData();
		// Fall distance and velocity are cleared every tick so the root stays fixed where it
		// settled.
		entity.f_19789_ = 0.0F;
		entity.m_20256_(Vec3.f_82478_);
		// tickDelayedEmergence returns true while still waiting, which consumes the tick. On the
		// emergence tick it returns false, and the rest of this tick runs normally.
		if (data.m_128471_(KEY_JJA_SETTLED_EMERGENCE_DELAY_ACTIVE) && tickDelayedEmergence(entity, data)) {
			return true;
		}
		runInitialSpawnProcedureOnce(entity, data);
		// The counter becomes 1, 2 and 3 on the first three ticks after preparation or emergence,
		// which keeps the component within the grace limit of 4 for those ticks.
		data.m_128405_(KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS, data.m_128451_(KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS) + 1);

		if (markFloatingComponentsDeadIfUnsupported(entity, true)) {
			return true;
		}

		// The attack fires once, on the first tick that survives the support check. The counters
		// are then set to their post-attack values and the tick ends.
		if (!data.m_128471_(KEY_JJA_SETTLED_ATTACK_DONE)) {
			executeSettledRootAttack(world, entity);
			data.m_128379_(KEY_JJA_SETTLED_ATTACK_DONE, true);
			data.m_128347_("cnt1", ROOT_EMERGENCE_READY_TICK);
			data.m_128347_("cnt2", 1.0D);
			data.m_128347_("cnt3", 0.0D);
			data.m_128347_("movement_amount", 0.0D);
			data.m_128347_("move", 0.0D);
			return true;
		}

		// After the attack, cnt3 counts ticks. It first exceeds 600 on the 601st post-attack tick,
		// and on that tick the server sets the root's health to zero; cnt2 is kept at 1 or more.
		data.m_128347_("cnt3", data.m_128459_("cnt3") + 1.0D);
		data.m_128347_("cnt2", Math.max(1.0D, data.m_128459_("cnt2") + 1.0D));
		if (data.m_128459_("cnt3") > 600.0D && !entity.m_9236_().m_5776_()) {
			markRootDead(entity);
		}
		return true;
	}

	/**
	 * Each waiting tick also zeroes cnt2, cnt3 and the movement values. Example: starting from 0,
	 * calls one to seven leave cnt1 at 1 to 7 and return true. The eighth call reaches 8, moves
	 * the root, restarts the grace counter and clears the delay keys.
	 */
	private static boolean tickDelayedEmergence(Entity entity, CompoundTag data) {
		// Counts cnt1 up to the ready tick; until then the root stays put and the tick is consumed.
		data.m_128347_("cnt1", data.m_128459_("cnt1") + 1.0D);
		data.m_128405_(KEY_JJA_SETTLED_EMERGENCE_DELAY_TICKS, data.m_128451_(KEY_JJA_SETTLED_EMERGENCE_DELAY_TICKS) + 1);
		data.m_128347_("cnt2", 0.0D);
		data.m_128347_("cnt3", 0.0D);
		data.m_128347_("movement_amount", 0.0D);
		data.m_128347_("move", 0.0D);
		runInitialSpawnProcedureOnce(entity, data);
		if (data.m_128459_("cnt1") < ROOT_EMERGENCE_READY_TICK) {
			return true;
		}
		moveToEmergenceTarget(entity, data);
		data.m_128347_("cnt1", ROOT_EMERGENCE_READY_TICK);
		// Resetting the counter restarts the support grace at the new position, because the root
		// was just moved.
		data.m_128405_(KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS, 0);
		HanamiRootGrowthService.markDelayedRootEmerged(entity);
		clearDelayedEmergence(data);
		return false;
	}

	/**
	 * Guarded by the initialized flag, so the spawn procedure runs at most once per preparation,
	 * whether it is reached from the delay path or from the normal tick.
	 */
	private static void runInitialSpawnProcedureOnce(Entity entity, CompoundTag data) {
		if (!data.m_128471_(KEY_JJA_SETTLED_INITIALIZED)) {
			WoodenSpear2OnInitialEntitySpawnProcedure.execute(entity);
			data.m_128379_(KEY_JJA_SETTLED_INITIALIZED, true);
		}
	}

	/**
	 * Does nothing if any target coordinate is missing; the root's yaw and pitch are kept.
	 */
	private static void moveToEmergenceTarget(Entity entity, CompoundTag data) {
		if (!data.m_128441_(KEY_JJA_SETTLED_EMERGENCE_TARGET_X)
				|| !data.m_128441_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Y)
				|| !data.m_128441_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Z)) {
			return;
		}
		entity.m_7678_(
				data.m_128459_(KEY_JJA_SETTLED_EMERGENCE_TARGET_X),
				data.m_128459_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Y),
				data.m_128459_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Z),
				entity.m_146908_(),
				entity.m_146909_());
	}

	private static void clearDelayedEmergence(CompoundTag data) {
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_DELAY_ACTIVE);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_DELAY_TICKS);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_TARGET_X);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Y);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_TARGET_Z);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_NORMAL_X);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_NORMAL_Y);
		data.m_128473_(KEY_JJA_SETTLED_EMERGENCE_NORMAL_Z);
	}

	public static void onRootDeath(LivingEntity root) {
		propagateRootDeath(root);
	}

	public static boolean isPreparedSettledRoot(@Nullable Entity entity) {
		return isWoodenRoot(entity) && entity.getPersistentData().m_128471_(KEY_JJA_SETTLED_ROOT);
	}

	/**
	 * Example: 60 on a wooden root becomes 600, while 60 on any other entity, or 59 on a wooden
	 * root, is returned unchanged.
	 */
	public static double resolveWoodenRootLifetime(Entity entity, double originalLifetime) {
		return shouldExtendRootLifetime(entity, originalLifetime) ? JJA_WOODEN_ROOT_LIFETIME : originalLifetime;
	}

	static boolean shouldExtendRootLifetime(@Nullable Entity entity, double originalLifetime) {
		return Double.compare(originalLifetime, VANILLA_WOODEN_ROOT_LIFETIME) == 0
				&& isWoodenRoot(entity);
	}

	/**
	 * Runs on the server only, and returns false when the root lacks a chain id or an owner UUID.
	 * A component is spared if it is in grace (when honorGrace is set) or if any of its roots is
	 * supported; otherwise every root in it is killed. The result is true only when a killed
	 * component contains the given root, which never happens for a dead root because it is not
	 * collected as live.
	 */
	private static boolean markFloatingComponentsDeadIfUnsupported(Entity root, boolean honorGrace) {
		if (root == null || root.m_9236_().m_5776_()) {
			return false;
		}
		CompoundTag data = root.getPersistentData();
		String chainId = data.m_128461_("jjaHanamiRootChainId");
		String ownerUuid = JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(root);
		if (chainId.isBlank() || ownerUuid.isBlank()) {
			return false;
		}

		boolean rootMarkedDead = false;
		List<Entity> chainRoots = collectLiveChainRoots(root, ownerUuid, chainId);
		for (List<Entity> component : collectConnectedRootComponents(chainRoots)) {
			if ((honorGrace && hasRootStillInSupportGrace(component)) || hasAnyRootBlockSupport(component)) {
				continue;
			}
			if (component.contains(root)) {
				rootMarkedDead = true;
			}
			markRootComponentDead(component);
		}
		return rootMarkedDead;
	}

	/**
	 * Death ignores the grace period, so floating remnants are removed immediately.
	 */
	private static void propagateRootDeath(Entity root) {
		if (!isWoodenRoot(root) || root.m_9236_().m_5776_()) {
			return;
		}
		markFloatingComponentsDeadIfUnsupported(root, false);
	}

	/**
	 * Searches a box grown by 128 blocks for live wooden roots with the same owner and chain id.
	 * The given root is added separately because the entity query excludes it.
	 */
	private static List<Entity> collectLiveChainRoots(Entity root, String ownerUuid, String chainId) {
		List<Entity> roots = new ArrayList<>();
		if (isExistingRoot(root)) {
			roots.add(root);
		}
		AABB area = root.m_20191_().m_82400_(ROOT_CHAIN_SEARCH_RADIUS);
		for (Entity candidate : root.m_9236_().m_6249_(root, area, HanamiRootAiService::isWoodenRoot)) {
			if (isExistingRoot(candidate) && isSameRootChain(candidate, ownerUuid, chainId)) {
				roots.add(candidate);
			}
		}
		return roots;
	}

	/**
	 * Breadth-first search using the pairwise connection test, so each root lands in exactly one
	 * component. An isolated root forms a component of one, and empty input gives an empty list.
	 */
	private static List<List<Entity>> collectConnectedRootComponents(List<Entity> chainRoots) {
		List<List<Entity>> components = new ArrayList<>();
		Set<Entity> visited = new HashSet<>();
		for (Entity root : chainRoots) {
			if (!visited.add(root)) {
				continue;
			}
			List<Entity> component = new ArrayList<>();
			ArrayDeque<Entity> queue = new ArrayDeque<>();
			queue.add(root);
			while (!queue.isEmpty()) {
				Entity current = queue.removeFirst();
				component.add(current);
				for (Entity candidate : chainRoots) {
					if (!visited.contains(candidate) && areRootSegmentsConnected(current, candidate)) {
						visited.add(candidate);
						queue.add(candidate);
					}
				}
			}
			components.add(component);
		}
		return components;
	}

	private static boolean isSameRootChain(Entity candidate, String ownerUuid, String chainId) {
		CompoundTag data = candidate.getPersistentData();
		return ownerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(candidate))
				&& chainId.equals(data.m_128461_("jjaHanamiRootChainId"));
	}

	/**
	 * A single settled root still under the grace threshold shields its whole component.
	 */
	private static boolean hasRootStillInSupportGrace(List<Entity> chainRoots) {
		for (Entity chainRoot : chainRoots) {
			CompoundTag data = chainRoot.getPersistentData();
			if (data.m_128471_(KEY_JJA_SETTLED_ROOT) && data.m_128451_(KEY_JJA_SETTLED_SUPPORT_CHECK_TICKS) < ROOT_SUPPORT_CHECK_GRACE_TICKS) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasAnyRootBlockSupport(List<Entity> chainRoots) {
		for (Entity chainRoot : chainRoots) {
			if (hasRootBlockSupport(chainRoot) || hasRootAnchorSupport(chainRoot)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks every block cell overlapped by the root's box, grown 0.12 on all sides and extended
	 * 0.35 downward. Example: a box with minY 64.0 reaches 63.53, which floors to 63, so the block
	 * directly beneath is included.
	 */
	private static boolean hasRootBlockSupport(Entity root) {
		Level level = root.m_9236_();
		AABB area = root.m_20191_()
				.m_82377_(ROOT_SUPPORT_HORIZONTAL_INFLATE, ROOT_SUPPORT_HORIZONTAL_INFLATE, ROOT_SUPPORT_HORIZONTAL_INFLATE)
				.m_82363_(0.0D, -ROOT_SUPPORT_DOWNWARD_INFLATE, 0.0D);
		BlockPos min = new BlockPos(Mth.m_14107_(area.f_82288_), Mth.m_14107_(area.f_82289_), Mth.m_14107_(area.f_82290_));
		BlockPos max = new BlockPos(Mth.m_14107_(area.f_82291_), Mth.m_14107_(area.f_82292_), Mth.m_14107_(area.f_82293_));
		for (BlockPos pos : BlockPos.m_121940_(min, max)) {
			BlockState state = level.m_8055_(pos);
			if (isSupportBlock(level, pos, state, root)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An anchor counts only if its UUID resolves to a different, live wooden root with the same
	 * owner UUID; a blank UUID means the root has no anchor.
	 */
	private static boolean hasRootAnchorSupport(Entity root) {
		String anchorUuid = root.getPersistentData().m_128461_("jjaHanamiRootAnchorUuid");
		if (anchorUuid.isBlank()) {
			return false;
		}
		Entity anchor = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(root.m_9236_(), anchorUuid);
		return anchor != root
				&& isExistingRoot(anchor)
				&& JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(root).equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(anchor));
	}

	static boolean isSupportBlock(Level level, BlockPos pos, BlockState state, Entity root) {
		if (state == null || state.m_60795_()) {
			return false;
		}
		// Anchor blocks support a root even without a collision shape.
		return isRootAnchorSupport(state) || !state.m_60742_(level, pos, CollisionContext.m_82750_(root)).m_83281_();
	}

	/**
	 * Absorbable overworld land plants, and blocks in either of the two vanilla block tags, count
	 * as anchors.
	 */
	private static boolean isRootAnchorSupport(BlockState state) {
		return HanamiPlantAbsorptionRules.isAbsorbableOverworldLandPlant(state)
				|| state.m_204336_(BlockTags.f_13106_)
				|| state.m_204336_(BlockTags.f_13035_);
	}

	/**
	 * Two segments touch if their boxes, each grown by 0.2, intersect. Otherwise they can still
	 * link across a gap, judged by the distance between them.
	 */
	private static boolean areRootSegmentsConnected(Entity first, Entity second) {
		if (first.m_20191_().m_82400_(ROOT_COMPONENT_AABB_INFLATE).m_82381_(second.m_20191_().m_82400_(ROOT_COMPONENT_AABB_INFLATE))) {
			return true;
		}
		return areRootSegmentsConnected(
				first.m_20280_(second),
				rootComponentStepDistance(first),
				rootComponentStepDistance(second));
	}

	/**
	 * Compares squared distances, so no square root is needed; the limit is the larger step plus
	 * 0.75. Example: for two normal roots the limit is 1.75 + 0.75 = 2.5, so a distanceSqr up to
	 * 6.25 connects.
	 */
	static boolean areRootSegmentsConnected(double distanceSqr, double firstStepDistance, double secondStepDistance) {
		double maxDistance = Math.max(firstStepDistance, secondStepDistance) + ROOT_COMPONENT_ADJACENCY_MARGIN;
		return distanceSqr <= maxDistance * maxDistance;
	}

	/**
	 * Normal roots step 1.75. Other kinds step 2.5, grown by 20% per charge point, so charge 5
	 * gives 5.0; negative charge counts as zero.
	 */
	private static double rootComponentStepDistance(Entity root) {
		CompoundTag data = root.getPersistentData();
		double charge = Math.max(0.0D, data.m_128459_("cnt6"));
		return data.m_128451_("jjaHanamiRootChainRootKind") == HanamiRootGrowthService.RootKind.NORMAL.ordinal()
				? 1.75D
				: 2.5D * (1.0D + charge * 0.2D);
	}

	private static void markRootComponentDead(List<Entity> component) {
		for (Entity root : component) {
			markRootDead(root);
		}
	}

	/**
	 * Only living roots with positive health are changed; non-living entities are left as they
	 * are.
	 */
	private static void markRootDead(Entity root) {
		if (root instanceof LivingEntity livingRoot && livingRoot.m_21223_() > 0.0F) {
			livingRoot.m_21153_(0.0F);
		}
	}

	/**
	 * Range is taken from height plus width before the minimum size is applied, so growth does not
	 * widen this attack; for example, height 1 and width 0.5 give 3.5. Knockback is 0.25 times the
	 * squared charge multiplier, so charge 5 gives 0.25 × 1.5² = 0.5625. The attack is centred at
	 * mid-height and reads its values from the named keys.
	 */
	private static void executeSettledRootAttack(LevelAccessor world, Entity root) {
		CompoundTag data = root.getPersistentData();
		double charge = Math.max(0.0D, data.m_128459_("cnt6"));
		double chargeMultiplier = 1.0D + charge * 0.1D;
		double originalRange = 2.0D + (root.m_20206_() + root.m_20205_());
		applyMinimumRootSize(root, charge);
		// Written before BulletDomainHit2Procedure runs, so the value is present when that
		// procedure executes.
		data.m_128347_("cnt_bullet_hit", 15.0D);
		BulletDomainHit2Procedure.execute(world, root);
		data.m_128347_("Damage", HanamiFlowerService.rootDamage(charge));
		data.m_128347_("knockback", 0.25D * Math.pow(chargeMultiplier, 2.0D));
		data.m_128347_("Range", originalRange);
		data.m_128347_("effect", 1.0D);
		HanamiOwnerUpstreamExecutionService.executeRangeAttack(
				world,
				root.m_20185_(),
				root.m_20186_() + root.m_20206_() * 0.5D,
				root.m_20189_(),
				root,
				"Damage",
				"Range",
				"knockback",
				"effect",
				"cnt6",
				"skill",
				"COOLDOWN_TICKS");
	}

	/**
	 * Only raises the size attribute's base value, to 1 + 0.2 per charge point (charge 5 gives 2),
	 * and never shrinks a larger root. Entities without the attribute are skipped.
	 */
	private static void applyMinimumRootSize(Entity root, double charge) {
		if (!(root instanceof LivingEntity livingEntity)) {
			return;
		}
		Attribute sizeAttribute = (Attribute) JujutsucraftModAttributes.SIZE.get();
		if (!livingEntity.m_21204_().m_22171_(sizeAttribute)) {
			return;
		}
		double minimumSize = 1.0D * (1.0D + charge * 0.2D);
		if (livingEntity.m_21051_(sizeAttribute).m_22115_() < minimumSize) {
			livingEntity.m_21051_(sizeAttribute).m_22100_(minimumSize);
		}
	}

	private static boolean isWoodenRoot(@Nullable Entity entity) {
		return entity != null
				&& (entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_1.get()
						|| entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_2.get());
	}

	/**
	 * Living roots also need positive health, so a root at zero health already counts as gone even
	 * before it is flagged dead.
	 */
	private static boolean isExistingRoot(@Nullable Entity entity) {
		if (!isWoodenRoot(entity)) {
			return false;
		}
		if (entity instanceof LivingEntity livingEntity) {
			return shouldTreatRootAsExisting(true, livingEntity.m_213877_(), livingEntity.m_6084_(),
					livingEntity.m_21223_());
		}
		return !entity.m_213877_() && entity.m_6084_();
	}

	/**
	 * Pure form of the existence rule: the root must be a wooden root, not removed, alive, and
	 * have positive health.
	 */
	static boolean shouldTreatRootAsExisting(boolean woodenRoot, boolean removed, boolean alive, double health) {
		return woodenRoot && !removed && alive && health > 0.0D;
	}
}
