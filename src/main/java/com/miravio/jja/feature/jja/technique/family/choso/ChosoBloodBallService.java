/*
 * Adjusts jujutsucraft's Choso blood-ball techniques so that Convergence, Piercing Blood and
 * Supernova can use blood balls the player already owns. The public hooks take upstream values
 * (costs, candidate lists, booleans, positions) and return adjusted ones, keeping per-technique
 * state as flags in the caster's and the balls' persistent tags. onTechniqueStarted must run first
 * on each cast, because it drops the previous cast's flags and records whether the modifier was
 * held and a usable ball existed. Balls carry a front flag that pins them to the owner's hand in
 * resolveBloodBallAiPosition. Each tick the owner pays curse energy per ball through the shared
 * maintenance map, or the balls get m_146870_.
 */
package com.miravio.jja.feature.jja.technique.family.choso;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.resource.ce.JjaCurseEnergyApi;
import com.miravio.jja.feature.player.input.JjaPlayerInputApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.BloodBallEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; the private constructor blocks instances, and the only mutable static state
 * is the maintenance map.
 */
public final class ChosoBloodBallService {
    /**
     * Convergence handling applies only when the active curse technique equals this id and the
     * selection equals CONVERGENCE_SELECT_ID; the skill id is compared against the caster's
     * rounded skill value instead.
     */
    public static final int CHOSO_CT_ID = 10;
    public static final int CONVERGENCE_SELECT_ID = 6;
    public static final int CONVERGENCE_SKILL_ID = 1006;

    private static final String KEY_SKILL = "skill";
    private static final String KEY_CNT1 = "cnt1";
    private static final String KEY_NAME_RANGED = "NameRanged";
    private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
    private static final String KEY_OWNER_UUID = "OWNER_UUID";
    private static final String KEY_DESPAWN = "despawn";
    private static final String KEY_EXPLODE = "explode";
    private static final String KEY_CNT_EXPLODE = "cnt_explode";
    private static final String KEY_PRESS_Z = "PRESS_Z";
    private static final String KEY_JJA_FRONT = "jjaBloodBallFront";
    private static final String KEY_JJA_MOVING_TO_FRONT = "jjaBloodBallMovingToFront";
    private static final String KEY_JJA_CONVERGENCE_MODIFIER_START = "jjaChosoConvergenceModifierStart";
    private static final String KEY_JJA_CONVERGENCE_MODIFIER_HAD_BALL = "jjaChosoConvergenceModifierHadBall";
    private static final String KEY_JJA_CONVERGENCE_MOVEMENT_ONLY = "jjaChosoConvergenceMovementOnly";
    private static final String KEY_JJA_PIERCING_BLOOD_USED_BLOOD_BALL = "jjaPiercingBloodUsedBloodBall";
    private static final String KEY_JJA_SUPERNOVA_FRONT_SEQUENCE = "jjaSupernovaFrontSequence";

    private static final double BLOOD_BALL_SEARCH_RADIUS = 32.0D;
    private static final double BLOOD_BALL_MAINTENANCE_RAW_COST = 0.25D;
    private static final double PIERCING_BLOOD_CONTINUOUS_RAW_COST = 1.0D;
    private static final double EPSILON = 0.000001D;
    /**
     * Orders by descending m_19879_ value, so min(...) over this comparator returns the entity
     * with the highest m_19879_ value.
     */
    private static final Comparator<Entity> NEWEST_ENTITY_FIRST =
            Comparator.comparingInt(Entity::m_19879_).reversed();
    /**
     * Remembers the last game time each owner paid maintenance, keyed by dimension plus owner
     * UUID, so several balls of one owner ticking in the same game tick charge only once; entries
     * are only removed by clearAll.
     */
    private static final Map<OwnerTickKey, Long> LAST_MAINTENANCE_TICK_BY_OWNER = new HashMap<>();

    private ChosoBloodBallService() {
    }

    /**
     * Reports the technique as passive for the Convergence selection and otherwise keeps the
     * upstream answer.
     */
    public static boolean resolvePassive(int curseTechniqueId, int selectedTechniqueId, boolean original) {
        return isConvergenceSelection(curseTechniqueId, selectedTechniqueId) || original;
    }

    public static boolean shouldUsePassiveConvergenceDecision(int curseTechniqueId, int selectedTechniqueId) {
        return isConvergenceSelection(curseTechniqueId, selectedTechniqueId);
    }

