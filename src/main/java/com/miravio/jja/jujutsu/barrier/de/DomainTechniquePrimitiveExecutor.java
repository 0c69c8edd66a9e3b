/*
 * Runs domain-imbued technique primitives on the server for a player owner, and each entry point
 * returns whether anything was spawned or emitted. The domain-active path wraps a projected run of
 * JjcDomainRuntimes::executeDomainActive in a virtual scope that is entered before the run and
 * exited after it. The ranged ammo, projectile and range-attack paths first look for an eligible
 * target and record in the owner's persistent data whether an auto attack should be retried, then
 * dispatch on the candidate's skill id. The spawn helpers choose a spawn point and an aim point,
 * then pass a configuring lambda to DomainTechniquePrimitiveSpawner.spawnDomainRangedAmmo, which
 * calls it with the entity and its aim direction.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueVisuals;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Holds static methods only, and the private constructor prevents instances.
 */
final class DomainTechniquePrimitiveExecutor {
    private DomainTechniquePrimitiveExecutor() {
    }

    /**
     * Returns false when the candidate is not a domain-active primitive or its id does not resolve
     * to a positive domain id. Otherwise it returns whether the owner emitted a domain-owned
     * attack during the scoped run.
     */
    static boolean executeDomainActive(
            LevelAccessor accessor,
            double initialPosX,
            double initialPosY,
            double initialPosZ,
            ServerPlayer owner,
            DomainImbueCandidate candidate
    ) {
        if (!DomainTechniqueExecutionPolicy.isDomainActivePrimitive(candidate)) {
            return false;
        }
        int domainId = DomainTechniqueExecutionPolicy.resolveDomainActiveId(candidate.skillId());
        // An id of zero or below counts as no domain, so no scope is entered and nothing runs.
        if (domainId <= 0) {
            return false;
        }
        // The finally block pairs this entry with an exit, so the owner leaves the virtual scope
        // even if the projected run throws.
        DomainVirtualExecutionScope.enterVirtualDomainActive(owner, domainId);
        try {
            DomainSceneProjectionRuntime.runDomainActiveInExecutionWorld(
                    accessor,
                    initialPosX,
                    initialPosY,
                    initialPosZ,
                    owner,
                    JjcDomainRuntimes::executeDomainActive
            );
            // The return value is computed before the finally block runs, so the flag is read
            // while the owner is still inside the scope.
            return DomainVirtualExecutionScope.wasDomainOwnedAttackEmitted(owner);
        } finally {
            DomainVirtualExecutionScope.exitVirtualDomainActive(owner);
        }
    }

    /**
     * A null candidate yields false without consulting the policy.
     */
    static boolean isSureKillRuntimeSupported(@Nullable DomainImbueCandidate candidate) {
        return candidate != null && DomainTechniqueExecutionPolicy.isSureKillRuntimeSupported(candidate);
    }

