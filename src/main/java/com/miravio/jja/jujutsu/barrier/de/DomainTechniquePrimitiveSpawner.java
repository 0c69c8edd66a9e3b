/*
 * Builds the attacks a domain fires for its owner: crystal summons, arrow projectiles, and lines
 * or bursts of range attacks, plus the shared geometry and attribute helpers. Spawn points come
 * from resolveDomainOwnedAttackSpawnPosition, which picks a point inside the active domain, or the
 * owner's position when there is no domain centre. Aim always goes toward the target's mid-height
 * through targetCenter and directionFromTo. Summons go through spawnDomainRangedAmmo, which
 * creates, positions, faces and initializes the entity and runs a caller-supplied configurator
 * before adding it to the level; arrows go through spawnDomainArrow. Charge strength is the
 * owner's "cnt6" value clamped to 0..5, turned into a 1.0 to 1.5 multiplier.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.targeting.JjcTargeting;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteOutputScaling;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteProjectilePayload;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcAttribute;
import com.miravio.jja.world.jjc.content.JjcAttributes;
import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Summon and projectile primitives used by domain technique execution.
 */
final class DomainTechniquePrimitiveSpawner {
    private DomainTechniquePrimitiveSpawner() {}

    /** Spawns one crystal toward the target. */
    static boolean spawnCrystalSingle(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate
    ) {
        // Base health of exactly 20 turns on the Strength bonus in spawnCrystal, and the owner's
        // clamped charge counter (0..5) is copied onto the crystal as "cnt6".
        return spawnCrystal(
            level,
            owner,
            target,
            candidate,
            resolveDomainOwnedAttackSpawnPosition(level, owner),
            20.0D,
            1.0D,
            resolveChargeCounter(owner),
            8.0D
        );
    }

    /** Spawns three crystals spread sideways toward the target. */
    static boolean spawnCrystalMulti(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate
    ) {
        Vec3 origin = resolveDomainOwnedAttackSpawnPosition(level, owner);
        Vec3 targetPosition = targetCenter(target);
        // The side axis is horizontal and at right angles to the aim, so the three crystals fan
        // out left and right of the line to the target rather than along it.
        Vec3 side = horizontalSide(directionFromTo(origin, targetPosition));
        boolean spawnedAny = false;
        for (int index = 0; index < 3; index++) {
            // Index 0, 1 and 2 give side offsets of -1.5, 0 and +1.5 and raise each crystal by 0,
            // 0.25 and 0.5 blocks.
            Vec3 spawnPosition =
                origin.m_82549_(side.m_82490_((index - 1.0D) * 1.5D)).m_82520_(0.0D, index * 0.25D, 0.0D);
            // The OR keeps the result true if any one of the three spawns succeeded. Base health
            // 25 skips the Strength bonus, and "cnt6" is set to -1 instead of the owner's charge.
            spawnedAny |= spawnCrystal(
                level,
                owner,
                target,
                candidate,
                spawnPosition,
                25.0D,
                2.0D,
                -1.0D,
                6.5D
            );
        }
        return spawnedAny;
    }

    /**
     * Works out crystal health, then hands the crystal type to spawnDomainRangedAmmo with a
     * configurator that sets health, size, charge value, motion and the "act1" animation on the
     * new entity before it enters the level.
     */
    static boolean spawnCrystal(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate,
        Vec3 spawnPosition,
        double baseHealth,
        double size,
        double chargeCount,
        double speed
    ) {
        double crystalHealth = baseHealth;
        // The exact match on 20.0 means only callers passing 20 get the bonus of 4 health per
        // Strength amplifier level, e.g. amplifier 2 gives 20 + 8 = 28; an owner without Strength
        // adds 0.
        if (baseHealth == 20.0D) {
            crystalHealth += resolveEffectAmplifier(owner, MobEffects.f_19600_) * 4.0D;
        }
        // The lambda can capture only an effectively final local, so the adjusted health is copied
        // here.
        double resolvedHealth = crystalHealth;
        return spawnDomainRangedAmmo(
            level,
            owner,
            candidate,
            JjcEntityTypes.get(JjcEntityType.ENTITY_CRYSTAL),
            spawnPosition,
            targetCenter(target),
            (summon, direction) -> {
                applyRangedAmmoHealth(summon, resolvedHealth);
                applySize(summon, size);
                // Stored as a double on the summon's persistent data; the single crystal passes
                // the owner's 0..5 charge and the multi crystal passes -1.
                summon.getPersistentData().m_128347_("cnt6", chargeCount);
                applyMotionPower(summon, direction, speed);
                JjcTechniqueVisuals.setAnimation(summon, "act1");
            }
        );
    }