    /**
     * Makes a Convergence cast free when the modifier is held and the player owns at least one
     * usable ball within 32 blocks, since that cast only moves a ball; any null input or other
     * selection returns rawCost unchanged.
     */
    public static double resolveConvergenceRuntimeRawCost(
            Player player,
            JujutsucraftModVariables.PlayerVariables playerVariables,
            double rawCost
    ) {
        if (player == null
                || playerVariables == null
                || !isConvergenceSelection(
                        JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player),
                        (int) Math.round(playerVariables.PlayerSelectCurseTechnique))) {
            return rawCost;
        }
        if (JjaPlayerInputApi.resolveTechniqueModifierHeld(player)
                && hasUsableBloodBallForModifierUse(player.m_9236_(), player)) {
            return 0.0D;
        }
        return rawCost;
    }

    /**
     * Non-player entities keep their cost; players go through the same check as
     * resolveConvergenceRuntimeRawCost.
     */
    public static double resolveConvergenceRuntimeCost(@Nullable Entity entity, double runtimeCost) {
        if (entity instanceof Player player) {
            JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
            return resolveConvergenceRuntimeRawCost(player, playerVariables, runtimeCost);
        }
        return runtimeCost;
    }

    /**
     * Acts only on the first counter steps of Convergence (skill 1006 with cnt1 at or below 1), so
     * the ball swap happens once per cast.
     */
    public static void onConvergenceCounterAdvanced(LevelAccessor world, @Nullable Entity entity) {
        if (entity == null || (int) Math.round(entity.getPersistentData().m_128459_(KEY_SKILL)) != CONVERGENCE_SKILL_ID) {
            return;
        }
        if (entity.getPersistentData().m_128459_(KEY_CNT1) > 1.0D) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // With the modifier held, the cast becomes a ball movement: if a usable ball existed at
        // start, it is swapped and cnt1 jumps to 21 with cnt2 and cnt3 set to 1, and the
        // movement-only flag makes runConvergenceEffect and shouldRunConvergenceStartEffects skip
        // the creation effects; without a ball it returns and the normal effect later marks the
        // new ball as front.
        if (data.m_128471_(KEY_JJA_CONVERGENCE_MODIFIER_START)) {
            if (!data.m_128471_(KEY_JJA_CONVERGENCE_MODIFIER_HAD_BALL)) {
                return;
            }
            moveExistingBloodBall(world, entity);
            data.m_128379_(KEY_JJA_CONVERGENCE_MOVEMENT_ONLY, true);
            data.m_128347_(KEY_CNT1, 21.0D);
            data.m_128347_("cnt2", 1.0D);
            data.m_128347_("cnt3", 1.0D);
            return;
        }
        // A plain Convergence cast sends the current front ball to the back, making room for the
        // ball the cast creates.
        findFrontReadyBloodBall(world, entity).ifPresent(ChosoBloodBallService::moveFrontToBack);
    }

    /**
     * A null entity still runs the start effects; only the movement-only flag suppresses them.
     */
    public static boolean shouldRunConvergenceStartEffects(@Nullable Entity entity) {
        return entity == null || !entity.getPersistentData().m_128471_(KEY_JJA_CONVERGENCE_MOVEMENT_ONLY);
    }

    public static void runConvergenceEffect(
            LevelAccessor world,
            double x,
            double y,
            double z,
            @Nullable Entity entity,
            Runnable original
    ) {
        if (entity == null) {
            original.run();
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_(KEY_JJA_CONVERGENCE_MOVEMENT_ONLY)) {
            return;
        }
        // Only a modifier cast that started without a usable ball needs its new ball marked front.
        boolean markCreatedBallFront = data.m_128471_(KEY_JJA_CONVERGENCE_MODIFIER_START)
                && !data.m_128471_(KEY_JJA_CONVERGENCE_MODIFIER_HAD_BALL);
        // The UUIDs of owned balls are captured before original.run so the ball the effect creates
        // can be told apart afterwards.
        List<String> existingIds = markCreatedBallFront
                ? ownedBloodBalls(world, entity, BLOOD_BALL_SEARCH_RADIUS).stream().map(Entity::m_20149_).toList()
                : List.of();
        original.run();
        if (markCreatedBallFront) {
            markNewestCreatedBloodBallFront(world, entity, existingIds);
        }
    }

    /**
     * Returns true when maintenance could not be paid, so the caller can skip the ball's AI for
     * that tick; balls with no living resolved owner return false and are not charged.
     */
    public static boolean maintainBloodBallBeforeAi(LevelAccessor world, @Nullable Entity entity) {
        if (!(entity instanceof BloodBallEntity)) {
            return false;
        }
        Entity owner = JjaJujutsucraftRuntimeApi.resolveDirectOwner(world, entity);
        if (owner == null || !owner.m_6084_()) {
            return false;
        }
        return !chargeMaintenance(world, owner);
    }

    /**
     * A ball that finished moving to the front is promoted to front on its next AI tick; front
     * balls follow the owner's hand while the owner is alive, all others keep the upstream
     * position.
     */
    public static Vec3 resolveBloodBallAiPosition(
            LevelAccessor world,
            @Nullable Entity entity,
            double x,
            double y,
            double z
    ) {
        if (!(entity instanceof BloodBallEntity)) {
            return new Vec3(x, y, z);
        }
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_(KEY_JJA_MOVING_TO_FRONT)) {
            data.m_128473_(KEY_JJA_MOVING_TO_FRONT);
            data.m_128379_(KEY_JJA_FRONT, true);
        }
        if (!data.m_128471_(KEY_JJA_FRONT)) {
            return new Vec3(x, y, z);
        }

        Entity owner = JjaJujutsucraftRuntimeApi.resolveDirectOwner(world, entity);
        if (owner == null || !owner.m_6084_()) {
            return new Vec3(x, y, z);
        }
        return handPosition(owner);
    }

    /**
     * Swaps one usable ball: the front-ready ball with the highest m_19879_ value goes to the
     * back, otherwise the ball with the highest m_19879_ value starts moving to the front, unless
     * one already is. Returns false only when the owner has no usable ball.
     */
    private static boolean moveExistingBloodBall(LevelAccessor world, Entity entity) {
        List<Entity> balls = ownedBloodBalls(world, entity, BLOOD_BALL_SEARCH_RADIUS).stream()
                .filter(ChosoBloodBallService::isUsableBloodBallForAction)
                .toList();
        if (balls.isEmpty()) {
            return false;
        }
        Entity front = balls.stream()
                .filter(ChosoBloodBallService::isFrontReady)
                .min(NEWEST_ENTITY_FIRST)
                .orElse(null);
        if (front != null) {
            moveFrontToBack(front);
        } else if (balls.stream().noneMatch(ChosoBloodBallService::isMovingToFront)) {
            balls.stream()
                    .min(NEWEST_ENTITY_FIRST)
                    .ifPresent(ChosoBloodBallService::moveBackToFront);
        }
        return true;
    }

    /**
     * Among usable front-ready balls within 32 blocks, returns the one with the highest m_19879_
     * value, or empty.
     */
    private static Optional<Entity> findFrontReadyBloodBall(LevelAccessor world, Entity entity) {
        return ownedBloodBalls(world, entity, BLOOD_BALL_SEARCH_RADIUS).stream()
                .filter(ChosoBloodBallService::isUsableBloodBallForAction)
                .filter(ChosoBloodBallService::isFrontReady)
                .min(NEWEST_ENTITY_FIRST);
    }

    private static boolean hasUsableBloodBallForModifierUse(LevelAccessor world, Entity entity) {
        return ownedBloodBalls(world, entity, BLOOD_BALL_SEARCH_RADIUS).stream()
                .anyMatch(ChosoBloodBallService::isUsableBloodBallForAction);
    }

    /**
     * Moves the owner's front-ready usable ball to the head of Piercing Blood's target list and
     * records on the owner whether a usable owned ball was among the candidates, which later
     * drives the cnt6 ramp and free firing ticks.
     */
    public static List<Entity> resolvePiercingBloodCandidates(
            LevelAccessor world,
            @Nullable Entity owner,
            List<Entity> original
    ) {
        if (owner == null || original.isEmpty()) {
            return original;
        }
        List<Entity> owned = original.stream()
                .filter(candidate -> isOwnedBloodBall(candidate, owner))
                .filter(ChosoBloodBallService::isUsableBloodBallForAction)
                .toList();
        if (owned.isEmpty()) {
            markPiercingBloodBloodBallUse(owner, false);
            return original;
        }

        markPiercingBloodBloodBallUse(owner, true);
        Entity front = owned.stream()
                .filter(ChosoBloodBallService::isFrontReady)
                .findFirst()
                .orElse(null);
        if (front == null) {
            return original;
        }
        // Raises cnt1 to at least 19, so a cast that uses a front ball skips ahead in its counter;
        // a higher cnt1 is kept.
        owner.getPersistentData().m_128347_(KEY_CNT1, Math.max(owner.getPersistentData().m_128459_(KEY_CNT1), 19.0D));

        // The front ball is placed first and removed from its old slot, so the list keeps its
        // original size.
        ArrayList<Entity> reordered = new ArrayList<>(original.size());
        reordered.add(front);
        for (Entity candidate : original) {
            if (candidate != front) {
                reordered.add(candidate);
            }
        }
        return reordered;
    }

    public static boolean shouldAllowPiercingBloodChargePress(@Nullable Entity entity, boolean original) {
        return false;
    }

    /**
     * The upstream end condition is kept, but an entity whose PRESS_Z flag is set keeps firing.
     */
    public static boolean shouldEndPiercingBloodAfterUpstreamDuration(@Nullable Entity entity, boolean original) {
        return original && (entity == null || !entity.getPersistentData().m_128471_("PRESS_Z"));
    }

    /**
     * Past counter 20 with PRESS_Z held, the firing animation continues even when upstream would
     * stop it.
     */
    public static boolean shouldContinuePiercingBloodFiringAnimation(@Nullable Entity entity, boolean original) {
        return original || (
                entity != null
                        && entity.getPersistentData().m_128459_(KEY_CNT1) > 20.0
                        && entity.getPersistentData().m_128471_(KEY_PRESS_Z)
        );
    }

    /**
     * Uses the same condition as the animation, so slowness and animation stay in step.
     */
    public static boolean shouldContinuePiercingBloodFiringSlowness(@Nullable Entity entity, boolean original) {
        return original || (
                entity != null
                        && entity.getPersistentData().m_128459_(KEY_CNT1) > 20.0
                        && entity.getPersistentData().m_128471_(KEY_PRESS_Z)
        );
    }

    /**
     * Speed drops by one every two firing ticks, floored at 5: age 0 gives 18, age 7 gives 18
     * minus 3 = 15, and from age 26 on it stays at 5.
     */
    public static double resolvePiercingBloodSpeed(@Nullable Entity entity) {
        if (entity == null) {
            return 18.0;
        }
        int age = piercingBloodFiringAge(entity);
        return Math.max(5.0, 18.0 - Math.floor(age / 2.0));
    }

    /**
     * Only ball-assisted casts get a positive cnt6, stepping down every three ticks: ages 0 to 5
     * give 5, 6 to 8 give 4, and so on to 0 from age 18.
     */
    public static double resolvePiercingBloodRawCnt6(@Nullable Entity entity) {
        if (entity != null && entity.getPersistentData().m_128471_(KEY_JJA_PIERCING_BLOOD_USED_BLOOD_BALL)) {
            int age = piercingBloodFiringAge(entity);
            if (age < 6) {
                return 5.0;
            }
            if (age < 9) {
                return 4.0;
            }
            if (age < 12) {
                return 3.0;
            }
            if (age < 15) {
                return 2.0;
            }
            if (age < 18) {
                return 1.0;
            }
            return 0.0;
        }
        return 0.0;
    }

    /**
     * The first 21 firing ticks of a ball-assisted cast cost nothing; every other tick must pay 1
     * raw curse energy, and a false return means the entity cannot afford it. A null entity
     * returns true.
     */
    public static boolean trySpendPiercingBloodFiringTick(@Nullable Entity entity) {
        if (entity == null) {
            return true;
        }
        CompoundTag data = entity.getPersistentData();
        boolean usedBloodBall = data.m_128471_(KEY_JJA_PIERCING_BLOOD_USED_BLOOD_BALL);
        if (usedBloodBall && piercingBloodFiringAge(entity) < 21) {
            return true;
        }
        return trySpendRaw(entity, PIERCING_BLOOD_CONTINUOUS_RAW_COST);
    }

    /**
     * Knockback read from Piercing Blood's data is forced to zero; every other key passes through.
     */
    public static double resolvePiercingBloodNbtDouble(String key, double value) {
        return "knockback".equals(key) ? 0.0 : value;
    }

    /**
     * Starts Supernova from blood balls: on the first call of a cast with a front-ready ball, that
     * ball explodes after 11 and the first other usable ball after 4, and the front ball leads the
     * returned list. Owned balls already flagged to explode are removed from the list so they are
     * not targeted again.
     */
    public static List<Entity> resolveSupernovaCandidates(
            LevelAccessor world,
            @Nullable Entity owner,
            List<Entity> original
    ) {
        if (owner == null || original.isEmpty()) {
            return original;
        }
        List<Entity> stableOwned = original.stream()
                .filter(candidate -> isOwnedBloodBall(candidate, owner))
                .filter(ChosoBloodBallService::isUsableBloodBallForAction)
                .toList();
        if (stableOwned.isEmpty()) {
            return withoutOwnedExploding(original, owner, null);
        }

        CompoundTag ownerData = owner.getPersistentData();
        Entity front = stableOwned.stream()
                .filter(ChosoBloodBallService::isFrontReady)
                .findFirst()
                .orElse(null);
        // The sequence flag on the owner makes the front sequence happen once per cast until
        // onTechniqueStarted passes it to m_128473_.
        if (front != null && !ownerData.m_128471_(KEY_JJA_SUPERNOVA_FRONT_SEQUENCE)) {
            ownerData.m_128379_(KEY_JJA_SUPERNOVA_FRONT_SEQUENCE, true);
            primeImmediateSupernova(front);
            stableOwned.stream()
                    .filter(candidate -> candidate != front)
                    .findFirst()
                    .ifPresent(ChosoBloodBallService::scheduleBackSupernova);
            return prioritize(front, withoutOwnedExploding(original, owner, front));
        }

        // Later calls, or casts with no front ball, give the first usable ball a cnt_explode of 4
        // without the explode flag; that positive value also makes isUsableBloodBallForAction
        // reject it on the next call.
        stableOwned.stream()
                .findFirst()
                .ifPresent(ChosoBloodBallService::prepareBackSupernovaMark);
        return withoutOwnedExploding(original, owner, null);
    }

    /**
     * Passes every per-cast flag to m_128473_ before deciding new ones, so state from a previous
     * technique never carries over; the modifier flags are then set only for Convergence casts.
     */
    public static void onTechniqueStarted(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(KEY_JJA_PIERCING_BLOOD_USED_BLOOD_BALL);
        data.m_128473_(KEY_JJA_SUPERNOVA_FRONT_SEQUENCE);
        data.m_128473_(KEY_JJA_CONVERGENCE_MODIFIER_START);
        data.m_128473_(KEY_JJA_CONVERGENCE_MODIFIER_HAD_BALL);
        data.m_128473_(KEY_JJA_CONVERGENCE_MOVEMENT_ONLY);
        if ((int) Math.round(data.m_128459_(KEY_SKILL)) == CONVERGENCE_SKILL_ID
                && JjaPlayerInputApi.resolveTechniqueModifierHeld(entity)) {
            data.m_128379_(KEY_JJA_CONVERGENCE_MODIFIER_START, true);
            data.m_128379_(
                    KEY_JJA_CONVERGENCE_MODIFIER_HAD_BALL,
                    hasUsableBloodBallForModifierUse(entity.m_9236_(), entity)
            );
        }
    }

    /**
     * Empties the maintenance map; afterwards the next tick charges each owner again.
     */
    public static void clearAll() {
        LAST_MAINTENANCE_TICK_BY_OWNER.clear();
    }

    private static boolean isConvergenceSelection(int curseTechniqueId, int selectedTechniqueId) {
        return curseTechniqueId == CHOSO_CT_ID && selectedTechniqueId == CONVERGENCE_SELECT_ID;
    }

    private static void markPiercingBloodBloodBallUse(Entity owner, boolean usedBloodBall) {
        owner.getPersistentData().m_128379_(KEY_JJA_PIERCING_BLOOD_USED_BLOOD_BALL, usedBloodBall);
    }

    /**
     * Firing age counts from counter 21: cnt1 of 25.7 gives floor(4.7) = 4, and any cnt1 at or
     * below 21 gives 0.
     */
    private static int piercingBloodFiringAge(Entity entity) {
        return Math.max(0, (int) Math.floor(entity.getPersistentData().m_128459_(KEY_CNT1) - 21.0));
    }

    /**
     * Returns true when the owner paid, had no balls, or already paid this game tick; the map
     * entry is written before the search, so a failed payment is not retried within the same tick.
     * The cost is 0.25 per owned ball within 32 blocks, so three balls cost 0.75. If it cannot be
     * paid, m_146870_ is called on every ball whose level m_5776_ returns false, and the method
     * returns false.
     */
    private static boolean chargeMaintenance(LevelAccessor world, Entity owner) {
        ResourceKey<Level> dimension = owner.m_9236_().m_46472_();
        OwnerTickKey key = new OwnerTickKey(dimension, owner.m_20149_());
        long gameTime = owner.m_9236_().m_46467_();
        if (LAST_MAINTENANCE_TICK_BY_OWNER.getOrDefault(key, Long.MIN_VALUE) == gameTime) {
            return true;
        }
        LAST_MAINTENANCE_TICK_BY_OWNER.put(key, gameTime);

        List<Entity> balls = ownedBloodBalls(world, owner, BLOOD_BALL_SEARCH_RADIUS);
        if (balls.isEmpty()) {
            return true;
        }
        double rawCost = BLOOD_BALL_MAINTENANCE_RAW_COST * balls.size();
        if (trySpendRaw(owner, rawCost)) {
            return true;
        }
        for (Entity ball : balls) {
            if (!ball.m_9236_().m_5776_()) {
                ball.m_146870_();
            }
        }
        return false;
    }

    /**
     * Compares the adjusted cost against effective power with EPSILON slack, so rounding error
     * does not deny a spend that exactly matches; the queued amount is the unadjusted raw cost.
     * Zero or negative costs and entities without player variables succeed without spending.
     */
    private static boolean trySpendRaw(Entity entity, double rawCost) {
        if (rawCost <= 0.0) {
            return true;
        }
        JujutsucraftModVariables.PlayerVariables variables = JjaCurseEnergyApi.resolvePlayerVariables(entity);
        if (variables == null) {
            return true;
        }
        double adjustedCost = JjaCurseEnergyApi.resolveAdjustedSpendCost(entity, variables, rawCost);
        double base = 0.0;
        if (JjaCurseEnergyApi.resolveEffectivePower(entity, base) + EPSILON < adjustedCost) {
            return false;
        }
        JjaCurseEnergyApi.queueRawSpend(variables, rawCost);
        return true;
    }

    /**
     * Searches a cube extending radius blocks in every direction from the owner's position; the
     * predicate already filters to owned balls, so the result holds only balls of this owner.
     */
    private static List<Entity> ownedBloodBalls(LevelAccessor world, Entity owner, double radius) {
        if (world == null || owner == null) {
            return List.of();
        }
        Vec3 center = owner.m_20182_();
        AABB bounds = new AABB(center, center).m_82400_(radius);
        return world.m_6443_(BloodBallEntity.class, bounds, candidate -> isOwnedBloodBall(candidate, owner)).stream()
                .map(Entity.class::cast)
                .toList();
    }

    /**
     * A ball belongs to the owner when its stored OWNER_UUID equals the owner's UUID, or when both
     * carry the same NameRanged value and that value is not 0; 0 is excluded so that entities
     * without the value never match each other.
     */
    private static boolean isOwnedBloodBall(Entity candidate, Entity owner) {
        if (!(candidate instanceof BloodBallEntity) || candidate == owner || owner == null) {
            return false;
        }
        CompoundTag data = candidate.getPersistentData();
        String ownerUuid = owner.m_20149_();
        if (ownerUuid.equals(data.m_128461_(KEY_OWNER_UUID))) {
            return true;
        }
        double ownerName = owner.getPersistentData().m_128459_(KEY_NAME_RANGED);
        return ownerName != 0.0D && Double.compare(ownerName, data.m_128459_(KEY_NAME_RANGED_RANGED)) == 0;
    }

    /**
     * Balls being despawned, flagged to explode, or with a positive explode counter are left out
     * of every technique action.
     */
    private static boolean isUsableBloodBallForAction(Entity entity) {
        return entity != null
                && entity.m_6084_()
                && !entity.m_213877_()
                && !entity.getPersistentData().m_128471_(KEY_DESPAWN)
                && !entity.getPersistentData().m_128471_(KEY_EXPLODE)
                && entity.getPersistentData().m_128459_(KEY_CNT_EXPLODE) <= 0.0D;
    }

    /**
     * A ball still moving to the front does not count as front until resolveBloodBallAiPosition
     * promotes it.
     */
    private static boolean isFrontReady(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128471_(KEY_JJA_FRONT) && !data.m_128471_(KEY_JJA_MOVING_TO_FRONT);
    }

    private static boolean isMovingToFront(Entity entity) {
        return entity.getPersistentData().m_128471_(KEY_JJA_MOVING_TO_FRONT);
    }

    private static void moveBackToFront(Entity entity) {
        clearFrontState(entity);
        entity.getPersistentData().m_128379_(KEY_JJA_MOVING_TO_FRONT, true);
    }

    private static void moveFrontToBack(Entity entity) {
        clearFrontState(entity);
    }

    private static void clearFrontState(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(KEY_JJA_FRONT);
        data.m_128473_(KEY_JJA_MOVING_TO_FRONT);
    }

    /**
     * Computes a point 0.6 blocks plus the entity's m_20205_ value out from three quarters of its
     * m_20206_ value above its feet, along its m_146908_ and m_146909_ angles; the 90 degree
     * offset lines the yaw up with the cos/sin axes. With both angles 0 and an m_20205_ of 0.6,
     * reach is 1.2 and the point lies 1.2 blocks along +Z.
     */
    private static Vec3 handPosition(Entity entity) {
        double yaw = Math.toRadians(entity.m_146908_() + 90.0f);
        double pitch = Math.toRadians(entity.m_146909_());
        double reach = 0.6D + entity.m_20205_();
        return new Vec3(
                entity.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * reach,
                entity.m_20186_() + entity.m_20206_() * 0.75D + (-1.0D) * Math.sin(pitch) * reach,
                entity.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * reach
        );
    }

    /**
     * The front ball gets the longer 11 count, so it explodes after the back ball's 4.
     */
    private static void primeImmediateSupernova(Entity ball) {
        CompoundTag data = ball.getPersistentData();
        data.m_128379_(KEY_EXPLODE, true);
        data.m_128347_(KEY_CNT_EXPLODE, 11.0D);
    }

    private static void scheduleBackSupernova(Entity ball) {
        clearFrontState(ball);
        CompoundTag data = ball.getPersistentData();
        data.m_128379_(KEY_EXPLODE, true);
        data.m_128347_(KEY_CNT_EXPLODE, 4.0D);
    }

    private static void prepareBackSupernovaMark(Entity ball) {
        clearFrontState(ball);
        ball.getPersistentData().m_128347_(KEY_CNT_EXPLODE, 4.0D);
    }

    /**
     * Drops owned balls flagged to explode, except retainedExploding, which is the front ball just
     * primed and must stay a candidate.
     */
    private static List<Entity> withoutOwnedExploding(
            List<Entity> original,
            Entity owner,
            @Nullable Entity retainedExploding
    ) {
        Predicate<Entity> keep = candidate ->
                candidate == retainedExploding
                        || !isOwnedBloodBall(candidate, owner)
                        || !candidate.getPersistentData().m_128471_(KEY_EXPLODE);
        return original.stream().filter(keep).toList();
    }

    /**
     * Capacity allows for first being absent from original; a first already in the list is moved,
     * not duplicated.
     */
    private static List<Entity> prioritize(Entity first, List<Entity> original) {
        ArrayList<Entity> reordered = new ArrayList<>(original.size() + 1);
        reordered.add(first);
        for (Entity candidate : original) {
            if (candidate != first) {
                reordered.add(candidate);
            }
        }
        return reordered;
    }

    /**
     * Among usable owned balls whose UUID was not captured before the effect ran, the one with the
     * highest m_19879_ value becomes front right away, without the moving stage.
     */
    private static void markNewestCreatedBloodBallFront(
            LevelAccessor world,
            Entity owner,
            List<String> existingIds
    ) {
        ownedBloodBalls(world, owner, BLOOD_BALL_SEARCH_RADIUS).stream()
                .filter(ChosoBloodBallService::isUsableBloodBallForAction)
                .filter(candidate -> !existingIds.contains(candidate.m_20149_()))
                .min(NEWEST_ENTITY_FIRST)
                .ifPresent(ball -> {
                    CompoundTag data = ball.getPersistentData();
                    data.m_128473_(KEY_JJA_MOVING_TO_FRONT);
                    data.m_128379_(KEY_JJA_FRONT, true);
                });
    }

    /**
     * Dimension is part of the key, so one owner UUID is charged separately per level.
     */
    private record OwnerTickKey(ResourceKey<Level> dimension, String ownerUuid) {
    }
}
