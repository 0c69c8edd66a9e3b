/*
 * Manages the blood ball entities an owner controls. It charges the owner raw each tick to keep
 * the balls alive and removes them when the owner cannot pay. It tracks which ball waits at the
 * owner's front and swaps balls between front and back. It also reorders the target lists for
 * piercing blood and supernova so the front ball comes first, and resets the per-technique flags
 * when a technique starts. Per-entity state lives in persistent NBT. The static per-owner tick map
 * makes maintenance charge at most once per owner per game tick until clearAll empties it.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.player.input.TechniqueBranchInput;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 血玉（CT10）の関連処理をまとめる。
 */
public final class ChosoBloodOrbRuntime {
    public static final int CHOSO_CT_ID = 10;
    public static final int CONVERGENCE_SELECT_ID = 6;
    /**
     * Compared against the owner's skill value, rounded to an int, in onTechniqueStarted.
     */
    public static final int CONVERGENCE_SKILL_ID = 1006;

    /**
     * Raw NBT keys read or written directly on ball and owner persistent data; the front and
     * moving flags go through ChosoEntityData entries instead.
     */
    private static final String KEY_SKILL = "skill";
    private static final String KEY_NAME_RANGED = "NameRanged";
    private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
    private static final String KEY_OWNER_UUID = "OWNER_UUID";
    private static final String KEY_DESPAWN = "despawn";
    private static final String KEY_EXPLODE = "explode";
    private static final String KEY_CNT_EXPLODE = "cnt_explode";

    private static final String KEY_JJA_FRONT = "jjaBloodBallFront";
    private static final String KEY_JJA_MOVING_TO_FRONT = "jjaBloodBallMovingToFront";
    private static final String KEY_JJA_CONVERGENCE_MODIFIER_START = "jjaChosoConvergenceModifierStart";
    private static final String KEY_JJA_CONVERGENCE_MODIFIER_HAD_BALL = "jjaChosoConvergenceModifierHadBall";
    private static final String KEY_JJA_CONVERGENCE_MOVEMENT_ONLY = "jjaChosoConvergenceMovementOnly";
    private static final String KEY_JJA_PIERCING_BLOOD_USED_BLOOD_BALL = "jjaPiercingBloodUsedBloodBall";
    private static final String KEY_JJA_SUPERNOVA_FRONT_SEQUENCE = "jjaSupernovaFrontSequence";

    /** 血玉系の探索半径。 */
    private static final double BLOOD_BALL_SEARCH_RADIUS = 32.0D;

    /** 血玉1個あたり、1tickごとに消費する維持Raw。 */
    private static final double BLOOD_BALL_MAINTENANCE_RAW_COST = 0.25D;
    /**
     * Charged once per piercing blood firing tick by trySpendPiercingBloodFiringTick, separate
     * from ball maintenance.
     */
    private static final double PIERCING_BLOOD_CONTINUOUS_RAW_COST = 1.0D;
    /**
     * Tolerance in trySpendRaw, so effective power that falls short of the adjusted cost only by
     * rounding still counts as enough.
     */
    private static final double EPSILON = 1.0E-6D;
    /**
     * Because the order is reversed, min() over this comparator returns the entity with the
     * largest m_19879_ value.
     */
    private static final Comparator<Entity> NEWEST_ENTITY_FIRST = Comparator.comparingInt(Entity::m_19879_).reversed();

    /**
     * Shared across all owners and keyed by dimension plus owner id string. Entries are
     * overwritten each tick and only dropped by clearAll.
     */
    private static final Map<OwnerTickKey, Long> LAST_MAINTENANCE_TICK_BY_OWNER = new HashMap<>();

    private ChosoBloodOrbRuntime() {
    }