    /** Spawns one heavy granite projectile. */
    static boolean spawnGraniteBlastProjectile(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate
    ) {
        // createArrow returns null when the registered type does not build an arrow, and the
        // method then reports failure without spawning anything.
        AbstractArrow projectile = createArrow(
            level,
            JjcEntityType.BULLET_CANNON_PROJECTILE
        );
        if (projectile == null) {
            return false;
        }
        // Sets the arrow's pierce level to 100, so it can pass through many entities before
        // stopping.
        projectile.m_36767_((byte) 100);
        // Base damage grows with charge, e.g. a charge counter of 3 gives 1.75 × 1.3 = 2.275.
        // Knockback 0 still goes through the execution-scope resolver; the shot flies at speed 18
        // with spread 4, as a critical arrow affected by gravity.
        return spawnDomainArrow(
            level,
            owner,
            target,
            candidate,
            projectile,
            1.75D * IshigoriGraniteOutputScaling.resolveChargeScale(owner),
            0,
            18.0F,
            4.0F,
            true,
            false
        );
    }

    /** Spawns a silent, gravity-free granite round carrying the granite payload mark. */
    static boolean spawnGraniteBlast3Projectile(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate
    ) {
        AbstractArrow projectile = createArrow(
            level,
            JjcEntityType.BULLET_CANNON_PROJECTILE
        );
        if (projectile == null) {
            return false;
        }
        projectile.m_36767_((byte) 100);
        // The round is made silent before the payload mark is attached.
        projectile.m_20225_(true);
        IshigoriGraniteProjectilePayload.mark(owner, projectile);
        // Unlike the plain blast, this round has no spread, is not critical and ignores gravity.
        return spawnDomainArrow(
            level,
            owner,
            target,
            candidate,
            projectile,
            1.75D * IshigoriGraniteOutputScaling.resolveChargeScale(owner),
            0,
            18.0F,
            0.0F,
            false,
            true
        );
    }

    /** Spawns the Hazenoki eye or tooth projectile chosen by the candidate's skill id. */
    static boolean spawnHazenokiProjectile(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate
    ) {
        // Skill id 4510 picks the eye projectile; any other id gives the tooth.
        AbstractArrow projectile = createArrow(
            level,
            candidate.skillId() == 4510
                ? JjcEntityType.BULLET_EYE
                : JjcEntityType.BULLET_TOOTH
        );
        if (projectile == null) {
            return false;
        }
        // Base damage 0, speed 3, no spread, critical and without gravity.
        return spawnDomainArrow(
            level,
            owner,
            target,
            candidate,
            projectile,
            0.0D,
            0,
            3.0F,
            0.0F,
            true,
            true
        );
    }

    /** Runs a line of range attacks from the domain spawn point to the target. */
    static boolean runCrystalBreathRangeAttack(
        ServerLevel world,
        ServerPlayer owner,
        LivingEntity target
    ) {
        Vec3 start = resolveDomainOwnedAttackSpawnPosition(world, owner);
        Vec3 end = targetCenter(target);
        Vec3 delta = end.m_82546_(start);
        double distance = delta.m_82553_();
        // When the start and target points coincide, no attack runs and no emission is recorded.
        if (distance <= 0.001D) {
            return false;
        }
        Vec3 direction = delta.m_82541_();
        CompoundTag data = owner.getPersistentData();
        double scale = resolveChargeScale(owner);
        // Steps are 0.75 blocks apart and the loop runs segments + 1 times. For a distance of 3.0
        // this gives 4 segments and hits at 0, 0.75, 1.5, 2.25 and 3.0; for 3.1 it gives 5
        // segments, and the last step of 3.75 is clamped to 3.1.
        int segments = Math.max(1, (int) Math.ceil(distance / 0.75D));
        for (int index = 0; index <= segments; index++) {
            double segmentDistance = Math.min(distance, index * 0.75D);
            Vec3 segment = start.m_82549_(direction.m_82490_(segmentDistance));
            // The keys are rewritten on the owner's persistent data before every call, so each
            // segment gets its own damage, rising by 0.05 per step. At scale 1.0, segment 4 gets
            // 13.2. The values remain on the owner after the method returns.
            data.m_128347_("Damage", (13.0D + index * 0.05D) * scale);
            // Range stays at 2 until the charge scale passes about 1.33; at the top scale of 1.5
            // it becomes 2.25.
            data.m_128347_("Range", Math.max(2.0D, 1.5D * scale));
            data.m_128347_(
                "knockback",
                DomainAssignedExecutionScope.resolveAutoAttackKnockback(0.5D)
            );
            data.m_128347_("projectile_type", 5.0D);
            data.m_128379_("ignore", true);
            JjcTechniqueRuntime.rangeAttack(
                world,
                segment.f_82479_,
                segment.f_82480_,
                segment.f_82481_,
                owner
            );
        }
        // Recorded once for the whole line, after every segment has fired.
        DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(owner);
        return true;
    }

