/*
 * Places up to three wooden balls around a looked-at target and has each one fire a short line of
 * wood strikes toward it. When the matching skill is active, handleWoodenBall picks the target,
 * removes the owner's earlier balls, and gathers anchor points from plant blocks near the target
 * and from spear roots the owner owns. It then spawns one ball per chosen anchor and ends the
 * technique. Each spawned ball stores its marker, target, aim direction and a tick counter in its
 * persistent data. tickJjaWoodenBall reads that data every tick to hold the ball still, play the
 * attack once, run eight strike segments and later remove it.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.targeting.AttackTargetSelectionRestrictionService;
import com.miravio.jja.feature.combat.targeting.LookTargetingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spawns wooden balls embedded in the owner's roots or nearby plant blocks and drives their
 * sharp-wood strike toward the chosen target.
 */
public final class HanamiWoodenBallService {
	/**
	 * Persistent-data flag that marks balls spawned here; isJjaWoodenBall requires it, so other
	 * balls of the same entity type are ignored by the tick and collision hooks.
	 */
	private static final String KEY_JJA_WOODEN_BALL = "jjaHanamiWoodenBall";
	private static final String KEY_TARGET_X = "jjaHanamiWoodenBallTargetX";
	private static final String KEY_TARGET_Y = "jjaHanamiWoodenBallTargetY";
	private static final String KEY_TARGET_Z = "jjaHanamiWoodenBallTargetZ";
	private static final String KEY_DIRECTION_X = "jjaHanamiWoodenBallDirectionX";
	private static final String KEY_DIRECTION_Y = "jjaHanamiWoodenBallDirectionY";
	private static final String KEY_DIRECTION_Z = "jjaHanamiWoodenBallDirectionZ";
	/**
	 * Per-ball tick counter, written as 0 at spawn, so the first tick reads 1.
	 */
	private static final String KEY_TICK = "jjaHanamiWoodenBallTick";
	/**
	 * Look-ray reach in blocks used by resolveTarget.
	 */
	private static final double MAX_REACH = 32.0D;
	/**
	 * Half-size of the search boxes used to find the owner's roots and to discard old balls. The
	 * boxes are axis-aligned, so this is not a sphere radius.
	 */
	private static final double ROOT_SEARCH_RADIUS = 64.0D;
	private static final double ROOT_RADIUS = 0.55D;
	private static final double BLOCK_ANCHOR_SEARCH_RADIUS = 16.0D;
	private static final double BLOCK_ANCHOR_RADIUS = 0.5D;
	/**
	 * Squared distance (1.5 blocks) under which two anchors count as the same spot, if their axes
	 * are also nearly parallel.
	 */
	private static final double DUPLICATE_ROOT_ATTACHMENT_DISTANCE_SQR = 2.25D;
	/**
	 * Minimum absolute cosine between two anchor axes, roughly 20 degrees, for them to count as
	 * duplicates.
	 */
	private static final double DUPLICATE_ROOT_AXIS_DOT = 0.94D;
	private static final int MAX_BALLS = 3;
	private static final int STRIKE_SEGMENTS = 8;
	/**
	 * Ticks after which a ball is removed. This leaves a gap after the last strike segment at tick
	 * 8.
	 */
	private static final int DISCARD_TICKS = 22;

	private HanamiWoodenBallService() {
	}