    /**
     * AI処理の前に、所有者から血玉の維持Rawを徴収する。
     *
     * @return Raw不足で血玉を除去した場合はtrue
     */
    public static boolean maintainBloodBallBeforeAi(LevelAccessor world, @Nullable Entity self) {
        // Entities that are not blood balls are never charged and never removed.
        if (!JjcEntityKinds.is(self, JjcEntityKind.BloodBallEntity)) {
            return false;
        }
        Entity owner = JjcEntityRelations.directOwner(world, self);
        // With no owner, or an owner failing m_6084_, nothing is charged and the ball stays.
        if (owner == null || !owner.m_6084_()) {
            return false;
        }
        // chargeMaintenance returns false only after it removed the balls for lack of raw, so the
        // result is inverted to report that removal.
        return !chargeMaintenance(world, owner);
    }

    /** 前方待機中の血玉だけ、AI計算に入る位置を所有者の手元（前方）へ差し替える。 */
    public static Vec3 resolveBloodBallAiPosition(LevelAccessor world, @Nullable Entity self, double x, double y, double z) {
        if (!JjcEntityKinds.is(self, JjcEntityKind.BloodBallEntity)) {
            return new Vec3(x, y, z);
        }
        CompoundTag data = self.getPersistentData();
        // MOVING_TO_FRONT lasts until the ball's next AI pass, which promotes it to FRONT.
        // isFrontReady stays false for that ball until this pass runs.
        if (EntityPersistentData.get(data, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT)) {
            EntityPersistentData.clear(data, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT);
            EntityPersistentData.set(data, ChosoEntityData.BLOOD_BALL_FRONT, true);
        }
        if (EntityPersistentData.get(data, ChosoEntityData.BLOOD_BALL_FRONT)) {
            Entity owner = JjcEntityRelations.directOwner(world, self);
            if (owner != null && owner.m_6084_()) {
                // The owner's hand point replaces the AI coordinates. If the owner is gone, the
                // ball keeps its own coordinates but stays flagged FRONT.
                return handPosition(owner);
            }
        }
        return new Vec3(x, y, z);
    }

    /**
     * 既存の血玉があれば、前方と後方の位置を入れ替える。
     *
     * @return 既存血玉を移動へ回した場合はtrue
     */
    static boolean moveExisting(LevelAccessor world, Entity owner) {
        // Balls that are despawning, exploding or counting down are ignored for swapping.
        List<Entity> balls = owned(world, owner, BLOOD_BALL_SEARCH_RADIUS).stream()
                .filter(ChosoBloodOrbRuntime::isUsableBloodBallForAction)
                .toList();
        if (balls.isEmpty()) {
            return false;
        }

        // Example: A (m_19879_ 5, front) and B (9, back). The first call clears A to back. On the
        // next call no ball is front and none is moving, so B, the largest, starts moving to
        // front.
        Entity front = balls.stream()
                .filter(ChosoBloodOrbRuntime::isFrontReady)
                .min(NEWEST_ENTITY_FIRST)
                .orElse(null);
        if (front != null) {
            moveFrontToBack(front);
        } else if (!balls.stream().anyMatch(ChosoBloodOrbRuntime::isMovingToFront)) {
            balls.stream().min(NEWEST_ENTITY_FIRST).ifPresent(ChosoBloodOrbRuntime::moveBackToFront);
        }
        // Returns true whenever a usable ball exists, even when nothing changes because one is
        // already moving to front.
        return true;
    }

    /**
     * Uses the same usability and front-ready filters as moveExisting. If several balls qualify,
     * the one with the largest m_19879_ wins.
     */
    static Optional<Entity> findFrontReady(LevelAccessor world, Entity owner) {
        return owned(world, owner, BLOOD_BALL_SEARCH_RADIUS).stream()
                .filter(ChosoBloodOrbRuntime::isUsableBloodBallForAction)
                .filter(ChosoBloodOrbRuntime::isFrontReady)
                .min(NEWEST_ENTITY_FIRST);
    }