    /** Runs the ice-breaker range attack at the impact position. */
    static void runThinIceBreakerRangeAttack(
        LevelAccessor world,
        ServerPlayer owner,
        Vec3 impactPosition
    ) {
        CompoundTag data = owner.getPersistentData();
        // The Strength amplifier is capped at 50, so the range multiplier from Strength stops at 1
        // + 50 × 0.025 = 2.25.
        int strengthAmplifier = Math.min(resolveEffectAmplifier(owner, MobEffects.f_19600_), 50);
        // Example: entity size 1 and Strength amplifier 4 give a scale of 1.1, so Range below
        // becomes 8 × 1.1 = 8.8.
        double rangeScale = JjcEntityMetrics.size(owner) * (1.0D + strengthAmplifier * 0.025D);
        data.m_128347_("Damage", 18.0D * resolveChargeScale(owner));
        data.m_128347_(
            "knockback",
            DomainAssignedExecutionScope.resolveAutoAttackKnockback(3.0D)
        );
        data.m_128347_("Range", 8.0D * rangeScale);
        data.m_128347_("projectile_type", 5.0D);
        data.m_128379_("ignore", true);
        JjcTechniqueRuntime.rangeAttack(
            world,
            impactPosition.f_82479_,
            impactPosition.f_82480_,
            impactPosition.f_82481_,
            owner
        );
        DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(owner);
    }

    /** Constructs, positions, faces, initializes, and inserts a domain-owned ranged entity. */
    static boolean spawnDomainRangedAmmo(
        ServerLevel level,
        ServerPlayer owner,
        DomainImbueCandidate candidate,
        EntityType<?> entityType,
        Vec3 spawnPosition,
        Vec3 targetPosition,
        DomainPrimitiveExecutionContext.RangedAmmoConfigurator configurator
    ) {
        // The entity is first built at the block containing the spawn point as a summoned mob; the
        // exact fractional position is applied later with moveTo.
        Entity summon = entityType.m_262451_(
            level,
            null,
            null,
            BlockPos.m_274446_(spawnPosition),
            MobSpawnType.MOB_SUMMONED,
            false,
            false
        );
        if (summon == null) {
            return false;
        }
        // Entities that are not ranged ammo are discarded before they enter the level, and the
        // caller sees false.
        if (!DomainTechniqueExecutionPolicy.isRangedAmmo(summon)) {
            summon.m_146870_();
            return false;
        }
        // Moves to the exact spawn coordinates while keeping the rotation from creation; facing is
        // applied next.
        summon.m_7678_(
            spawnPosition.f_82479_,
            spawnPosition.f_82480_,
            spawnPosition.f_82481_,
            summon.m_146908_(),
            summon.m_146909_()
        );
        faceEntityToward(summon, targetPosition);
        JjcTechniqueRuntime.initializeRangedTechnique(owner, summon);
        // The configurator receives the unit direction from spawn point to target, which is +Z
        // when the two coincide. It runs after technique initialization, so its settings are
        // applied after that step.
        configurator.configure(summon, directionFromTo(spawnPosition, targetPosition));
        // The entity is added only after all setup, so it enters the level fully configured.
        level.m_7967_(summon);
        return true;
    }

