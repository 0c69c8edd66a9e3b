/*
 * Resolves what an entity is aiming at by casting a segment of length reach from startPos,
 * clipping it at block outlines and then picking an entity whose inflated box that segment
 * crosses; sibling queries pick the nearest entity within reach, along a touch segment, or around
 * a reference point. Every entity search has the same shape: a coarse AABB query through
 * level.m_6249_ filtered by the caller's predicate, an exact per-candidate test, then isBetterHit
 * to keep one winner. Ties fall to distance, then squared center distance, then entity id, so the
 * result does not depend on list order. Direction helpers fall back from a mob's target, to the
 * view vector, to a horizontal yaw vector.
 */
package com.miravio.jja.combat.targeting;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class LookTargetingService
{
	/**
	 * Shared tolerance for distance cutoffs, tie comparisons and zero-length direction checks; two
	 * distances closer than 1.0e-6 count as equal and go to the next tie-breaker.
	 */
	private static final double EPSILON = 1.0e-6D;

	private LookTargetingService()
	{
	}

	/**
	 * 沿瞄准方向在 reach 内先做方块裁剪，再在裁剪后的线段上寻找最近的实体。
	 * 找不到实体时目标点为方块终点（未命中方块时为视线终点）。
	 */
	public static LookTargeting.LookTarget resolveLookTarget(Level level, Entity owner, double reach, double hitboxInflate, Predicate<? super Entity> candidatePredicate, boolean preferMobTarget)
	{
		Vec3 startPos = owner.m_20299_(1.0F);
		// Mob-target aiming is used only here; resolveNearestReferenceTarget ignores attack
		// targets.
		Vec3 viewDirection = resolveAimDirection(owner, startPos, preferMobTarget);
		// The direction is normalized, so the segment is exactly reach long; e.g. reach 5 from
		// (0,64,0) along +X ends at (5,64,0).
		Vec3 intendedEndPos = startPos.m_82549_(viewDirection.m_82490_(reach));

		BlockHitResult blockHit = level.m_45547_(new ClipContext(
			startPos,
			intendedEndPos,
			ClipContext.Block.OUTLINE,
			ClipContext.Fluid.NONE,
			owner));
		// Entities are searched only on the clipped segment, so one standing behind the hit block
		// is not returned.
		Vec3 endPos = blockHit.m_6662_() == HitResult.Type.MISS ? intendedEndPos : blockHit.m_82450_();
		LookTargeting.EntityHit<Entity> entityCombatHit = findRayEntityHit(level, owner, startPos, endPos, hitboxInflate, candidatePredicate);

		return new LookTargeting.LookTarget(
			startPos,
			endPos,
			entityCombatHit,
			entityCombatHit == null ? endPos : entityCombatHit.location());
	}

	/**
	 * 视线被方块挡住时以方块命中点为参考点，未命中方块时以 owner 自身位置为参考点，
	 * 然后在 reach 范围内取实体中心距参考点最近的实体；命中时目标点为实体中心。
	 */
	public static LookTargeting.LookTarget resolveNearestReferenceTarget(Level level, Entity owner, double reach, Predicate<? super Entity> candidatePredicate)
	{
		Vec3 startPos = owner.m_20299_(1.0F);
		Vec3 viewDirection = resolveViewDirection(owner);
		Vec3 intendedEndPos = startPos.m_82549_(viewDirection.m_82490_(reach));

		BlockHitResult blockHit = level.m_45547_(new ClipContext(
			startPos,
			intendedEndPos,
			ClipContext.Block.OUTLINE,
			ClipContext.Fluid.NONE,
			owner));
		Vec3 endPos = blockHit.m_6662_() == HitResult.Type.MISS ? intendedEndPos : blockHit.m_82450_();
		// A block hit centers the nearest-entity search on that hit point; a miss centers it on
		// owner.m_20182_() rather than on the far end of the ray, so looking into open air picks
		// entities around the owner.
		Vec3 referencePoint = blockHit.m_6662_() == HitResult.Type.MISS ? owner.m_20182_() : endPos;
		LookTargeting.EntityHit<Entity> entityReferenceHit = findNearestEntityAroundReference(level, owner, referencePoint, reach, candidatePredicate);

		return new LookTargeting.LookTarget(
			startPos,
			endPos,
			entityReferenceHit,
			entityReferenceHit == null ? endPos : entityReferenceHit.center());
	}

	/**
	 * 这里沿射线寻找第一个命中的实体，超出终点距离的命中会被丢弃。排序优先距离射线起点，其次中心距离再到 entity id，
	 * 以保证多个实体贴近时结果稳定，而不是依赖底层返回顺序。
	 */
	@Nullable
	public static LookTargeting.EntityHit<Entity> findRayEntityHit(Level level, Entity owner, Vec3 startPos, Vec3 endPos, double hitboxInflate, Predicate<? super Entity> candidatePredicate)
	{
		double endDistance = startPos.m_82554_(endPos);
		// The owner's box is stretched along the segment vector and grown by at least 1, so the
		// coarse query covers the whole segment; the exact test below does the real filtering.
		AABB searchBox = owner.m_20191_()
			.m_82369_(endPos.m_82546_(startPos))
			.m_82400_(Math.max(1.0D, hitboxInflate));
		LookTargeting.EntityHit<Entity> closestHit = null;

		for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate))
		{
			// Grows by the larger of m_6143_ and hitboxInflate, so a small or negative
			// hitboxInflate never grows the box by less than m_6143_.
			AABB candidateBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), hitboxInflate));
			// If startPos is already inside the box the hit is at distance 0; otherwise the
			// segment's entry point is used, and null means the segment misses the box.
			Vec3 entityLocation = candidateBox.m_82390_(startPos) ? startPos : candidateBox.m_82371_(startPos, endPos).orElse(null);

			if (entityLocation == null)
			{
				continue;
			}

			double candidateDistance = startPos.m_82554_(entityLocation);

			// Drops hits past the clipped end with EPSILON slack; e.g. endDistance 4.0 keeps a hit
			// at 4.0000005 but drops one at 4.01.
			if (candidateDistance >= endDistance + EPSILON)
			{
				continue;
			}

			LookTargeting.EntityHit<Entity> candidateHit = new LookTargeting.EntityHit<Entity>(candidate, entityLocation, entityCenter(candidate), candidateDistance);

			if (isBetterHit(candidateHit, closestHit, startPos))
			{
				closestHit = candidateHit;
			}
		}

		return closestHit;
	}

	/**
	 * 先用以眼睛位置为中心的 AABB 缩小实体列表，再按到膨胀后碰撞箱的最近距离做精确比较，
	 * 命中点取碰撞箱上离眼睛最近的点。
	 */
	@Nullable
	public static LookTargeting.EntityHit<Entity> findNearestEntityInReach(Level level, Entity owner, double reach, double hitboxInflate, Predicate<? super Entity> candidatePredicate)
	{
		Vec3 startPos = owner.m_20299_(1.0F);
		double squaredReach = reach * reach;
		// The margin of at least 1 (or hitboxInflate) matches the per-candidate inflation below,
		// so entities whose inflated box reaches into range are not lost in the coarse query.
		AABB searchBox = new AABB(startPos, startPos)
			.m_82400_(reach + Math.max(1.0D, hitboxInflate));
		LookTargeting.EntityHit<Entity> closestHit = null;

		for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate))
		{
			AABB candidateBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), hitboxInflate));
			// Squared distance skips a square root for each candidate; the root is taken only for
			// hits that are kept.
			double candidateSquaredDistance = distanceToBoxSqr(candidateBox, startPos);

			// Example: reach 3 gives squaredReach 9; a box 2 away in x and 2 in y gives 8 and is
			// kept, one 2 and 2.5 away gives 10.25 and is dropped.
			if (candidateSquaredDistance > squaredReach + EPSILON)
			{
				continue;
			}

			// A startPos inside the box comes back unchanged here, matching the distance of 0
			// above.
			Vec3 entityLocation = closestPoint(candidateBox, startPos);
			LookTargeting.EntityHit<Entity> candidateHit = new LookTargeting.EntityHit<Entity>(
				candidate,
				entityLocation,
				entityCenter(candidate),
				Math.sqrt(candidateSquaredDistance));

			if (isBetterHit(candidateHit, closestHit, startPos))
			{
				closestHit = candidateHit;
			}
		}

		return closestHit;
	}

	/**
	 * 用整条线段判定接触，而不是只检查终点是否重叠：碰撞箱按 touchRadius 膨胀，
	 * 起点已在箱内时命中点即为起点。
	 */
	@Nullable
	public static LookTargeting.EntityHit<Entity> findTouchingEntityAroundSegment(Level level, Entity owner, Vec3 startPos, Vec3 endPos, double touchRadius, Predicate<? super Entity> candidatePredicate)
	{
		// Unlike findRayEntityHit, the coarse box spans only the segment plus touchRadius, not the
		// owner's box.
		AABB searchBox = new AABB(startPos, endPos).m_82400_(touchRadius);
		LookTargeting.EntityHit<Entity> closestHit = null;

		for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate))
		{
			// The max with 0 keeps a negative m_6143_ from shrinking the box; touchRadius is added
			// on top rather than compared in a max.
			AABB candidateBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), 0.0D) + touchRadius);
			Vec3 entityLocation;

			if (candidateBox.m_82390_(startPos))
			{
				entityLocation = startPos;
			}
			else
			{
				Optional<Vec3> segmentHit = candidateBox.m_82371_(startPos, endPos);

				if (segmentHit.isEmpty())
				{
					continue;
				}

				entityLocation = segmentHit.get();
			}

			// Unlike findRayEntityHit, no cutoff against the end distance is applied here.
			double candidateDistance = startPos.m_82554_(entityLocation);
			LookTargeting.EntityHit<Entity> candidateHit = new LookTargeting.EntityHit<Entity>(candidate, entityLocation, entityCenter(candidate), candidateDistance);

			if (isBetterHit(candidateHit, closestHit, startPos))
			{
				closestHit = candidateHit;
			}
		}

		return closestHit;
	}

	/**
	 * 参考系最近命中会改用实体中心点作为比较基准，而不是命中入射点。
	 * 这样拿到的是“哪个实体中心最接近当前参考位置”，与具体模型外形大小无关。
	 */
	@Nullable
	public static LookTargeting.EntityHit<Entity> findNearestEntityAroundReference(Level level, Entity owner, Vec3 referencePoint, double reach, Predicate<? super Entity> candidatePredicate)
	{
		double squaredReach = reach * reach;
		// The cube only narrows the list by entity boxes; the exact test uses the center, so an
		// entity whose box enters the cube while its center lies beyond reach is dropped.
		AABB searchBox = new AABB(referencePoint, referencePoint).m_82400_(reach);
		LookTargeting.EntityHit<Entity> closestHit = null;

		for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate))
		{
			Vec3 candidateCenter = entityCenter(candidate);
			double candidateSquaredDistance = candidateCenter.m_82557_(referencePoint);

			if (candidateSquaredDistance > squaredReach + EPSILON)
			{
				continue;
			}

			// Location and center are both the center, so distance and the first tie-break measure
			// the same thing and exact ties fall to entity id.
			LookTargeting.EntityHit<Entity> candidateHit = new LookTargeting.EntityHit<Entity>(
				candidate,
				candidateCenter,
				candidateCenter,
				Math.sqrt(candidateSquaredDistance));

			if (isBetterHit(candidateHit, closestHit, referencePoint))
			{
				closestHit = candidateHit;
			}
		}

		return closestHit;
	}

	/**
	 * 判断线段是否穿过目标碰撞箱（按 pick radius 与 hitboxInflate 中较大者膨胀）；起点在箱内也算相交。
	 */
	public static boolean intersectsLookSegment(Vec3 startPos, Vec3 endPos, Entity target, double hitboxInflate)
	{
		// A null target counts as no intersection rather than throwing.
		if (target == null)
		{
			return false;
		}

		// Same inflation and tests as findRayEntityHit, so a target it returned for a segment also
		// intersects that segment here.
		AABB hitbox = target.m_20191_().m_82400_(Math.max(target.m_6143_(), hitboxInflate));

		return hitbox.m_82390_(startPos) || hitbox.m_82371_(startPos, endPos).isPresent();
	}

	/**
	 * 最终命中判定矩阵：
	 * <p>
	 * 1. 先比较实体命中距离；
	 * </p>
	 * <p>
	 * 2. 距离接近则比较实体中心到起点的平方距离；
	 * </p>
	 * <p>
	 * 3. 仍然接近则按 entityId 稳定决定，保证同输入下结果可重复。
	 * </p>
	 */
	private static boolean isBetterHit(LookTargeting.EntityHit<Entity> candidate, @Nullable LookTargeting.EntityHit<Entity> current, Vec3 startPos)
	{
		// The first candidate always fills an empty slot.
		if (current == null)
		{
			return true;
		}

		// Example: distances 2.0 and 2.0000004 differ by less than EPSILON, so the choice falls
		// through to the center comparison.
		if (candidate.distance() < current.distance() - EPSILON)
		{
			return true;
		}

		if (candidate.distance() > current.distance() + EPSILON)
		{
			return false;
		}

		double candidateCenterDistance = candidate.center().m_82557_(startPos);
		double currentCenterDistance = current.center().m_82557_(startPos);

		if (candidateCenterDistance < currentCenterDistance - EPSILON)
		{
			return true;
		}

		if (candidateCenterDistance > currentCenterDistance + EPSILON)
		{
			return false;
		}

		// The lower m_19879_ wins the final tie; equal ids return false, so the hit already held
		// is kept.
		return candidate.entity().m_19879_() < current.entity().m_19879_();
	}

	/**
	 * 瞄准方向优先级固定为：
	 * 1. preferMobTarget 且 owner 是有攻击目标的 Mob 时，用起点到目标中心的方向；
	 * 2. owner 的视线向量；
	 * 3. owner yaw fallback。
	 */
	public static Vec3 resolveAimDirection(Entity owner, Vec3 startPos, boolean preferMobTarget)
	{
		if (preferMobTarget && owner instanceof Mob mob && mob.m_5448_() != null)
		{
			Vec3 targetDirection = entityCenter(mob.m_5448_()).m_82546_(startPos);

			// A target center that coincides with startPos gives a near-zero vector that can't be
			// normalized, so aiming falls through to the view vector.
			if (targetDirection.m_82556_() > EPSILON)
			{
				return targetDirection.m_82541_();
			}
		}

		Vec3 viewDirection = owner.m_20252_(1.0F);

		if (viewDirection.m_82556_() > EPSILON)
		{
			return viewDirection.m_82541_();
		}

		return yawDirection(owner);
	}

	/**
	 * 只看 owner 的视线向量；向量过短时退回 owner yaw，不读取攻击目标。
	 */
	public static Vec3 resolveViewDirection(Entity owner)
	{
		Vec3 viewDirection = owner.m_20252_(1.0F);

		if (viewDirection.m_82556_() > EPSILON)
		{
			return viewDirection.m_82541_();
		}

		return yawDirection(owner);
	}

	public static Vec3 yawDirection(Entity owner)
	{
		// Adds 90 degrees before cos and sin, so yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0);
		// the result always has y 0.
		double yawRadians = Math.toRadians(owner.m_146908_() + 90.0F);

		return new Vec3(Math.cos(yawRadians), 0.0D, Math.sin(yawRadians)).m_82541_();
	}

	public static Vec3 entityCenter(Entity entity)
	{
		// Raises m_20182_ by half of m_20206_; e.g. a value of 1.8 puts the center 0.9 above the
		// position.
		return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
	}

	public static double distanceToBoxSqr(AABB box, Vec3 point)
	{
		// Shortcut only: for an inside point the per-axis formula below would also give 0.
		if (box.m_82390_(point))
		{
			return 0.0D;
		}

		// Per axis the gap is min minus p below the box, p minus max above it, and 0 in between;
		// e.g. x 5 against a box spanning 1..3 gives dx 2.
		double dx = Math.max(Math.max(box.f_82288_ - point.f_82479_, 0.0D), point.f_82479_ - box.f_82291_);
		double dy = Math.max(Math.max(box.f_82289_ - point.f_82480_, 0.0D), point.f_82480_ - box.f_82292_);
		double dz = Math.max(Math.max(box.f_82290_ - point.f_82481_, 0.0D), point.f_82481_ - box.f_82293_);

		return dx * dx + dy * dy + dz * dz;
	}

	public static Vec3 closestPoint(AABB box, Vec3 point)
	{
		// Clamps each coordinate into the box range, so the distance from point to this result is
		// the square root of distanceToBoxSqr.
		return new Vec3(
			Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_),
			Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
			Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_));
	}
}