    /** 使用可能な所有血玉の有無。 */
    static boolean hasUsableForModifier(LevelAccessor world, Entity owner) {
        return owned(world, owner, BLOOD_BALL_SEARCH_RADIUS).stream().anyMatch(ChosoBloodOrbRuntime::isUsableBloodBallForAction);
    }

    /**
     * 候補に使用可能な所有血玉があれば貫血の血玉消費を記録し、
     * 前方待機中の血玉を先頭に並べ替える。
     */
    public static List<Entity> resolvePiercingBloodCandidates(LevelAccessor world, @Nullable Entity owner, List<Entity> original) {
        // A null owner or an empty list returns unchanged, and the used-ball flag is left as it
        // was.
        if (owner == null || original.isEmpty()) {
            return original;
        }
        List<Entity> validOwned = original.stream()
                .filter(self -> isOwnedBloodBall(self, owner))
                .filter(ChosoBloodOrbRuntime::isUsableBloodBallForAction)
                .toList();
        if (validOwned.isEmpty()) {
            // Recording false sends resolvePiercingBloodSpeed and resolvePiercingBloodRawCnt6 down
            // their no-ball paths.
            markPiercingBloodBloodBallUse(owner, false);
            return original;
        }
        markPiercingBloodBloodBallUse(owner, true);
        Entity front = validOwned.stream().filter(ChosoBloodOrbRuntime::isFrontReady).findFirst().orElse(null);
        if (front == null) {
            return original;
        }
        CompoundTag data = owner.getPersistentData();
        // The owner's cnt1 is raised to at least 19. piercingBloodFiringAge subtracts 21 from
        // cnt1, so the age stays 0 until cnt1 passes 21.
        data.m_128347_("cnt1", Math.max(data.m_128459_("cnt1"), 19.0D));

        // The front ball goes first and the rest keep their original order. The reference
        // comparison keeps the front ball from appearing twice.
        List<Entity> prioritized = new ArrayList<>(original.size());
        prioritized.add(front);
        for (Entity candidate : original) {
            if (candidate != front) {
                prioritized.add(candidate);
            }
        }
        return prioritized;
    }

    /** 貫血の溜め押しは常に許可しない。 */
    public static boolean shouldAllowPiercingBloodChargePress(@Nullable Entity owner, boolean originalBloodBallTarget) {
        // Both arguments are ignored.
        return false;
    }

    /** 貫血の持続終了判定をポリシーへ委ねる。 */
    public static boolean shouldEndPiercingBloodAfterJjcDuration(@Nullable Entity owner, boolean jjcGenericUseFinished) {
        return ChosoPiercingBloodPolicy.shouldEndAfterJjcDuration(owner, jjcGenericUseFinished);
    }

    public static boolean shouldContinuePiercingBloodFiringAnimation(@Nullable Entity owner, boolean originalBloodBallTarget) {
        // The 15.0 and 5.0 thresholds below are passed to ChosoPiercingBloodPolicy, which decides
        // what they mean.
        return ChosoPiercingBloodPolicy.shouldContinueFiringFeedback(owner, originalBloodBallTarget, 15.0D);
    }

    public static boolean shouldContinuePiercingBloodFiringSlowness(@Nullable Entity owner, boolean originalBloodBallTarget) {
        return ChosoPiercingBloodPolicy.shouldContinueFiringFeedback(owner, originalBloodBallTarget, 5.0D);
    }

    public static double resolvePiercingBloodSpeed(@Nullable Entity owner) {
        if (owner == null) {
            // A missing owner gets a fixed speed of 18.0.
            return 18.0D;
        }
        int age = piercingBloodFiringAge(owner);
        boolean bloodBall = EntityPersistentData.get(owner, ChosoEntityData.PIERCING_BLOOD_USED_BLOOD_BALL);
        return ChosoPiercingBloodPolicy.resolveSpeed(age, bloodBall);
    }