    /** Configures the arrow, shoots it from the domain spawn point toward the target and inserts it. */
    static boolean spawnDomainArrow(
        ServerLevel level,
        ServerPlayer owner,
        LivingEntity target,
        DomainImbueCandidate candidate,
        AbstractArrow projectile,
        double damage,
        int knockback,
        float speed,
        float divergence,
        boolean critical,
        boolean noGravity
    ) {
        Vec3 spawnPosition = resolveDomainOwnedAttackSpawnPosition(level, owner);
        Vec3 targetPosition = targetCenter(target);
        Vec3 direction = directionFromTo(spawnPosition, targetPosition);
        // The owner is set as the arrow's shooter, so hits can be credited to the owner.
        projectile.m_5602_(owner);
        projectile.m_36781_(damage);
        // Raw knockback is passed through the execution scope before it is applied to the arrow.
        projectile.m_36735_(DomainAssignedExecutionScope.resolveAutoAttackProjectileKnockback(knockback));
        projectile.m_36762_(critical);
        projectile.m_20242_(noGravity);
        projectile.m_7678_(
            spawnPosition.f_82479_,
            spawnPosition.f_82480_,
            spawnPosition.f_82481_,
            projectile.m_146908_(),
            projectile.m_146909_()
        );
        // The arrow's shoot method normalizes the direction, scales it by speed and adds random
        // spread in proportion to divergence.
        projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, divergence);
        level.m_7967_(projectile);
        // Returns true on every call; failure can come only from createArrow, before this method
        // is reached.
        return true;
    }

    @Nullable
    private static AbstractArrow createArrow(ServerLevel level, JjcEntityType type) {
        // Creates the entity without adding it to the level; a result that is not an arrow is
        // discarded so it is not left behind.
        Entity projectile = JjcEntityTypes.get(type).m_20615_(level);
        if (projectile instanceof AbstractArrow arrow) {
            return arrow;
        }
        if (projectile != null) {
            projectile.m_146870_();
        }
        return null;
    }

    static Vec3 targetCenter(LivingEntity target) {
        // The point half the bounding-box height above the target's feet.
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
    }

    static Vec3 directionFromTo(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        // Falls back to +Z when the points are within 0.001 blocks (squared length at most 1e-6),
        // which avoids normalizing a zero vector.
        return delta.m_82556_() <= 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : delta.m_82541_();
    }

    static Vec3 horizontalSide(Vec3 direction) {
        // Rotates the direction 90 degrees in the horizontal plane, e.g. (1, 0, 0) becomes (0, 0,
        // 1). A purely vertical direction has no horizontal part and falls back to +X.
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        return side.m_82556_() <= 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
    }

    static void faceEntityToward(Entity entity, Vec3 targetPosition) {
        // Turns the entity's eyes toward the point, then copies the resulting yaw to body and head
        // so all three match.
        entity.m_7618_(EntityAnchorArgument.Anchor.EYES, targetPosition);
        entity.m_5618_(entity.m_146908_());
        entity.m_5616_(entity.m_146908_());
    }

    static void setNoAi(Entity entity, boolean noAi) {
        // Entities that are not mobs are left unchanged.
        if (entity instanceof Mob mob) {
            mob.m_21557_(noAi);
        }
    }

    static void applyMotionPower(Entity entity, Vec3 direction, double speed) {
        // The scaled motion is stored per axis under the "x_power", "y_power" and "z_power" keys
        // and also set as velocity. Direction (0, 0, 1) at speed 8 stores z_power 8 and moves 8
        // blocks per tick along Z.
        Vec3 motion = direction.m_82490_(speed);
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("x_power", motion.f_82479_);
        data.m_128347_("y_power", motion.f_82480_);
        data.m_128347_("z_power", motion.f_82481_);
        entity.m_20256_(motion);
    }

    static void applySize(Entity entity, double size) {
        // Only living entities that have the size attribute are changed; for any other entity this
        // does nothing.
        if (entity instanceof LivingEntity living) {
            AttributeInstance sizeAttribute =
                living.m_21051_(JjcAttributes.get(JjcAttribute.SIZE));
            if (sizeAttribute != null) {
                sizeAttribute.m_22100_(size);
            }
        }
    }

    static double resolveMaxHealth(Entity entity) {
        // Gives 0 for non-living entities and for entities without a max-health attribute.
        if (!(entity instanceof LivingEntity living)) {
            return 0.0D;
        }
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        return health == null ? 0.0D : health.m_22115_();
    }

    static int resolveEffectAmplifier(LivingEntity actor, MobEffect effect) {
        // Gives 0 both without the effect and at amplifier 0, so callers cannot tell these cases
        // apart.
        MobEffectInstance instance = actor.m_21124_(effect);
        return instance == null ? 0 : instance.m_19564_();
    }

    static double resolveChargeCounter(Entity entity) {
        // A missing "cnt6" reads as 0; values are clamped to 0..5, so -1 gives 0 and 9 gives 5.
        return Math.max(0.0D, Math.min(entity.getPersistentData().m_128459_("cnt6"), 5.0D));
    }

    static double resolveChargeScale(Entity entity) {
        // Each charge step adds 10%, so the scale runs from 1.0 to 1.5.
        return 1.0D + resolveChargeCounter(entity) * 0.1D;
    }

    @Nullable
    static LivingEntity resolveEligibleRangedAmmoTarget(LevelAccessor world, ServerPlayer owner) {
        DomainStateView domain = DomainStateView.of(owner);
        Vec3 center = domain.center();
        // Without a domain centre there is no search area, so no target is chosen.
        if (center == null) {
            return null;
        }
        double range = domain.effectiveRadius(DomainExpansionRadiusService.configuredRadius());
        // The search box is a cube around the domain centre extending range blocks in every
        // direction, so its corners reach past the radius.
        List<Entity> candidates = world.m_6443_(
            Entity.class,
            new AABB(center, center).m_82400_(range),
            candidate -> true
        );
        LivingEntity selected = null;
        for (Entity candidate : candidates) {
            if (candidate == owner || !(candidate instanceof LivingEntity target)) {
                continue;
            }
            if (target.m_6084_()
                && JjcDomainRuntimes.canDomainAttack(world, owner, candidate)
                && JjcTargeting.canAttack(world, owner, candidate)) {
                // The first eligible entity is always taken, and each later one replaces the
                // current pick on a coin flip. Later entries are therefore more likely to win:
                // with two eligible targets each has a 1/2 chance.
                selected = selected != null && !owner.m_217043_().m_188499_()
                    ? selected
                    : target;
            }
        }
        return selected;
    }

    @Nullable
    static EntityType<?> resolveEntityType(String entityId) {
        ResourceLocation id = ResourceLocation.m_135820_(entityId);
        // A malformed id parses to null, and the method returns null without a registry lookup.
        return id == null ? null : GameContentRegistry.findEntityType(id);
    }

    static Vec3 resolveOkkotsuSummonSpawnPosition(ServerLevel level, ServerPlayer owner) {
        Vec3 center = DomainStateView.of(owner).center();
        if (center == null) {
            // Without a domain centre, summons appear at the owner's position.
            return owner.m_20182_();
        }
        // Keeps summons 4 blocks inside the domain edge, with a minimum of 1: a radius of 10 gives
        // 6, and a radius of 3 gives 1.
        double effectiveRadius = Math.max(
            DomainStateView.of(owner)
                .effectiveRadius(DomainExpansionRadiusService.configuredRadius()) - 4.0D,
            1.0D
        );
        return DomainTechniqueExecutionPolicy.resolveOkkotsuSummonSpawnPosition(
            level,
            center,
            effectiveRadius
        );
    }

    static Vec3 resolveDomainOwnedAttackSpawnPosition(ServerLevel level, ServerPlayer owner) {
        // Every domain-owned attack uses the same spawn point logic as summons.
        return resolveOkkotsuSummonSpawnPosition(level, owner);
    }

    static void applyRangedAmmoHealth(Entity summon, double shikigamiHp) {
        // Zero or negative health is ignored, and the entity keeps its default health.
        if (summon instanceof LivingEntity living && shikigamiHp > 0) {
            AttributeInstance health = living.m_21051_(Attributes.f_22276_);
            if (health != null) {
                health.m_22100_(shikigamiHp);
            }
            // Max health is set first so the new current health is not capped by the old maximum.
            living.m_21153_((float) shikigamiHp);
        }
    }

    static void faceRandomDomainAngle(Entity entity, Vec3 spawnPosition) {
        // A random yaw from 0 to 360 degrees with level pitch; body and head rotations are then
        // set to that yaw.
        float angle = entity.m_9236_().m_213780_().m_188501_() * 360.0F;
        entity.m_7678_(
            spawnPosition.f_82479_,
            spawnPosition.f_82480_,
            spawnPosition.f_82481_,
            angle,
            0.0F
        );
        entity.m_5618_(entity.m_146908_());
        entity.m_5616_(entity.m_146908_());
    }
}
