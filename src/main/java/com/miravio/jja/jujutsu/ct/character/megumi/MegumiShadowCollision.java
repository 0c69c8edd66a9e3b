/*
 * Decides how living entities interact with shadow blocks: whether they pass through, sink, stay
 * submerged, stand on a shadow floor or get pushed back out. Most checks scan the block positions
 * covered by an entity's bounding box, widened by 1.0E-4, and test each for the shadow block or,
 * in the owned variants, for a block owned by a given UUID. A persistent SHADOW_SUBMERGED flag set
 * by tickSubmergedState feeds back into later pass-through and submersion decisions.
 * applyFluidMotion damps movement at most once per entity per game tick, tracked in a shared
 * static map.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MegumiShadowCollision {
	private static final String SUBMERGED = "jjaMegumiShadowSubmerged";
	/**
	 * Holds only entries stamped with the most recent tick that applyFluidMotion handled, so the
	 * map does not grow with every entity that has ever been submerged.
	 */
	private static final Map<UUID, Long> LAST_FLUID_TICK_BY_ENTITY = new HashMap<>();

	private MegumiShadowCollision() {}

	/**
	 * The owner never gets fluid motion here. Capture is still attempted for every entity in the
	 * box, including the owner and entities that are not submerged.
	 */
	static void tickLivingEntities(ServerLevel level, AABB box, UUID ownerId, long gameTime) {
		for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
			if (!ownerId.equals(living.m_20148_()) && shouldRemainSubmerged(level, living))
				applyFluidMotion(living, gameTime);
			MegumiShadowCaptureService.tryCapture(level, living, ownerId);
		}
	}

	/** True when the eye position or the top slice of the bounding box touches a shadow block. */
	public static boolean isHeadInsideShadow(LivingEntity living) {
		Vec3 eyes = living.m_146892_();
		if (living.m_9236_().m_8055_(BlockPos.m_274446_(eyes)).m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get()))
			return true;
		AABB body = living.m_20191_().m_82406_(1.0E-4D);

		// Clamps the slice's bottom to 0.35 below the eyes, kept within the box. With a box from
		// 64.0 to 65.8 and eyes at 65.62, the slice runs from 65.27 to 65.8. With eyes at 64.2,
		// 63.85 is raised to 64.0, so the whole box is tested.
		double minY = Math.min(Math.max(body.f_82289_, eyes.f_82480_ - 0.35D), body.f_82292_);
		return intersectsShadow(living.m_9236_(), new AABB(body.f_82288_, minY, body.f_82290_, body.f_82291_, body.f_82292_, body.f_82293_));
	}

	public static void tickSubmergedState(@Nullable LivingEntity living) {
		if (living == null)
			return;
		if (shouldRemainSubmerged(living.m_9236_(), living)) {
			EntityPersistentData.set(living, MegumiEntityData.SHADOW_SUBMERGED, true);
			// Motion is applied only on the server side, but the flag is written on both sides.
			if (!living.m_9236_().m_5776_()) {
				applyFluidMotion(living, living.m_9236_().m_46467_());
			}
		} else {
			clearSubmergedState(living);
		}
	}

	public static void clearSubmergedState(@Nullable Entity entity) {
		if (entity != null)
			EntityPersistentData.clear(entity, MegumiEntityData.SHADOW_SUBMERGED);
	}

	public static boolean isEntityInsideAnyShadow(Level level, Entity entity) {
		return intersectsShadow(level, entity.m_20191_().m_82406_(1.0E-4D));
	}

	 public static boolean isEntityFullyInsideAnyShadow(Level level, Entity entity) {
		AABB box = entity.m_20191_().m_82406_(1.0E-4D);
		// hasBlocks makes an empty position range return false rather than the vacuous true of
		// "every block is shadow".
		boolean hasBlocks = false;
		for (BlockPos pos : positions(box)) {
			hasBlocks = true;
			if (!level.m_8055_(pos).m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get()))
				return false;
		}
		return hasBlocks;
	}

	public static boolean isStandingOnAnyShadowFloor(Level level, Entity entity) {
		AABB box = entity.m_20191_().m_82406_(1.0E-4D);
		// The 0.001 offset reaches into the block below the feet. An entity resting at y=64.0
		// checks layer 63, not its own layer 64.
		int feetY = Mth.m_14107_(box.f_82289_ - 0.001D);
		for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); ++x)
			for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); ++z)
				if (level.m_8055_(new BlockPos(x, feetY, z)).m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get()))
					return true;
		return false;
	}

	public static boolean isInsideShadowFluid(@Nullable LivingEntity living) {
		return living != null && isEntityInsideAnyShadow(living.m_9236_(), living);
	}

	public static boolean isEntityInsideOwnedShadow(Level level, Entity entity, java.util.UUID ownerId) {
		for (BlockPos pos : positions(entity.m_20191_().m_82406_(1.0E-4D))) {
			if (MegumiShadowLifecycle.isOwnedShadowBlock(level, pos.m_7949_(), ownerId))
				return true;
		}
		return false;
	}

	public static boolean isEntityFullyInsideOwnedShadow(Level level, Entity entity, java.util.UUID ownerId) {
		boolean hasBlocks = false;
		for (BlockPos pos : positions(entity.m_20191_().m_82406_(1.0E-4D))) {
			hasBlocks = true;
			if (!MegumiShadowLifecycle.isOwnedShadowBlock(level, pos.m_7949_(), ownerId))
				return false;
		}
		return hasBlocks;
	}

	static boolean isStandingOnOwnedShadowFloor(Level level, Entity entity, java.util.UUID ownerId) {
		AABB box = entity.m_20191_().m_82406_(1.0E-4D);
		int feetY = Mth.m_14107_(box.f_82289_ - 0.001D);
		for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); ++x)
			for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); ++z)
				if (MegumiShadowLifecycle.isOwnedShadowBlock(level, new BlockPos(x, feetY, z), ownerId))
					return true;
		return false;
	}

	public static boolean canEntityPassThroughShadow(BlockGetter level, BlockPos pos, @Nullable Entity entity) {
		// Positions without a ShadowBlockEntity never let anything through, and neither does a
		// null entity.
		if (!(level.m_7702_(pos) instanceof ShadowBlockEntity shadow))
			return false;

		UUID owner = shadow.ownerId();
		if (entity == null)
			return false;
		if (entity.m_5833_())
			return true;

		// Entities that are not living always pass.
		if (!(entity instanceof LivingEntity living)) {
			return true;
		}

		// The owner's result depends on the flag from m_6144_ and on whether its body already
		// overlaps one of its own shadow blocks.
		if (owner != null && owner.equals(entity.m_20148_())) {
			boolean bodyInsideShadow = level instanceof Level actualLevel
					&& isEntityInsideOwnedShadow(actualLevel, living, entity.m_20148_());
			return MegumiShadowImmersionRules.shouldOwnerPassThroughShadow(living.m_6144_(), bodyInsideShadow);
		}

		if (level instanceof Level actualLevel)
			return shouldPassThrough(actualLevel, living);

		// Without a full Level, the "fully inside any shadow" check from shouldPassThrough cannot
		// run, so only the effect and tag checks decide.
		return living.m_21023_(JjcEffects.get(JjcEffect.STUN)) || isSubmerged(living) || shouldUnconditionallySink(living);
	}

	public static void onEntityInsideShadow(Level level, BlockPos pos, Entity entity) {
		if (level instanceof ServerLevel serverLevel && entity != null && !canEntityPassThroughShadow(level, pos, entity))
			moveEntityUpToCollisionFreeSpace(serverLevel, entity);
	}

	/**
	 * Entities sink without resistance if they are stunned, tagged NonSorcerer, are or carry a
	 * Maki kind or technique, have the gifted effect, or lack every marker that
	 * hasSurfaceResistance looks for.
	 */
	static boolean shouldUnconditionallySink(@Nullable LivingEntity living) {
		return living != null
				&& (living.m_21023_(JjcEffects.get(JjcEffect.STUN))
				|| living.getPersistentData().m_128471_("NonSorcerer")
				|| isMakiEntity(living)
				|| hasMakiTechnique(living)
				|| hasPhysicalGifted(living)
				|| !hasSurfaceResistance(living));
	}

	static boolean hasMakiTechnique(@Nullable JjcPlayerState variables) {
		return variables != null && hasMakiTechnique(variables.PlayerCurseTechnique, variables.PlayerCurseTechnique2);
	}

	static boolean hasMakiTechnique(double primaryTechnique, double secondaryTechnique) {
		// Values are rounded before comparing. A technique value of -0.6 rounds to -1 and counts,
		// while -0.4 rounds to 0 and does not.
		return (int) Math.round(primaryTechnique) == -1 || (int) Math.round(secondaryTechnique) == -1;
	}

	static void moveEntityUpToCollisionFreeSpace(ServerLevel level, Entity entity) {
		AABB box = entity.m_20191_();
		// Tries whole-block lifts of 1 to 8 and takes the first offset the level check accepts. If
		// none is accepted, the fallback below still moves the entity one block up, since the step
		// of UP is (0, 1, 0).
		for (int offset = 1; offset <= 8; ++offset) {
			if (level.m_45756_(entity, box.m_82386_(0.0D, offset, 0.0D))) {
				entity.m_6034_(entity.m_20185_(), entity.m_20186_() + offset, entity.m_20189_());
				return;
			}
		}
		Direction up = Direction.UP;
		entity.m_6034_(entity.m_20185_() + up.m_122429_(), entity.m_20186_() + up.m_122430_(), entity.m_20189_() + up.m_122431_());
	}

	private static void applyFluidMotion(Entity entity, long gameTime) {
		UUID entityId = entity.m_20148_();
		long last = LAST_FLUID_TICK_BY_ENTITY.getOrDefault(entityId, Long.MIN_VALUE);
		// A second call in the same tick is ignored, so the damping is not compounded when both
		// the area tick and the per-entity tick reach the same entity.
		if (last == gameTime)
			return;
		Vec3 motion = entity.m_20184_();
		// Horizontal speed keeps 98% each tick, so 0.5 becomes 0.49. The vertical speed is
		// delegated to MegumiShadowRules.
		entity.m_20334_(motion.f_82479_ * 0.98D, MegumiShadowRules.resolveShadowFluidVerticalSpeed(motion.f_82480_), motion.f_82481_ * 0.98D);
		entity.f_19789_ = 0.0F;
		// Dropping entries from other ticks before inserting keeps only the current tick's stamps.
		// An entity's old stamp can never equal a later gameTime anyway.
		LAST_FLUID_TICK_BY_ENTITY.values().removeIf(tick -> tick != gameTime);
		LAST_FLUID_TICK_BY_ENTITY.put(entityId, gameTime);
	}

	private static boolean intersectsShadow(Level level, AABB box) {
		for (BlockPos pos : positions(box))
			if (level.m_8055_(pos).m_60713_(MegumiShadowBlocks.SHADOW_BLOCK.get()))
				return true;
		return false;
	}

	private static Iterable<BlockPos> positions(AABB box) {
		return BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_));
	}

	private static boolean shouldPassThrough(Level level, LivingEntity living) {
		return living.m_21023_(JjcEffects.get(JjcEffect.STUN))
				|| isSubmerged(living)
				|| shouldUnconditionallySink(living)
				|| isEntityFullyInsideAnyShadow(level, living);
	}

	private static boolean shouldRemainSubmerged(Level level, LivingEntity living) {
		// Entities that sink unconditionally stay submerged while flagged, while overlapping
		// shadow, or while standing on a shadow floor. All other entities defer to
		// MegumiShadowRules, using the full-containment, overlap and current flag states.
		return shouldUnconditionallySink(living)
				? isSubmerged(living) || isEntityInsideAnyShadow(level, living) || isStandingOnAnyShadowFloor(level, living)
				: MegumiShadowRules.shouldKeepShadowSubmerged(
				isEntityFullyInsideAnyShadow(level, living),
				isEntityInsideAnyShadow(level, living),
				isSubmerged(living));
	}

	private static boolean isSubmerged(LivingEntity living) {
		return EntityPersistentData.get(living, MegumiEntityData.SHADOW_SUBMERGED);
	}

	private static boolean isMakiEntity(LivingEntity living) {
		return JjcEntityKinds.is(living, JjcEntityKind.ZeninMakiEntity)
				|| JjcEntityKinds.is(living, JjcEntityKind.ZeninMakiCullingGameEntity);
	}

	private static boolean hasMakiTechnique(LivingEntity living) {
		 return hasMakiTechnique(JjcPlayerStates.find(living));
	}

	private static boolean hasPhysicalGifted(LivingEntity living) {
		MobEffectInstance instance = living.m_21124_(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT));
		return instance != null;
	}

	private static boolean hasSurfaceResistance(LivingEntity living) {
		CompoundTag persistent = living.getPersistentData();
		if (persistent.m_128471_("JujutsuSorcerer") || persistent.m_128471_("CurseUser")) return true;
		if (JjcEntityState.isCursedSpirit(living)) return true;
		if (persistent.m_128403_("OwnerUUID") || persistent.m_128403_("owner")) return true;
		JjcPlayerState variables = JjcPlayerStates.find(living);
		// A Maki technique of -1 rounds to a nonzero value and would count as resistance here, but
		// shouldUnconditionallySink checks hasMakiTechnique first, so such entities still sink.
		return variables != null && (Math.round(variables.PlayerCurseTechnique) != 0L || Math.round(variables.PlayerCurseTechnique2) != 0L);
	}
}