    /**
     * Returns 0 unless this firing used a blood ball. Otherwise the value falls by 1 for each
     * 3-tick age band: age 10 lies in 9..11 and gives 3.0, and age 18 or more gives 0.0.
     */
    public static double resolvePiercingBloodRawCnt6(@Nullable Entity owner) {
        if (owner == null || !EntityPersistentData.get(owner, ChosoEntityData.PIERCING_BLOOD_USED_BLOOD_BALL)) {
            return 0.0D;
        }
        int age = piercingBloodFiringAge(owner);
        if (age < 6) {
            return 5.0D;
        }
        if (age < 9) {
            return 4.0D;
        }
        if (age < 12) {
            return 3.0D;
        }
        if (age < 15) {
            return 2.0D;
        }
        return age < 18 ? 1.0D : 0.0D;
    }

    /** 貫血の発射中、1tickごとにRaw 1.0を消費する。所有者が無ければtrue。 */
    public static boolean trySpendPiercingBloodFiringTick(@Nullable Entity owner) {
        // A null owner counts as paid, so firing is never stopped for lack of an owner.
        return owner == null || trySpendRaw(owner, PIERCING_BLOOD_CONTINUOUS_RAW_COST);
    }

    /** 貫血のノックバック値だけを0にする。 */
    public static double resolvePiercingBloodNbtDouble(String key, double value) {
        // Only the exact key "knockback" is zeroed; every other key passes its value through.
        return "knockback".equals(key) ? 0.0D : value;
    }

    /**
     * JJCの血玉爆破対象を、前方待機中の血玉から順に決め直す。
     */
    public static List<Entity> resolveSupernovaCandidates(LevelAccessor world, @Nullable Entity owner, List<Entity> original) {
        if (owner == null || original.isEmpty()) {
            return original;
        }
        List<Entity> owned = original.stream()
                .filter(self -> isOwnedBloodBall(self, owner))
                .filter(ChosoBloodOrbRuntime::isUsableBloodBallForAction)
                .toList();
        if (owned.isEmpty()) {
            // With no usable owned ball, owned balls already flagged explode are still removed
            // from the candidates.
            return withoutOwnedExploding(original, owner, null);
        }

        CompoundTag ownerData = owner.getPersistentData();
        Entity front = owned.stream().filter(ChosoBloodOrbRuntime::isFrontReady).findFirst().orElse(null);
        // The sequence flag makes the front priming happen once per technique; onTechniqueStarted
        // clears it.
        if (front != null && !EntityPersistentData.get(ownerData, ChosoEntityData.SUPERNOVA_FRONT_SEQUENCE)) {
            EntityPersistentData.set(ownerData, ChosoEntityData.SUPERNOVA_FRONT_SEQUENCE, true);
            // The front ball gets explode with cnt_explode 11. The first other usable owned ball
            // leaves front state and gets explode with cnt_explode 4.
            primeImmediateSupernova(front);
            owned.stream()
                    .filter(self -> self != front)
                    .findFirst()
                    .ifPresent(ChosoBloodOrbRuntime::scheduleBackSupernova);
            // The allowed front ball survives the explode filter and is placed first. The
            // scheduled back ball is filtered out because it now carries explode.
            return prioritize(front, withoutOwnedExploding(original, owner, front));
        }

        // Without a fresh front sequence, the first usable owned ball only leaves front state and
        // gets cnt_explode 4. It has no explode flag, but the positive count already makes it fail
        // isUsableBloodBallForAction.
        owned.stream().findFirst().ifPresent(ChosoBloodOrbRuntime::prepareBackSupernovaMark);
        return withoutOwnedExploding(original, owner, null);
    }

