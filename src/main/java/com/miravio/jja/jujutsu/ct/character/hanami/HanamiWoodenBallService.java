/*
 * Casts the wooden-ball technique and runs each spawned ball's short attack life. When the owner's
 * current skill is 1406, the server picks a look target and discards the owner's earlier balls. It
 * then spawns one embedded ball per attachment point, each aimed at the target, and clears the
 * owner's skill. Each tick, a ball holds still and fires a segment of its attack for ticks 1 to 8.
 * On tick 23 it clears its client visual and removes itself.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.jujutsu.ct.hanami.HanamiWoodenBallState;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class HanamiWoodenBallService {
    private HanamiWoodenBallService() {
    }

    /**
     * Returns false only when the entity is null or is not casting skill 1406, so other handlers
     * can try. On the client it returns true but does nothing. Old balls are discarded before new
     * ones spawn, and the skill is cleared last, so a recast replaces the previous volley.
     */
    public static boolean handleWoodenBall(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || JjcTechniqueState.currentSkillId(entity) != 1406) {
            return false;
        }
        if (!(world instanceof ServerLevel level)) {
            return true;
        }

        RootTarget target = resolveTarget(level, entity);
        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.m_21011_(InteractionHand.MAIN_HAND, true);
        }

        discardExistingOwnerBalls(level, entity);
        for (HanamiWoodenBallAttachmentService.Attachment attachment : HanamiWoodenBallAttachmentService.resolve(level, entity, target.position())) {
            spawnEmbeddedBall(level, entity, attachment, target);
        }
        finishTechnique(entity);
        return true;
    }

    /**
     * Returns false for entities that are not active wooden balls. Gravity, physics and motion are
     * reset on every call so the ball stays fixed where it was spawned.
     */
    public static boolean tickJjaWoodenBall(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!isJjaWoodenBall(entity)) {
            return false;
        }
        entity.m_20242_(true);
        entity.f_19794_ = true;
        entity.m_20256_(Vec3.f_82478_);

        CompoundTag data = entity.getPersistentData();
        // The counter increments on every call, client or server. Only the server uses it to
        // trigger the attack.
        int tick = EntityPersistentData.get(data, HanamiEntityData.WOODEN_BALL_TICK) + 1;
        EntityPersistentData.set(data, HanamiEntityData.WOODEN_BALL_TICK, tick);

        Vec3 direction = fixedShotDirection(entity);
        rotate(entity, direction);

        if (!entity.m_9236_().m_5776_()) {
            if (tick == 1) {
                playAttackPresentation(entity);
            }
            // Segment n lands n steps along the stored direction. Eight segments form a line that
            // reaches outward from the ball.
            if (tick >= 1 && tick <= 8) {
                executeSharpWoodSegment(world, entity, direction, tick);
            }
            // Ticks 9 to 22 do nothing, so the ball lingers. On tick 23 it is removed.
            if (tick > 22) {
                HanamiWoodenBallVisualSyncService.clearShotDirection(entity);
                entity.m_146870_();
            }
        }
        return true;
    }

    /**
     * Collision is skipped when either entity is a wooden ball, whichever order the pair arrives
     * in.
     */
    public static boolean shouldDisableCollision(Entity first, Entity second) {
        return isJjaWoodenBall(first) || isJjaWoodenBall(second);
    }

    /**
     * A null entity gives the zero vector. A zero direction makes the segment points collapse onto
     * the origin.
     */
    public static Vec3 fixedShotDirection(Entity entity) {
        if (entity == null) {
            return Vec3.f_82478_;
        }
        return HanamiWoodenBallState.direction(entity);
    }

    /**
     * Pushes the ball outward along the normal, leaving it partly sunk. Example: ballRadius 1 and
     * anchorRadius 0.3 give an embedDepth of min(0.5, 0.3) = 0.3, so the offset is 0.7. An
     * anchorRadius of 2 caps the depth at 0.5. The offset never drops below 0.05.
     */
    static Vec3 embeddedBallCenter(Vec3 attachmentPoint, Vec3 outwardNormal, double ballRadius, double anchorRadius) {
        Vec3 normal = safeDirection(outwardNormal, new Vec3(0.0D, 1.0D, 0.0D));
        double embedDepth = Math.min(ballRadius * 0.5D, Math.max(0.1D, anchorRadius));
        return attachmentPoint.m_82549_(normal.m_82490_(Math.max(0.05D, ballRadius - embedDepth)));
    }

    static Vec3 blockAnchorBallCenter(BlockPos pos) {
        return HanamiWoodenBallAttachmentService.blockAnchorBallCenter(pos);
    }

    static Vec3 rootAttachmentPoint(Vec3 rootPosition, double rootHeight) {
        return HanamiWoodenBallAttachmentService.rootAttachmentPoint(rootPosition, rootHeight);
    }

    static Vec3 rootOutwardNormal(Vec3 rootAxis, Vec3 fromAttachmentToTarget, Vec3 ownerLook) {
        return HanamiWoodenBallAttachmentService.rootOutwardNormal(rootAxis, fromAttachmentToTarget, ownerLook);
    }

    /**
     * The ball is fully configured before it is added to the level. The shot direction is sent to
     * clients only after that.
     */
    private static void spawnEmbeddedBall(ServerLevel level, Entity owner, HanamiWoodenBallAttachmentService.Attachment attachment, RootTarget target) {
        Entity ball = JjcEntityTypes.get(JjcEntityType.WOODEN_BALL_1).m_20615_(level);
        if (ball == null) {
            return;
        }
        JjcTechniqueRuntime.initializeRangedTechnique(owner, ball);
        // The radius is half the larger of width and height. A zero-size type falls back to 1.
        double ballRadius = Math.max(ball.m_20205_(), ball.m_20206_()) * 0.5D;
        if (ballRadius <= 0.0D) {
            ballRadius = 1.0D;
        }
        Vec3 center = attachment.centeredBlockAnchor()
                ? attachment.point()
                : embeddedBallCenter(attachment.point(), attachment.normal(), ballRadius, attachment.anchorRadius());
        // The ball faces the target. If the target sits on the center point, it uses the owner's
        // look direction instead.
        Vec3 forward = safeDirection(target.position().m_82546_(center), owner.m_20154_());
        Rotation rotation = rotationFromDirection(forward);
        ball.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, rotation.yaw, rotation.pitch);
        rotate(ball, forward);
        ball.m_20242_(true);
        ball.f_19794_ = true;
        ball.m_20256_(Vec3.f_82478_);
        EntityPersistentData.set(ball, HanamiEntityData.WOODEN_BALL_TARGET_X, target.position().f_82479_);
        EntityPersistentData.set(ball, HanamiEntityData.WOODEN_BALL_TARGET_Y, target.position().f_82480_);
        EntityPersistentData.set(ball, HanamiEntityData.WOODEN_BALL_TARGET_Z, target.position().f_82481_);
        HanamiWoodenBallState.initialize(ball, forward);
        EntityPersistentData.set(ball, HanamiEntityData.WOODEN_BALL_TICK, 0);
        ball.getPersistentData().m_128347_("move", 5.0D);
        ball.getPersistentData().m_128347_("cnt1", 0.0D);
        ball.getPersistentData().m_128347_("cnt2", 11.0D);
        ball.getPersistentData().m_128347_("cnt3", 0.0D);
        JjcEntityRelations.setOwner(ball, owner);
        level.m_7967_(ball);
        HanamiWoodenBallVisualSyncService.syncShotDirection(ball, forward);
    }

    /**
     * Searches the owner's box inflated by 64 blocks. Balls outside it, or owned by others, are
     * left alone. Each discarded ball's client visual is cleared first.
     */
    private static void discardExistingOwnerBalls(ServerLevel level, Entity owner) {
        String ownerUuid = owner.m_20149_();
        for (Entity entity : level.m_6249_(owner, owner.m_20191_().m_82400_(64.0D),
                candidate -> candidate.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_BALL_1))) {
            if (ownerUuid.equals(JjcEntityRelations.ownerUuid(entity))) {
                HanamiWoodenBallVisualSyncService.clearShotDirection(entity);
                entity.m_146870_();
            }
        }
    }

    /**
     * Uses a 32-block reach. With no entity hit, the target is the block end point and the entity
     * is null.
     */
    private static RootTarget resolveTarget(Level level, Entity owner) {
        LookTargeting.LookTarget lookTarget = LookTargeting.resolveNearestReferenceTarget(level, owner, 32.0D,
                candidate -> isTargetCandidate(level, owner, candidate));
        LookTargeting.EntityHit<Entity> entityHit = lookTarget.entityHit();
        return new RootTarget(entityHit == null ? lookTarget.blockEnd() : entityHit.center(),
                entityHit == null ? null : entityHit.entity());
    }

    /**
     * The step distance is twice the ball's width, with a floor of 2. Example: width 0.5 gives
     * distance 2, so segment 3 hits 6 blocks from the ball's mid-height with a damage range of 4.
     */
    private static void executeSharpWoodSegment(LevelAccessor world, Entity ball, Vec3 direction, int segment) {
        double distance = Math.max(ball.m_20205_() * 2.0D, 2.0D);
        Vec3 origin = ball.m_20182_().m_82520_(0.0D, ball.m_20206_() * 0.5D, 0.0D);
        Vec3 point = origin.m_82549_(direction.m_82490_(distance * segment));
        CompoundTag data = ball.getPersistentData();
        data.m_128347_("Damage", 12.0D);
        data.m_128347_("Range", distance * 2.0D);
        data.m_128347_("knockback", 0.5D);
        data.m_128347_("projectile_type", 1.0D);
        HanamiOwnerJjcExecutionService.executeRangeAttack(world, point.f_82479_, point.f_82480_, point.f_82481_, ball,
                "Damage", "Range", "knockback", "projectile_type", "skill", "COOLDOWN_TICKS");
        // Blocks are broken only when the block at the segment point is air. That pass runs inside
        // the owner-protection wrapper.
        if (world.m_8055_(BlockPos.m_274446_(point)).m_60795_()) {
            data.m_128347_("BlockRange", distance);
            data.m_128347_("BlockDamage", 2.0D);
            HanamiWoodAttackBlockProtectionService.runWithBlockDestroyProtection(ball,
                    () -> HanamiOwnerJjcExecutionService.executeBlockDestroyAllDirections(world, point.f_82479_,
                            point.f_82480_, point.f_82481_, ball, "BlockRange", "BlockDamage",
                            "jjaHanamiWoodAttackBlockDestroyProtection", "skill", "COOLDOWN_TICKS"));
        }
    }

    private static void playAttackPresentation(Entity entity) {
        Level level = entity.m_9236_();
        Vec3 soundPos = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        playSound(level, soundPos, "entity.wither.shoot", 1.0F, 1.5F);
        playSound(level, soundPos, "block.bamboo_wood.break", 0.5F, 1.5F);
        // The animation is set to "empty" before "attack".
        if (JjcEntityKinds.is(entity, JjcEntityKind.WoodenBall1Entity)) {
            JjcTechniqueVisuals.setAnimation(entity, "empty");
            JjcTechniqueVisuals.setAnimation(entity, "attack");
        }
    }

    /**
     * An unparsable id or an unregistered sound is skipped silently.
     */
    private static void playSound(Level level, Vec3 pos, String id, float volume, float pitch) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        SoundEvent sound = location == null ? null : GameContentRegistry.findSound(location);
        if (sound != null) {
            level.m_5594_(null, BlockPos.m_274446_(pos), sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    /**
     * Players qualify only if they are registered combat targets for this owner. Roots are never
     * targeted, so balls do not aim at the attachments they grow from.
     */
    private static boolean isTargetCandidate(Level level, Entity owner, Entity candidate) {
        return candidate instanceof LivingEntity
                && candidate != owner
                && candidate.m_6084_()
                && candidate.m_6087_()
                && !candidate.m_5833_()
                && !isRootEntity(candidate)
                && (!(candidate instanceof Player) || RegisteredCombatTargets.contains(level, owner, candidate));
    }

    private static boolean isRootEntity(@Nullable Entity entity) {
        return HanamiWoodenBallAttachmentService.isRootEntity(entity);
    }

    public static boolean isJjaWoodenBall(@Nullable Entity entity) {
        return HanamiWoodenBallState.isActive(entity);
    }

    /**
     * Resets the skill to 0 and removes the cursed technique effect from living owners.
     */
    private static void finishTechnique(Entity owner) {
        JjcTechniqueState.setCurrentSkill(owner, 0.0D);
        if (owner instanceof LivingEntity livingEntity) {
            livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        }
    }

    /**
     * The previous-tick yaw and pitch are set to the same values so no turn is interpolated.
     * Living entities also get matching head and body yaw.
     */
    private static void rotate(Entity entity, Vec3 direction) {
        Rotation rotation = rotationFromDirection(direction);
        entity.m_146922_(rotation.yaw);
        entity.m_146926_(rotation.pitch);
        entity.f_19859_ = rotation.yaw;
        entity.f_19860_ = rotation.pitch;
        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.m_5616_(rotation.yaw);
            livingEntity.m_5618_(rotation.yaw);
            livingEntity.f_20886_ = rotation.yaw;
            livingEntity.f_20884_ = rotation.yaw;
        }
    }

    /**
     * Yaw is atan2(z, x) in degrees minus 90, and pitch is the negated asin of y. Example: (0,0,1)
     * gives yaw 0, (1,0,0) gives yaw -90, and straight up gives pitch -90.
     */
    private static Rotation rotationFromDirection(Vec3 direction) {
        Vec3 normalized = safeDirection(direction, new Vec3(0.0D, 0.0D, 1.0D));
        float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 180.0D / Math.PI - 90.0D);
        float pitch = (float) -(Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0D, 1.0D)) * 180.0D / Math.PI);
        return new Rotation(yaw, pitch);
    }

    /**
     * Vectors with squared length at or below 1e-6 count as zero. If both the direction and the
     * fallback are zero, it returns +Z.
     */
    private static Vec3 safeDirection(Vec3 direction, Vec3 fallback) {
        if (direction.m_82556_() > 1.0E-6D) {
            return direction.m_82541_();
        }
        return fallback.m_82556_() > 1.0E-6D ? fallback.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
    }

    private record RootTarget(Vec3 position, @Nullable Entity entity) {
    }

    private record Rotation(float yaw, float pitch) {
    }
}