	/**
	 * Handle Wooden Ball.
	 */
	public static boolean handleWoodenBall(LevelAccessor world, double x, double y, double z, Entity sourceentity) {
		// Acts only when the current skill id is 1406. It returns true even when the world is not
		// a ServerLevel, in which case nothing is spawned.
		if (sourceentity != null && JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(sourceentity) == 1406) {
			if (world instanceof ServerLevel level) {
				// The target is resolved before old balls are discarded and before the anchors are
				// gathered, because the anchors are sorted by distance to this position.
				RootTarget target = resolveTarget(level, sourceentity);
				if (sourceentity instanceof LivingEntity livingEntity) {
					livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
				}
				// Removing the owner's earlier balls first means only the new set of up to
				// MAX_BALLS remains.
				discardExistingOwnerBalls(level, sourceentity);
				List<RootAttachment> attachments = resolveAttachments(level, sourceentity, target.position());
				for (RootAttachment attachment : attachments) {
					spawnEmbeddedBall(level, sourceentity, attachment, target);
				}
				// Runs even when no anchors were found. The skill value is still reset and the
				// cursed-technique effect is still removed.
				finishTechnique(sourceentity);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tick jja Wooden Ball.
	 */
	public static boolean tickJjaWoodenBall(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!isJjaWoodenBall(entity)) {
			return false;
		} else {
			// No gravity, no physics and zero motion are forced on every tick, so the ball stays
			// fixed at its anchor whatever else moves it.
			entity.m_20242_(true);
			entity.f_19794_ = true;
			entity.m_20256_(Vec3.f_82478_);
			CompoundTag data = entity.getPersistentData();
			int tick = data.m_128451_(KEY_TICK) + 1;
			data.m_128405_(KEY_TICK, tick);

			Vec3 direction = fixedShotDirection(entity);
			rotate(entity, direction);
			// Sounds, animation, damage and removal happen only on the server, while the rotation
			// above also runs on the client.
			if (!entity.m_9236_().m_5776_()) {
				if (tick == 1) {
					playAttackPresentation(entity);
				}
				// For example, tick 3 runs segment 3, which strikes three segment lengths out
				// along the stored direction.
				if (tick >= 1 && tick <= STRIKE_SEGMENTS) {
					executeSharpWoodSegment(world, entity, direction, tick);
				}
				if (tick > DISCARD_TICKS) {
					HanamiWoodenBallVisualSyncService.clearShotDirection(entity);
					entity.m_146870_();
				}
			}
			return true;
		}
	}

	/**
	 * Return whether collision between the two entities should be disabled.
	 */
	public static boolean shouldDisableCollision(Entity first, Entity second) {
		// Returns true if either entity is a marked ball, so balls pass through everything,
		// including each other.
		return isJjaWoodenBall(first) || isJjaWoodenBall(second);
	}

	/**
	 * Return the stored shot direction, falling back to the entity's look direction.
	 */
	public static Vec3 fixedShotDirection(Entity entity) {
		// A null entity yields the zero vector. Missing direction keys read as 0, which makes a
		// zero vector that safeDirection replaces with the entity's look direction.
		if (entity == null) {
			return Vec3.f_82478_;
		} else {
			CompoundTag data = entity.getPersistentData();
			return safeDirection(new Vec3(
					data.m_128459_(KEY_DIRECTION_X),
					data.m_128459_(KEY_DIRECTION_Y),
					data.m_128459_(KEY_DIRECTION_Z)), entity.m_20154_());
		}
	}

	static Vec3 embeddedBallCenter(Vec3 attachmentPoint, Vec3 outwardNormal, double ballRadius, double anchorRadius) {
		Vec3 normal = safeDirection(outwardNormal, new Vec3(0.0D, 1.0D, 0.0D));
		// The ball sinks by half its radius, but never deeper than the anchor radius and never
		// less than 0.1. For ballRadius 0.5 and anchorRadius 0.55, the depth is min(0.25, 0.55) =
		// 0.25, so the center sits 0.25 out along the normal. The max(0.05, ...) keeps the center
		// at least slightly outside.
		double embedDepth = Math.min(ballRadius * 0.5D, Math.max(0.1D, anchorRadius));
		return attachmentPoint.m_82549_(normal.m_82490_(Math.max(0.05D, ballRadius - embedDepth)));
	}

	static Vec3 blockAnchorBallCenter(BlockPos pos) {
		return Vec3.m_82512_(pos);
	}

	static Vec3 rootAttachmentPoint(Vec3 rootPosition, double rootHeight) {
		// The attachment point sits at 45% of the root's height above its position.
		return rootPosition.m_82520_(0.0D, rootHeight * 0.45D, 0.0D);
	}

	static Vec3 rootOutwardNormal(Vec3 rootAxis, Vec3 fromAttachmentToTarget, Vec3 ownerLook) {
		Vec3 axis = safeDirection(rootAxis, new Vec3(0.0D, 1.0D, 0.0D));
		// Removes the axis component from the vector to the target, keeping the sideways part. For
		// axis (0,1,0) and toTarget (3,4,0), desired is (3,0,0), which normalizes to (1,0,0).
		Vec3 desired = fromAttachmentToTarget.m_82546_(axis.m_82490_(fromAttachmentToTarget.m_82526_(axis)));
		if (desired.m_82556_() > 1.0E-6D) {
			return desired.m_82541_();
		}

		// If the target lies along the axis, the owner's look is projected onto the same plane
		// instead. If that is parallel too, a fixed perpendicular is used.
		Vec3 look = ownerLook.m_82546_(axis.m_82490_(ownerLook.m_82526_(axis)));
		if (look.m_82556_() > 1.0E-6D) {
			return look.m_82541_();
		}

		return stablePerpendicular(axis);
	}

	private static void spawnEmbeddedBall(ServerLevel level, Entity owner, RootAttachment attachment, RootTarget target) {
		Entity created = ((EntityType) JujutsucraftModEntities.WOODEN_BALL_1.get()).m_20615_(level);
		if (created instanceof WoodenBall1Entity ball) {
			SetRangedAmmoProcedure.execute(owner, ball);
			// The radius is half the larger bounding-box dimension. A non-positive result falls
			// back to 1.
			double ballRadius = Math.max(ball.m_20205_(), ball.m_20206_()) * 0.5D;
			if (ballRadius <= 0.0D) {
				ballRadius = 1.0D;
			}
			// Block anchors already hold the block center as their point, so they skip the
			// embedding offset.
			Vec3 center = attachment.centeredBlockAnchor()
					? attachment.point()
					: embeddedBallCenter(attachment.point(), attachment.normal(), ballRadius, attachment.anchorRadius());
			// Each ball aims from its own center at the shared target, so balls on different
			// anchors converge. A zero vector falls back to the owner's look.
			Vec3 forward = safeDirection(target.position().m_82546_(center), owner.m_20154_());
			Rotation rotation = rotationFromDirection(forward);
			ball.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, rotation.yaw(), rotation.pitch());
			rotate(ball, forward);
			ball.m_20242_(true);
			ball.f_19794_ = true;
			ball.m_20256_(Vec3.f_82478_);
			ball.getPersistentData().m_128379_(KEY_JJA_WOODEN_BALL, true);
			ball.getPersistentData().m_128347_(KEY_TARGET_X, target.position().f_82479_);
			ball.getPersistentData().m_128347_(KEY_TARGET_Y, target.position().f_82480_);
			ball.getPersistentData().m_128347_(KEY_TARGET_Z, target.position().f_82481_);
			ball.getPersistentData().m_128347_(KEY_DIRECTION_X, forward.f_82479_);
			ball.getPersistentData().m_128347_(KEY_DIRECTION_Y, forward.f_82480_);
			ball.getPersistentData().m_128347_(KEY_DIRECTION_Z, forward.f_82481_);
			// Resetting the counter here makes the first tick in tickJjaWoodenBall read 1, which
			// triggers the presentation and segment 1.
			ball.getPersistentData().m_128405_(KEY_TICK, 0);
			ball.getPersistentData().m_128347_("move", 5.0D);
			ball.getPersistentData().m_128347_("cnt1", 0.0D);
			ball.getPersistentData().m_128347_("cnt2", 11.0D);
			ball.getPersistentData().m_128347_("cnt3", 0.0D);
			// The owner UUID is set before the entity is added, so discardExistingOwnerBalls can
			// match this ball on a later cast.
			JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(ball, owner);
			level.m_7967_(ball);
			// The direction is synced after the ball is added to the level.
			HanamiWoodenBallVisualSyncService.syncShotDirection(ball, forward);
		}
	}

	private static List<RootAttachment> resolveAttachments(ServerLevel level, Entity owner, Vec3 target) {
		List<RootAttachment> candidates = new ArrayList<>();
		// Block anchors come from a 16-block radius around the target, and roots from boxes around
		// both the target and the owner, all pooled into one candidate list.
		addBlockAttachmentsNear(level, owner, target, BLOCK_ANCHOR_SEARCH_RADIUS, candidates);

		for (Entity root : findOwnedRootsClosestTo(level, owner, target, ROOT_SEARCH_RADIUS)) {
			candidates.add(rootAttachment(owner, root, target));
		}

		// Candidates are sorted by squared distance to the target, then by x, y and z, so ties
		// break the same way each cast.
		candidates.sort(Comparator.comparingDouble((RootAttachment attachment) -> attachment.point().m_82557_(target))
				.thenComparingDouble(attachment -> attachment.point().f_82479_)
				.thenComparingDouble(attachment -> attachment.point().f_82480_)
				.thenComparingDouble(attachment -> attachment.point().f_82481_));

		List<RootAttachment> attachments = new ArrayList<>();
		// A greedy pass in sorted order keeps each candidate unless it duplicates one already
		// kept, and stops at MAX_BALLS. With no candidates, the list is empty.
		for (RootAttachment attachment : candidates) {
			if (isDuplicateVisibleRootAttachment(attachments, attachment)) {
				continue;
			}
			attachments.add(attachment);
			if (attachments.size() >= MAX_BALLS) {
				break;
			}
		}
		return attachments;
	}

	private static void addBlockAttachmentsNear(Level level, Entity owner, Vec3 target, double radius, List<RootAttachment> attachments) {
		// With radius 16, r is 16, so a 33×33×33 cube of blocks is scanned. The distance check
		// below trims it to a sphere.
		int r = Mth.m_14165_(radius);
		BlockPos center = BlockPos.m_274446_(target);
		double radiusSqr = radius * radius;
		Set<Long> usedBlocks = new HashSet<>();

		for (BlockPos pos : BlockPos.m_121940_(
				center.m_7918_(-r, -r, -r),
				center.m_7918_(r, r, r))) {
			BlockState state = level.m_8055_(pos);
			if (!isWoodenBallBlockAnchor(level, pos, state)) {
				continue;
			}
			// The block iterator reuses one mutable position, so an immutable copy is taken before
			// use.
			RootAttachment attachment = blockAttachment(owner, pos.m_7949_(), target);
			// The squared distance from the block center to the target must be within radius
			// squared. Each block position is recorded once by its packed long.
			if (attachment.point().m_82557_(target) <= radiusSqr && usedBlocks.add(pos.m_121878_())) {
				attachments.add(attachment);
			}
		}
	}

	private static void discardExistingOwnerBalls(ServerLevel level, Entity owner) {
		String ownerUuid = owner.m_20149_();
		// Matches every WOODEN_BALL_1 with the same owner UUID, not only balls carrying the
		// marker. Each one's visual direction is cleared before it is discarded.
		for (Entity entity : level.m_6249_(owner, owner.m_20191_().m_82400_(ROOT_SEARCH_RADIUS),
				candidate -> candidate.m_6095_() == JujutsucraftModEntities.WOODEN_BALL_1.get())) {
			if (ownerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity))) {
				HanamiWoodenBallVisualSyncService.clearShotDirection(entity);
				entity.m_146870_();
			}
		}
	}

	private static RootAttachment rootAttachment(Entity owner, Entity root, Vec3 target) {
		Vec3 axis = rootAxis(root);
		Vec3 point = rootAttachmentPoint(root.m_20182_(), root.m_20206_());
		Vec3 normal = rootOutwardNormal(axis, target.m_82546_(point), owner.m_20154_());
		// A root's axis is stored separately from its outward normal so the duplicate check can
		// compare root orientations.
		return new RootAttachment(point, normal, axis, ROOT_RADIUS, false);
	}

	private static RootAttachment blockAttachment(Entity owner, BlockPos pos, Vec3 target) {
		Vec3 center = blockAnchorBallCenter(pos);
		Vec3 normal = blockOutwardNormal(center, target, owner.m_20154_());
		// For block anchors the normal doubles as the axis, so the duplicate check compares their
		// facing directions.
		return new RootAttachment(center, normal, normal, BLOCK_ANCHOR_RADIUS, true);
	}

	private static Vec3 blockOutwardNormal(Vec3 center, Vec3 target, Vec3 ownerLook) {
		// Snaps the direction toward the target to its dominant axis. For example, a direction of
		// (0.3, 0.2, -0.9) gives (0, 0, -1). Ties go to Y first, then X over Z.
		Vec3 direction = safeDirection(target.m_82546_(center), ownerLook);
		double absX = Math.abs(direction.f_82479_);
		double absY = Math.abs(direction.f_82480_);
		double absZ = Math.abs(direction.f_82481_);
		if (absY >= absX && absY >= absZ) {
			return new Vec3(0.0D, Math.signum(direction.f_82480_), 0.0D);
		}
		if (absX >= absZ) {
			return new Vec3(Math.signum(direction.f_82479_), 0.0D, 0.0D);
		}
		return new Vec3(0.0D, 0.0D, Math.signum(direction.f_82481_));
	}

	private static RootTarget resolveTarget(Level level, Entity owner) {
		LookTargetingService.LookTarget lookTarget = LookTargetingService.resolveNearestReferenceTarget(
				level,
				owner,
				MAX_REACH,
				candidate -> isTargetCandidate(level, owner, candidate));
		LookTargetingService.EntityHit<Entity> entityHit = lookTarget.entityHit();
		// An entity hit aims at the entity's center. Otherwise the aim point is where the look ray
		// ends.
		return new RootTarget(entityHit == null ? lookTarget.blockEnd() : entityHit.center(), entityHit == null ? null : entityHit.entity());
	}

	private static void executeSharpWoodSegment(LevelAccessor world, Entity ball, Vec3 direction, int segment) {
		// The segment length is twice the ball width, but at least 2. With width 1 and segment 3,
		// the strike point is 6 blocks out from the ball's mid-height, with a hit range of 4.
		double distance = Math.max(ball.m_20205_() * 2.0D, 2.0D);
		Vec3 origin = ball.m_20182_().m_82520_(0.0D, ball.m_20206_() * 0.5D, 0.0D);
		Vec3 point = origin.m_82549_(direction.m_82490_(distance * segment));
		CompoundTag data = ball.getPersistentData();
		// The attack settings are written into the ball's own data, and only their key names are
		// passed to the range attack, which reads them from there.
		data.m_128347_("Damage", 12.0D);
		data.m_128347_("Range", distance * 2.0D);
		data.m_128347_("knockback", 0.5D);
		data.m_128347_("projectile_type", 1.0D);
		HanamiOwnerUpstreamExecutionService.executeRangeAttack(world, point.f_82479_, point.f_82480_, point.f_82481_, ball, "Damage", "Range", "knockback", "projectile_type", "skill", "COOLDOWN_TICKS");
		// The block-destroy step runs only when the block containing the strike point is air. It
		// is wrapped in the block-destroy protection service.
		if (world.m_8055_(BlockPos.m_274446_(point)).m_60795_()) {
			data.m_128347_("BlockRange", distance);
			data.m_128347_("BlockDamage", 2.0D);
			HanamiWoodAttackBlockProtectionService.runWithBlockDestroyProtection(ball,
					() -> HanamiOwnerUpstreamExecutionService.executeBlockDestroyAllDirections(world, point.f_82479_, point.f_82480_, point.f_82481_, ball, "BlockRange", "BlockDamage", "jjaHanamiWoodAttackBlockDestroyProtection", "skill", "COOLDOWN_TICKS"));
		}
	}

	private static void playAttackPresentation(Entity entity) {
		Level level = entity.m_9236_();
		Vec3 soundPos = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
		playSound(level, soundPos, "entity.wither.shoot", 1.0F, 1.5F);
		playSound(level, soundPos, "block.bamboo_wood.break", 0.5F, 1.5F);
		if (entity instanceof WoodenBall1Entity ball) {
			ball.setAnimation("empty");
			PlayAnimationEntity2Procedure.execute(entity, "attack");
		}
	}

	private static void playSound(Level level, Vec3 pos, String id, float volume, float pitch) {
		ResourceLocation location = ResourceLocation.m_135820_(id);
		// Ids that fail to parse or are not registered are skipped silently.
		SoundEvent sound = location == null ? null : (SoundEvent) ForgeRegistries.SOUND_EVENTS.getValue(location);
		if (sound != null) {
			// Passing a null player plays the sound for all nearby players.
			level.m_5594_(null, BlockPos.m_274446_(pos), sound, SoundSource.NEUTRAL, volume, pitch);
		}
	}

	private static List<Entity> findOwnedRootsClosestTo(Level level, Entity owner, Vec3 target, double radius) {
		Map<Integer, Entity> roots = new LinkedHashMap<>();
		collectOwnedRoots(level, owner, target, radius, roots);
		// Roots are gathered near both the target and the owner. The map, keyed by entity id,
		// keeps a root that lies in both boxes only once, in first-seen order.
		collectOwnedRoots(level, owner, owner.m_20182_(), radius, roots);
		List<Entity> sorted = new ArrayList<>(roots.values());
		// Roots are sorted by the distance from their attachment point to the target, with the
		// entity id breaking ties. The attachment is recomputed for each comparison.
		sorted.sort(Comparator.comparingDouble((Entity root) -> rootAttachment(owner, root, target).point().m_82557_(target))
				.thenComparingInt(Entity::m_19879_));
		return sorted;
	}

	private static void collectOwnedRoots(Level level, Entity owner, Vec3 center, double radius, Map<Integer, Entity> roots) {
		String ownerUuid = owner.m_20149_();
		// A zero-size box inflated by the radius gives a cube with sides of twice the radius,
		// centered on the point. The owner itself is excluded from the search.
		AABB area = new AABB(center, center).m_82400_(radius);
		for (Entity candidate : level.m_6249_(owner, area, HanamiWoodenBallService::isRootEntity)) {
			if (ownerUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(candidate))) {
				roots.putIfAbsent(candidate.m_19879_(), candidate);
			}
		}
	}

	private static Vec3 rootAxis(Entity root) {
		CompoundTag data = root.getPersistentData();
		// A non-zero power vector stored in the root's data defines its axis. Otherwise the root's
		// look is used, then straight up.
		Vec3 persistentAxis = new Vec3(data.m_128459_("x_power"), data.m_128459_("y_power"), data.m_128459_("z_power"));
		if (persistentAxis.m_82556_() > 1.0E-6D) {
			return persistentAxis.m_82541_();
		}
		return safeDirection(root.m_20154_(), new Vec3(0.0D, 1.0D, 0.0D));
	}

	private static boolean isDuplicateVisibleRootAttachment(List<RootAttachment> selected, RootAttachment candidate) {
		for (RootAttachment existing : selected) {
			// The absolute dot product treats opposite-pointing axes as parallel.
			double axisDot = Math.abs(existing.axis().m_82541_().m_82526_(candidate.axis().m_82541_()));
			if (existing.point().m_82557_(candidate.point()) <= DUPLICATE_ROOT_ATTACHMENT_DISTANCE_SQR
					&& axisDot >= DUPLICATE_ROOT_AXIS_DOT) {
				return true;
			}
		}
		return false;
	}

	private static boolean isTargetCandidate(Level level, Entity owner, Entity candidate) {
		return candidate instanceof LivingEntity
				&& candidate != owner
				&& candidate.m_6084_()
				&& candidate.m_6087_()
				&& !candidate.m_5833_()
				&& !isRootEntity(candidate)
				&& (!(candidate instanceof Player)
				|| AttackTargetSelectionRestrictionService.hasRegisteredAttackTarget(level, owner, candidate));
	}

	private static boolean isRootEntity(@Nullable Entity entity) {
		return entity != null
				&& (entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_1.get()
				|| entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_2.get());
	}

	private static boolean isWoodenBallBlockAnchor(Level level, BlockPos pos, BlockState state) {
		return HanamiPlantAbsorptionRules.isCollidablePassThroughPlant(level, pos, state);
	}

	/**
	 * Return whether Jja Wooden Ball.
	 */
	public static boolean isJjaWoodenBall(@Nullable Entity entity) {
		return entity != null
				&& entity.m_6095_() == JujutsucraftModEntities.WOODEN_BALL_1.get()
				&& entity.getPersistentData().m_128471_(KEY_JJA_WOODEN_BALL);
	}

	private static void finishTechnique(Entity owner) {
		JjaJujutsucraftRuntimeApi.jjaSetCurrentSkillValue(owner, 0.0D);
		if (owner instanceof LivingEntity livingEntity) {
			livingEntity.m_21195_((MobEffect) JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
	}

	private static void rotate(Entity entity, Vec3 direction) {
		Rotation rotation = rotationFromDirection(direction);
		// Previous yaw and pitch are set equal to the current ones, so clients do not interpolate
		// from the old rotation.
		entity.m_146922_(rotation.yaw());
		entity.m_146926_(rotation.pitch());
		entity.f_19859_ = rotation.yaw();
		entity.f_19860_ = rotation.pitch();
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.m_5616_(rotation.yaw());
			livingEntity.m_5618_(rotation.yaw());
			livingEntity.f_20886_ = rotation.yaw();
			livingEntity.f_20884_ = rotation.yaw();
		}
	}

	private static Rotation rotationFromDirection(Vec3 direction) {
		Vec3 normalized = safeDirection(direction, new Vec3(0.0D, 0.0D, 1.0D));
		// For (0,0,1), atan2 gives 90°, so yaw is 0. For (1,0,0), yaw is -90. Pitch is minus the
		// arcsine of y, so straight up gives -90.
		float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 180.0D / Math.PI - 90.0D);
		float pitch = (float) (-Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0D, 1.0D)) * 180.0D / Math.PI);
		return new Rotation(yaw, pitch);
	}

	private static Vec3 safeDirection(Vec3 direction, Vec3 fallback) {
		// Vectors with squared length of 1e-6 or less count as zero. If both inputs are zero, the
		// result is +Z.
		if (direction.m_82556_() > 1.0E-6D) {
			return direction.m_82541_();
		}
		if (fallback.m_82556_() > 1.0E-6D) {
			return fallback.m_82541_();
		}
		return new Vec3(0.0D, 0.0D, 1.0D);
	}

	private static Vec3 stablePerpendicular(Vec3 axis) {
		// The reference is swapped to X when the axis is close to vertical, so the cross product
		// never nears zero. For example, axis (0,1,0) crossed with (1,0,0) gives (0,0,-1).
		Vec3 reference = Math.abs(axis.f_82480_) < 0.8D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
		return axis.m_82537_(reference).m_82541_();
	}

	private record RootTarget(Vec3 position, @Nullable Entity entity) {
	}

	/**
	 * anchorRadius is used only for root embedding. When centeredBlockAnchor is true, point is
	 * already the ball center.
	 */
	private record RootAttachment(Vec3 point, Vec3 normal, Vec3 axis, double anchorRadius, boolean centeredBlockAnchor) {
	}

	private record Rotation(float yaw, float pitch) {
	}
}