    /** 技開始時に血玉関連の状態を消去し、1006の分岐入力時はその条件を記録する。 */
    public static void onTechniqueStarted(@Nullable Entity owner) {
        if (owner == null) {
            return;
        }
        // Every technique start wipes the flags from the previous technique, so a later technique
        // never sees stale piercing, supernova or convergence state.
        CompoundTag data = owner.getPersistentData();
        EntityPersistentData.clear(data, ChosoEntityData.PIERCING_BLOOD_USED_BLOOD_BALL);
        EntityPersistentData.clear(data, ChosoEntityData.SUPERNOVA_FRONT_SEQUENCE);
        EntityPersistentData.clear(data, ChosoEntityData.CONVERGENCE_MODIFIER_START);
        EntityPersistentData.clear(data, ChosoEntityData.CONVERGENCE_MODIFIER_HAD_BALL);
        EntityPersistentData.clear(data, ChosoEntityData.CONVERGENCE_MOVEMENT_ONLY);
        // Convergence state is recorded only when the rounded skill is 1006 and
        // TechniqueBranchInput.resolve returns true for the owner.
        if ((int) Math.round(data.m_128459_(KEY_SKILL)) != CONVERGENCE_SKILL_ID
                || !TechniqueBranchInput.resolve(owner)) {
            return;
        }
        EntityPersistentData.set(data, ChosoEntityData.CONVERGENCE_MODIFIER_START, true);
        // Captures whether a usable ball existed at start, searched in the owner's m_9236_ world.
        EntityPersistentData.set(data, ChosoEntityData.CONVERGENCE_MODIFIER_HAD_BALL,
                hasUsableForModifier(owner.m_9236_(), owner));
    }

    public static void clearAll() {
        // Empties the per-owner tick map, so the next maintenance call for any owner charges
        // again.
        LAST_MAINTENANCE_TICK_BY_OWNER.clear();
    }

    private static void markPiercingBloodBloodBallUse(Entity owner, boolean usesBloodBall) {
        EntityPersistentData.set(owner, ChosoEntityData.PIERCING_BLOOD_USED_BLOOD_BALL, usesBloodBall);
    }

    private static int piercingBloodFiringAge(Entity owner) {
        // Example: cnt1 25.7 gives 4.7, floored to 4. Any cnt1 below 22 gives 0 after clamping.
        double firingAge = owner.getPersistentData().m_128459_("cnt1") - 21.0D;
        return Math.max(0, (int) Math.floor(firingAge));
    }

    private static boolean chargeMaintenance(LevelAccessor world, Entity owner) {
        ResourceKey<Level> dimension = owner.m_9236_().m_46472_();
        // The key includes the dimension, so the same owner id in another dimension has its own
        // entry.
        OwnerTickKey key = new OwnerTickKey(dimension, owner.m_20149_());
        long tick = owner.m_9236_().m_46467_();
        long lastTick = LAST_MAINTENANCE_TICK_BY_OWNER.getOrDefault(key, Long.MIN_VALUE);
        // Later calls in the same tick report success without charging again. This includes calls
        // after the first call of that tick removed the balls.
        if (lastTick == tick) {
            return true;
        }
        // The tick is stored before spending, so a failed charge also counts as this tick's
        // charge.
        LAST_MAINTENANCE_TICK_BY_OWNER.put(key, tick);

        List<Entity> balls = owned(world, owner, BLOOD_BALL_SEARCH_RADIUS);
        if (balls.isEmpty()) {
            // 血玉が無ければ維持コストも無い。
            return true;
        }

        // Counts every owned ball in range, usable or not. Example: 4 balls cost 0.25 × 4 = 1.0
        // raw per tick.
        double total = BLOOD_BALL_MAINTENANCE_RAW_COST * balls.size();
        if (trySpendRaw(owner, total)) {
            return true;
        }
        // Raw不足なら、サーバー側で所有する血玉を消す。
        for (Entity ball : balls) {
            // Removal runs only where m_5776_ is false for the ball's world.
            if (!ball.m_9236_().m_5776_()) {
                ball.m_146870_();
            }
        }
        return false;
    }