    /**
     * Returns false at once for a non-server level. Skill-specific ammo ids go to their own
     * handler. Every other candidate passes the target check, with its retry flag, and then spawns
     * copied summons.
     */
    static boolean executeCopiedRangedAmmo(LevelAccessor accessor, ServerPlayer owner, DomainImbueCandidate candidate) {
        if (!(accessor instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (DomainTechniqueExecutionPolicy.isSkillSpecificRangedAmmoPrimitive(candidate.skillId())) {
            return executeSkillSpecificRangedAmmo(serverLevel, owner, candidate);
        }
        CompoundTag activeData = owner.getPersistentData();
        // Only the presence of a target matters here; the target itself is not passed to the
        // spawns below.
        if (DomainTechniquePrimitiveSpawner.resolveEligibleRangedAmmoTarget(accessor, owner) == null) {
            EntityPersistentData.set(
                    activeData,
                    DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                    true
            );
            return false;
        }
        // The retry flag is cleared as soon as a target exists, even if no entity spawns later.
        EntityPersistentData.set(
                activeData,
                DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                false
        );

        // The candidate's own shikigami name and hp win. A blank name falls back to the policy
        // descriptor, and if that descriptor is null the blank id is passed on to
        // resolveEntityType unchanged.
        String entityTypeId = candidate.shikigamiName();
        double health = candidate.shikigamiHp();
        if (entityTypeId.isBlank()) {
            DomainTechniqueExecutionPolicy.RangedAmmoDescriptor descriptor =
                    DomainTechniqueExecutionPolicy.resolveRangedAmmoDescriptor(candidate);
            if (descriptor != null) {
                entityTypeId = descriptor.entityTypeId();
                health = descriptor.health();
            }
        }
        EntityType<?> entityType = DomainTechniquePrimitiveSpawner.resolveEntityType(entityTypeId);
        if (entityType == null) {
            return false;
        }
        // The number of attempts comes from the candidate's raw cost, so a count of zero or less
        // skips the loop and returns false.
        int spawnCount = DomainTechniqueExecutionPolicy.resolveOkkotsuCopiedSpawnCount(candidate.rawCost());
        int forcedSuccessCountForDomain = 0;
        boolean spawnedAny = false;
        // Worked case: with spawnCount 4 and rolls 0.2, 0.7, 0.9, 0.1, indices 0, 1 and 3 try to
        // spawn and index 2 is skipped. Rolls below 0.5 always try.
        for (int index = 0; index < spawnCount; index++) {
            // Of the rolls at or above 0.5, only the first one spawns.
            if (serverLevel.m_213780_().m_188500_() >= 0.5D) {
                forcedSuccessCountForDomain++;
                if (forcedSuccessCountForDomain > 1) {
                    continue;
                }
            }
            // The position is resolved inside the loop, so each attempt gets its own spawn point.
            Vec3 domainTarget = DomainTechniquePrimitiveSpawner.resolveOkkotsuSummonSpawnPosition(serverLevel, owner);
            Entity spawned = entityType.m_262451_(
                    serverLevel,
                    null,
                    null,
                    BlockPos.m_274446_(domainTarget),
                    MobSpawnType.MOB_SUMMONED,
                    false,
                    false
            );
            // A failed creation is skipped and still uses up one of the spawnCount attempts.
            if (spawned == null) {
                continue;
            }
            // An entity of a type that is not ranged ammo is passed to m_146870_ and never added
            // to the level.
            if (!DomainTechniqueExecutionPolicy.isRangedAmmo(spawned)) {
                spawned.m_146870_();
                continue;
            }
            // Facing, health and ranged-technique setup all happen before the entity joins the
            // level.
            DomainTechniquePrimitiveSpawner.faceRandomDomainAngle(spawned, domainTarget);
            DomainTechniquePrimitiveSpawner.applyRangedAmmoHealth(spawned, health);
            JjcTechniqueRuntime.initializeRangedTechnique(owner, spawned);
            // The entity is added, and counted toward spawnedAny, only when m_213877_ is false
            // after setup.
            if (!spawned.m_213877_()) {
                serverLevel.m_7967_(spawned);
                spawnedAny = true;
            }
        }
        return spawnedAny;
    }

    /**
     * Follows the same retry-flag rule as the other entry points. Skill ids not listed in the
     * switch return false after the flag has already been cleared.
     */
    static boolean executeSkillSpecificRangedAmmo(ServerLevel level, ServerPlayer owner, DomainImbueCandidate candidate) {
        CompoundTag activeData = owner.getPersistentData();
        LivingEntity target = DomainTechniquePrimitiveSpawner.resolveEligibleRangedAmmoTarget(level, owner);
        if (target == null) {
            EntityPersistentData.set(
                    activeData,
                    DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                    true
            );
            return false;
        }
        EntityPersistentData.set(
                activeData,
                DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                false
        );
        // Ids 4410, 4411 and 4415 share spawnReggieReceipt with modes 5, 6 and 15; only 4415
        // stores the target position on the receipt.
        return switch (candidate.skillId()) {
            case 1206 -> spawnGraniteBlast2RangedAmmo(level, owner, target, candidate);
            case 3205 -> spawnChojuroStoneSpear(level, owner, target, candidate);
            case 3209 -> spawnChojuroStoneHand(level, owner, target, candidate);
            case 3810 -> spawnThinIceBreaker(level, owner, target, candidate);
            case 4405 -> spawnReggieKitchenKnifeReceipts(level, owner, target, candidate);
            case 4410 -> spawnReggieReceipt(level, owner, target, candidate, 5, false);
            case 4411 -> spawnReggieReceipt(level, owner, target, candidate, 6, false);
            case 4415 -> spawnReggieReceipt(level, owner, target, candidate, 15, true);
            case 4706 -> DomainTechniquePrimitiveSpawner.spawnCrystalSingle(level, owner, target, candidate);
            case 4707 -> DomainTechniquePrimitiveSpawner.spawnCrystalMulti(level, owner, target, candidate);
            default -> false;
        };
    }

    /**
     * Both guard checks run before the persistent data is touched, so a non-server level or an
     * unsupported id leaves the retry flag as it was.
     */
    static boolean executeDomainOwnedProjectile(
            LevelAccessor accessor,
            ServerPlayer owner,
            DomainImbueCandidate candidate
    ) {
        if (!(accessor instanceof ServerLevel level)
                || !DomainTechniqueExecutionPolicy.isSkillSpecificProjectilePrimitive(candidate.skillId())) {
            return false;
        }
        CompoundTag activeData = owner.getPersistentData();
        LivingEntity target = DomainTechniquePrimitiveSpawner.resolveEligibleRangedAmmoTarget(accessor, owner);
        if (target == null) {
            EntityPersistentData.set(
                    activeData,
                    DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                    true
            );
            return false;
        }
        EntityPersistentData.set(
                activeData,
                DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                false
        );
        return switch (candidate.skillId()) {
            case 1205 ->
                    DomainTechniquePrimitiveSpawner.spawnGraniteBlastProjectile(level, owner, target, candidate);
            case 1207 ->
                    DomainTechniquePrimitiveSpawner.spawnGraniteBlast3Projectile(level, owner, target, candidate);
            // Both ids use the same Hazenoki projectile spawner.
            case 4505,
                    4510 ->
                    DomainTechniquePrimitiveSpawner.spawnHazenokiProjectile(level, owner, target, candidate);
            default -> false;
        };
    }

    /**
     * Uses the same guard and retry-flag sequence as the projectile path, but only id 4710 leads
     * to an attack.
     */
    static boolean executeDomainOwnedRangeAttack(
            LevelAccessor accessor,
            ServerPlayer owner,
            DomainImbueCandidate candidate
    ) {
        if (!(accessor instanceof ServerLevel level)
                || !DomainTechniqueExecutionPolicy.isSkillSpecificRangeAttackPrimitive(candidate.skillId())) {
            return false;
        }
        CompoundTag activeData = owner.getPersistentData();
        LivingEntity target = DomainTechniquePrimitiveSpawner.resolveEligibleRangedAmmoTarget(accessor, owner);
        if (target == null) {
            EntityPersistentData.set(
                    activeData,
                    DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                    true
            );
            return false;
        }
        EntityPersistentData.set(
                activeData,
                DomainEntityData.IMBUE_RETRY_AUTO_ATTACK,
                false
        );
        return switch (candidate.skillId()) {
            case 4710 ->
                    DomainTechniquePrimitiveSpawner.runCrystalBreathRangeAttack(level, owner, target);
            default -> false;
        };
    }

    /**
     * Spawns a white energy ball at the domain-owned attack position, aimed at the target's
     * center.
     */
    static boolean spawnGraniteBlast2RangedAmmo(
            ServerLevel level,
            ServerPlayer owner,
            LivingEntity target,
            DomainImbueCandidate candidate
    ) {
        Vec3 spawnPos = DomainTechniquePrimitiveSpawner.resolveDomainOwnedAttackSpawnPosition(level, owner);
        Vec3 targetPos = DomainTechniquePrimitiveSpawner.targetCenter(target);
        return DomainTechniquePrimitiveSpawner.spawnDomainRangedAmmo(
                level,
                owner,
                candidate,
                JjcEntityTypes.get(JjcEntityType.ENERGY_BALL_WHITE),
                spawnPos,
                targetPos,
                (entity, aimDirection) -> {
                    DomainTechniquePrimitiveSpawner.setNoAi(entity, true);
                    // Health is 100 plus 10 per amplifier level of the owner's f_19600_ effect, so
                    // an amplifier of 2 gives 120.
                    double strengthAmplifier = DomainTechniquePrimitiveSpawner.resolveEffectAmplifier(
                            owner,
                            MobEffects.f_19600_
                    );
                    DomainTechniquePrimitiveSpawner.applyRangedAmmoHealth(
                            entity,
                            100.0D + strengthAmplifier * 10.0D
                    );
                    CompoundTag data = entity.getPersistentData();
                    data.m_128347_("cnt3", 1.0D);
                    // cnt6 is the owner's charge counter, lowered by 2.5 under UNSTABLE: a charge
                    // of 4.0 with UNSTABLE gives 1.5, and without it gives 4.0.
                    data.m_128347_(
                            "cnt6",
                            DomainTechniquePrimitiveSpawner.resolveChargeCounter(owner)
                                    + (owner.m_21023_(JjcEffects.get(JjcEffect.UNSTABLE)) ? -2.5D : 0.0D)
                    );
                    DomainTechniquePrimitiveSpawner.applyMotionPower(entity, aimDirection, 18.0D);
                    // The target coordinates are copied at spawn time, so later movement of the
                    // target is not reflected in them.
                    data.m_128347_("target_x", targetPos.f_82479_);
                    data.m_128347_("target_y", targetPos.f_82480_);
                    data.m_128347_("target_z", targetPos.f_82481_);
                }
        );
    }

    /**
     * Unlike the other spawns, the hand appears at the target's own m_20182_ position rather than
     * near the owner, and it aims at the target's center.
     */
    static boolean spawnChojuroStoneHand(
            ServerLevel level,
            ServerPlayer owner,
            LivingEntity target,
            DomainImbueCandidate candidate
    ) {
        double skillPower = DomainTechniquePrimitiveSpawner.resolveChargeCounter(owner);
        Vec3 spawnPos = target.m_20182_();
        Vec3 targetPos = DomainTechniquePrimitiveSpawner.targetCenter(target);
        return DomainTechniquePrimitiveSpawner.spawnDomainRangedAmmo(
                level,
                owner,
                candidate,
                JjcEntityTypes.get(JjcEntityType.ENTITY_HAND),
                spawnPos,
                targetPos,
                (entity, aimDirection) -> {
                    DomainTechniquePrimitiveSpawner.setNoAi(entity, true);
                    entity.m_146926_(-90.0F);
                    // Health is set to five times the entity's resolved max health.
                    double maxHealth = DomainTechniquePrimitiveSpawner.resolveMaxHealth(entity) * 5.0D;
                    DomainTechniquePrimitiveSpawner.applyRangedAmmoHealth(entity, maxHealth);
                    // Size grows by 5% per charge point: a charge of 4 gives 1.25 × 1.2 = 1.5.
                    DomainTechniquePrimitiveSpawner.applySize(entity, 1.25D * (1.0D + skillPower * 0.05D));
                    CompoundTag data = entity.getPersistentData();
                    // cnt6 is the charge plus 5, so a charge of 4 stores 9.
                    data.m_128347_("cnt6", 5.0D + skillPower);
                    // The power vector is set to (0, 1, 0) and move to 0.
                    data.m_128347_("x_power", 0.0D);
                    data.m_128347_("y_power", 1.0D);
                    data.m_128347_("z_power", 0.0D);
                    data.m_128347_("move", 0.0D);
                }
        );
    }

    /**
     * Spawns a wooden spear at the domain-owned attack position, aimed at the target's center,
     * with its settings scaled by the owner's charge counter.
     */
    static boolean spawnChojuroStoneSpear(
            ServerLevel level,
            ServerPlayer owner,
            LivingEntity target,
            DomainImbueCandidate candidate
    ) {
        double skillPower = DomainTechniquePrimitiveSpawner.resolveChargeCounter(owner);
        Vec3 spawnPos = DomainTechniquePrimitiveSpawner.resolveDomainOwnedAttackSpawnPosition(level, owner);
        Vec3 targetPos = DomainTechniquePrimitiveSpawner.targetCenter(target);
        return DomainTechniquePrimitiveSpawner.spawnDomainRangedAmmo(
                level,
                owner,
                candidate,
                JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2),
                spawnPos,
                targetPos,
                (entity, aimDirection) -> {
                    DomainTechniquePrimitiveSpawner.setNoAi(entity, true);
                    entity.getPersistentData().m_128347_("cnt6", skillPower);
                    DomainTechniquePrimitiveSpawner.applyMotionPower(entity, aimDirection, 1.0D);
                    entity.getPersistentData().m_128347_("move", 0.0D);
                    // Size grows by 20% per charge point: a charge of 3 gives 2.5 × 1.6 = 4.0.
                    DomainTechniquePrimitiveSpawner.applySize(entity, 2.5D * (1.0D + skillPower * 0.2D));
                }
        );
    }

    /**
     * Spawns a crack entity, and if that spawn succeeds, runs a range attack centered on the spawn
     * position.
     */
    static boolean spawnThinIceBreaker(
            ServerLevel level,
            ServerPlayer owner,
            LivingEntity target,
            DomainImbueCandidate candidate
    ) {
        double skillPower = DomainTechniquePrimitiveSpawner.resolveChargeCounter(owner);
        Vec3 spawnPos = DomainTechniquePrimitiveSpawner.resolveDomainOwnedAttackSpawnPosition(level, owner);
        Vec3 targetPos = DomainTechniquePrimitiveSpawner.targetCenter(target);
        boolean spawned = DomainTechniquePrimitiveSpawner.spawnDomainRangedAmmo(
                level,
                owner,
                candidate,
                JjcEntityTypes.get(JjcEntityType.ENTITY_CRACK),
                spawnPos,
                targetPos,
                (entity, aimDirection) -> {
                    DomainTechniquePrimitiveSpawner.setNoAi(entity, true);
                    entity.m_20331_(true);
                    // Size is four times the sum of the owner's m_20206_ and m_20205_, with a
                    // floor of 1: a sum of 2.4 gives 9.6, and a sum of 0.2 gives 0.8, which is
                    // raised to 1.0.
                    double baseSize = owner.m_20206_() + owner.m_20205_();
                    DomainTechniquePrimitiveSpawner.applySize(entity, Math.max(1.0D, baseSize * 4.0D));
                    entity.getPersistentData().m_128347_("cnt6", skillPower);
                    // The attack animation is set only when the charge is at least 2.5.
                    if (skillPower >= 2.5D) {
                        JjcTechniqueVisuals.setAnimation(entity, "attack");
                    }
                }
        );
        // The range attack runs only after a successful spawn, and it is centered on the spawn
        // position, not on the target.
        if (spawned) {
            DomainTechniquePrimitiveSpawner.runThinIceBreakerRangeAttack(level, owner, spawnPos);
        }
        return spawned;
    }

    /**
     * Spawns five mode-1 receipts around the domain-owned attack position, all aimed at the same
     * target center, and reports whether at least one spawned.
     */
    static boolean spawnReggieKitchenKnifeReceipts(
            ServerLevel level,
            ServerPlayer owner,
            LivingEntity target,
            DomainImbueCandidate candidate
    ) {
        Vec3 spawnPos = DomainTechniquePrimitiveSpawner.resolveDomainOwnedAttackSpawnPosition(level, owner);
        Vec3 targetPos = DomainTechniquePrimitiveSpawner.targetCenter(target);
        Vec3 direction = DomainTechniquePrimitiveSpawner.directionFromTo(spawnPos, targetPos);
        Vec3 side = DomainTechniquePrimitiveSpawner.horizontalSide(direction);
        boolean spawnedAny = false;
        for (int index = 0; index < 5; index++) {
            // Side offsets are (index − 1.5) × 1.25, alternating vertically by ±0.75: index 0
            // gives −1.875 and up, 1 gives −0.625 and down, 2 gives 0.625 and up, 3 gives 1.875
            // and down, and 4 sits at the center with no offset.
            Vec3 offset = index == 4
                    ? Vec3.f_82478_
                    : side.m_82490_((index - 1.5D) * 1.25D).m_82520_(0.0D, index % 2 == 0 ? 0.75D : -0.75D, 0.0D);
            // The |= operator keeps the loop going after the first success, so all five spawns are
            // always attempted.
            spawnedAny |= spawnReceipt(level, owner, candidate, spawnPos.m_82549_(offset), targetPos, 1, false);
        }
        return spawnedAny;
    }

    /**
     * Spawns one receipt at the domain-owned attack position toward the target's center, passing
     * the mode and the store flag straight through.
     */
    static boolean spawnReggieReceipt(
            ServerLevel level,
            ServerPlayer owner,
            LivingEntity target,
            DomainImbueCandidate candidate,
            int mode,
            boolean storeTargetPos
    ) {
        return spawnReceipt(
                level,
                owner,
                candidate,
                DomainTechniquePrimitiveSpawner.resolveDomainOwnedAttackSpawnPosition(level, owner),
                DomainTechniquePrimitiveSpawner.targetCenter(target),
                mode,
                storeTargetPos
        );
    }

    /**
     * Every receipt uses the same entity type. The lambda sets the mode on each receipt and, only
     * when storeTargetPos is true, copies the aim point into x_pos, y_pos and z_pos.
     */
    static boolean spawnReceipt(
            ServerLevel level,
            ServerPlayer owner,
            DomainImbueCandidate candidate,
            Vec3 spawnPos,
            Vec3 targetPos,
            int mode,
            boolean storeTargetPos
    ) {
        return DomainTechniquePrimitiveSpawner.spawnDomainRangedAmmo(
                level,
                owner,
                candidate,
                JjcEntityTypes.get(JjcEntityType.ENTITY_RECEIPT),
                spawnPos,
                targetPos,
                (entity, aimDirection) -> {
                    JjcDomainRuntimes.setReceiptMode(entity, mode);
                    if (storeTargetPos) {
                        CompoundTag data = entity.getPersistentData();
                        data.m_128347_("x_pos", targetPos.f_82479_);
                        data.m_128347_("y_pos", targetPos.f_82480_);
                        data.m_128347_("z_pos", targetPos.f_82481_);
                    }
                }
        );
    }
}