    private static boolean trySpendRaw(Entity owner, double amount) {
        // Zero or negative amounts cost nothing and always succeed.
        if (amount <= 0.0D) {
            return true;
        }
        JjcPlayerState variables = JjaCEAccountingService.resolvePlayerVariables(owner);
        if (variables == null) {
            // An owner with no player variables is never charged and always passes.
            return true;
        }
        double adjusted = JjaCEAccountingService.resolveAdjustedSpendCost(owner, variables, amount);
        // Affordability is checked against the adjusted cost from the accounting service; the
        // spend is queued rather than applied here.
        if (JjaCEAccountingService.resolveEffectivePower(owner, 0.0D) + EPSILON < adjusted) {
            return false;
        }
        JjaCEAccountingService.queueRawSpend(variables, amount);
        return true;
    }

    static List<Entity> owned(LevelAccessor world, Entity owner, double radius) {
        // A null world or owner yields an empty list instead of a search.
        if (world == null || owner == null) {
            return List.of();
        }
        Vec3 center = owner.m_20182_();
        // The search box is centred on the owner's m_20182_ point; all callers here pass a radius
        // of 32.
        AABB box = new AABB(center, center).m_82400_(radius);
        return world.m_6443_(Entity.class, box, self -> JjcEntityKinds.is(self, JjcEntityKind.BloodBallEntity)
                        && isOwnedBloodBall(self, owner))
                .stream()
                .map(Entity.class::cast)
                .toList();
    }

    private static boolean isOwnedBloodBall(Entity self, Entity owner) {
        // A ball is never its own owner, and a null owner matches nothing.
        if (!JjcEntityKinds.is(self, JjcEntityKind.BloodBallEntity) || self == owner || owner == null) {
            return false;
        }
        CompoundTag data = self.getPersistentData();
        String ownerUuid = owner.m_20149_();
        // The primary match compares the owner's m_20149_ string with the ball's OWNER_UUID value.
        if (ownerUuid.equals(data.m_128461_(KEY_OWNER_UUID))) {
            return true;
        }
        // UUIDが一致しなければ、NameRangedの値で所有者を照合する。
        double ownerRandom = owner.getPersistentData().m_128459_(KEY_NAME_RANGED);
        // As a fallback, the owner's NameRanged must exactly equal the ball's NameRanged_ranged. A
        // zero value on the owner never matches.
        return ownerRandom != 0.0D && Double.compare(ownerRandom, data.m_128459_(KEY_NAME_RANGED_RANGED)) == 0;
    }

    private static boolean isUsableBloodBallForAction(Entity self) {
        // A ball is unusable when it fails m_6084_, passes m_213877_, or carries despawn, explode
        // or a positive cnt_explode, so every supernova-primed ball drops out.
        if (self == null || !self.m_6084_() || self.m_213877_()) {
            return false;
        }
        CompoundTag data = self.getPersistentData();
        return !data.m_128471_(KEY_DESPAWN)
                && !data.m_128471_(KEY_EXPLODE)
                && data.m_128459_(KEY_CNT_EXPLODE) <= 0.0D;
    }

    private static boolean isFrontReady(Entity self) {
        CompoundTag data = self.getPersistentData();
        // A ball still flagged as moving is not ready, even when FRONT is also set.
        return EntityPersistentData.get(data, ChosoEntityData.BLOOD_BALL_FRONT)
                && !EntityPersistentData.get(data, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT);
    }

    private static boolean isMovingToFront(Entity self) {
        return EntityPersistentData.get(self, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT);
    }

    private static void moveBackToFront(Entity self) {
        clearFrontState(self);
        EntityPersistentData.set(self, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT, true);
    }

    /**
     * Back state is simply the absence of both flags, so moving to back only clears them.
     */
    static void moveFrontToBack(Entity self) {
        clearFrontState(self);
    }

    private static void clearFrontState(Entity self) {
        CompoundTag data = self.getPersistentData();
        EntityPersistentData.clear(data, ChosoEntityData.BLOOD_BALL_FRONT);
        EntityPersistentData.clear(data, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT);
    }

    private static Vec3 handPosition(Entity owner) {
        // Example: yaw 0 and pitch 0 give a yaw of π/2 radians, so forwardX = 0, forwardZ = 1 and
        // forwardY = 0. The point lies 0.6 + m_20205_ along +Z at 0.75 of m_20206_ height.
        double yaw = Math.toRadians(owner.m_146908_() + 90.0F);
        double pitch = Math.toRadians(owner.m_146909_());
        double horizontal = 0.6D + owner.m_20205_();
        double forwardX = Math.cos(yaw) * Math.cos(pitch);
        double forwardY = Math.sin(pitch) * -1.0D;
        double forwardZ = Math.sin(yaw) * Math.cos(pitch);
        return new Vec3(owner.m_20185_() + forwardX * horizontal,
                owner.m_20186_() + owner.m_20206_() * 0.75D + forwardY * horizontal,
                owner.m_20189_() + forwardZ * horizontal);
    }

    private static void primeImmediateSupernova(Entity self) {
        CompoundTag data = self.getPersistentData();
        // The front ball gets the longer count, 11, than the back ball's 4.
        data.m_128379_(KEY_EXPLODE, true);
        data.m_128347_(KEY_CNT_EXPLODE, 11.0D);
    }

    private static void scheduleBackSupernova(Entity self) {
        // Front state is cleared so the scheduled back ball no longer reads as front.
        clearFrontState(self);
        CompoundTag data = self.getPersistentData();
        data.m_128379_(KEY_EXPLODE, true);
        data.m_128347_(KEY_CNT_EXPLODE, 4.0D);
    }

    private static void prepareBackSupernovaMark(Entity self) {
        clearFrontState(self);
        self.getPersistentData().m_128347_(KEY_CNT_EXPLODE, 4.0D);
    }

    private static List<Entity> withoutOwnedExploding(List<Entity> original, Entity owner, @Nullable Entity allowed) {
        // An entity is kept when it is the allowed one, is not this owner's ball, or has no
        // explode flag.
        Predicate<Entity> keep = self -> self == allowed || !isOwnedBloodBall(self, owner)
                || !self.getPersistentData().m_128471_(KEY_EXPLODE);
        return original.stream()
                .filter(keep)
                .toList();
    }

    private static List<Entity> prioritize(Entity first, List<Entity> original) {
        // Same ordering as the piercing blood reorder; capacity leaves room for the prepended
        // entity.
        List<Entity> result = new ArrayList<>(original.size() + 1);
        result.add(first);
        for (Entity entity : original) {
            if (entity != first) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * 既存UUIDに含まれない新しい血玉を1個だけ選び、前方待機にする。
     */
    static void markNewestFront(LevelAccessor world, Entity owner, List<String> beforeUuids) {
        // Only balls whose m_20149_ is not in beforeUuids qualify; among them the largest m_19879_
        // wins.
        owned(world, owner, BLOOD_BALL_SEARCH_RADIUS).stream()
                .filter(ChosoBloodOrbRuntime::isUsableBloodBallForAction)
                .filter(self -> !beforeUuids.contains(self.m_20149_()))
                .min(NEWEST_ENTITY_FIRST)
                .ifPresent(self -> {
                    // Sets FRONT directly and skips the MOVING_TO_FRONT stage, so the ball is
                    // front-ready at once.
                    CompoundTag data = self.getPersistentData();
                    EntityPersistentData.clear(data, ChosoEntityData.BLOOD_BALL_MOVING_TO_FRONT);
                    EntityPersistentData.set(data, ChosoEntityData.BLOOD_BALL_FRONT, true);
                });
    }

    /**
     * Record equality on dimension and id string makes it a value key for the tick map.
     */
    private record OwnerTickKey(ResourceKey<Level> dimension, String ownerUuid) {
    }
}
