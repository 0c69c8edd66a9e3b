/*
 * Tests whether a summon owned by a player is in the state this code calls untamed, and acts on
 * that. isUntamedOwnedSummonOf checks the owner link, then hands the summon's stored numbers to
 * isUntamedSummonState. syncUntamedPlayerTarget points such a summon at the nearest eligible
 * player. The owner-chain methods walk from an attacker through stored owner UUIDs, at most five
 * entities deep, to find the untamed summon behind it. The generic overloads take their lookups as
 * functions, so the same walk runs on any type.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueLogic;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class MegumiUntamedSummonService {
    /**
     * Number of entities the chain walk tests before giving up, the attacker included.
     */
    private static final int MAX_OWNER_DEPTH = 5;
    private static final String KEY_CNT4 = "cnt4";
    private static final String KEY_TARGET_UUID = "TARGET_UUID";
    private static final String KEY_CNT_TARGET = "cnt_target";
    private static final String KEY_AMBUSH = "Ambush";
    private static final String KEY_FRIEND_NUM2 = "friend_num2";
    /**
     * Lower bound written into cnt_target whenever a player target is set.
     */
    private static final double PLAYER_TARGET_TICKS = 40.0D;

    private MegumiUntamedSummonService() {
    }

    /**
     * True only for a server player whose current skill id the resolver counts as untamed; any
     * other source, null included, gives false.
     */
    public static boolean isCapacityAccountingDisabled(@Nullable Entity source) {
        if (!(source instanceof ServerPlayer player)) return false;
        int skillId = JjcTechniqueState.currentSkillId(player);
        return MegumiSummonBranchResolver.isUntamedSkill(player, skillId);
    }

    public static boolean isUntamedOwnedSummon(@Nullable Entity summon) {
        // Resolves the owner from the summon's own stored owner UUID; an owner that does not
        // resolve to a server player makes the result false.
        if (summon == null) return false;
        Entity owner = JjcEntityRelations.resolve(
                summon.m_9236_(),
                JjcEntityRelations.ownerUuid(summon)
        );
        return isUntamedOwnedSummonOf(summon, owner);
    }

    public static boolean isUntamedOwnedSummonOf(@Nullable Entity summon, @Nullable Entity expectedOwner) {
        if (summon == null) {
            return false;
        }
        // The owner must be a server player whose UUID string equals the owner UUID stored on the
        // summon.
        if (!(expectedOwner instanceof ServerPlayer owner) || !owner.m_20149_().equals(JjcEntityRelations.ownerUuid(summon))) {
            return false;
        }
        // The index is rounded, so a stored 2.6 counts as 3, while 0.4 becomes 0 and fails the
        // positive-index check.
        int summonIndex = (int) Math.round(JjcTechniqueLogic.tenShadowsIndex(summon));
        double ownerFriendNum = JjcEntityRelations.friendNumber(owner);
        return isUntamedSummonState(
                summonIndex,
                summon.getPersistentData().m_128471_(KEY_AMBUSH),
                ownerFriendNum,
                JjcEntityRelations.friendNumber(summon),
                JjcEntityRelations.friendWorkerNumber(summon),
                summon.getPersistentData().m_128459_(KEY_FRIEND_NUM2)
        );
    }

    /**
     * Returns false and writes nothing unless the summon is untamed and at least one candidate
     * player exists.
     */
    public static boolean syncUntamedPlayerTarget(@Nullable Entity summon) {
        if (!isUntamedOwnedSummon(summon)) {
            return false;
        }
        Player target = selectUntamedPlayerTarget(summon);
        if (target == null) {
            return false;
        }
        summon.getPersistentData().m_128359_(KEY_TARGET_UUID, target.m_20149_());
        // cnt_target only goes up: a stored 10 becomes 40, while a stored 55 stays 55.
        summon.getPersistentData().m_128347_(
                KEY_CNT_TARGET,
                Math.max(summon.getPersistentData().m_128459_(KEY_CNT_TARGET), PLAYER_TARGET_TICKS)
        );
        // Only a Mob also gets m_6710_ called; other entities keep just the stored target data.
        if (summon instanceof Mob mob) {
            mob.m_6710_(target);
        }
        return true;
    }

    public static boolean isUntamedAttackAgainstPlayer(@Nullable LevelAccessor level, @Nullable Entity attacker, @Nullable Entity target) {
        // Counts only when the target is a player and the attacker traces back to an untamed
        // summon.
        return level != null && attacker != null && target instanceof Player && hasUntamedOwnedSummonInOwnerChain(level, attacker);
    }

    public static boolean hasUntamedOwnedSummonInOwnerChain(@Nullable LevelAccessor level, @Nullable Entity attacker) {
        return resolveUntamedOwnedSummonInOwnerChain(level, attacker) != null;
    }

    public static boolean hasUntamedOwnedSummonInOwnerChain(@Nullable LevelAccessor level, @Nullable Entity attacker, @Nullable ServerPlayer owner) {
        return resolveUntamedOwnedSummonInOwnerChain(level, attacker, owner) != null;
    }

    @Nullable
    public static Entity resolveUntamedOwnedSummonInOwnerChain(@Nullable LevelAccessor level, @Nullable Entity attacker) {
        // Uses the attacker's root owner as the expected owner; a root that is not a server player
        // makes the owner null, and so the result is null.
        ServerPlayer owner = JjcEntityRelations.rootOwner(level, attacker) instanceof ServerPlayer resolvedOwner ? resolvedOwner : null;
        return resolveUntamedOwnedSummonInOwnerChain(level, attacker, owner);
    }

    @Nullable
    public static Entity resolveUntamedOwnedSummonInOwnerChain(
            @Nullable LevelAccessor level,
            @Nullable Entity attacker,
            @Nullable ServerPlayer owner
    ) {
        if (level == null || attacker == null || owner == null) {
            return null;
        }
        // Binds the generic walk to owner-UUID lookups in the given level.
        return resolveUntamedOwnedSummonInOwnerChain(
                attacker,
                owner,
                JjcEntityRelations::ownerUuid,
                ownerUuid -> JjcEntityRelations.resolve(level, ownerUuid),
                MegumiUntamedSummonService::isUntamedOwnedSummonOf
        );
    }

    @Nullable
    static <T> T resolveUntamedOwnedSummonInOwnerChain(
            @Nullable T attacker,
            @Nullable T targetPlayer,
            Function<T, String> ownerUuidGetter,
            Function<String, T> ownerResolver,
            BiPredicate<T, T> untamedOwnedSummonPredicate
    ) {
        if (attacker == null || targetPlayer == null) {
            return null;
        }

        // Each step tests the current entity, then follows its stored owner UUID. For arrow, then
        // untamed summon, then player: depth 0 tests the arrow and fails, its owner resolves to
        // the summon, and depth 1 returns the summon.
        T current = attacker;
        for (int depth = 0; current != null && depth < MAX_OWNER_DEPTH; depth++) {
            if (untamedOwnedSummonPredicate.test(current, targetPlayer)) {
                return current;
            }

            // A null or empty owner UUID ends the walk with no match.
            String ownerUuid = normalizeOwnerUuid(ownerUuidGetter.apply(current));
            if (ownerUuid.isEmpty()) {
                return null;
            }

            T next = ownerResolver.apply(ownerUuid);
            // Reaching targetPlayer itself (checked by identity) stops with null; a UUID that
            // resolves to nothing makes current null and ends the loop.
            if (next == targetPlayer) {
                return null;
            }
            current = next;
        }
        // Also reached after five entities were tested without a match.
        return null;
    }

    static <T> boolean hasUntamedOwnedSummonInOwnerChain(
            @Nullable T attacker,
            @Nullable T targetPlayer,
            Function<T, String> ownerUuidGetter,
            Function<String, T> ownerResolver,
            BiPredicate<T, T> untamedOwnedSummonPredicate
    ) {
        return resolveUntamedOwnedSummonInOwnerChain(
                attacker,
                targetPlayer,
                ownerUuidGetter,
                ownerResolver,
                untamedOwnedSummonPredicate
        ) != null;
    }

    private static String normalizeOwnerUuid(@Nullable String ownerUuid) {
        return ownerUuid == null ? "" : ownerUuid;
    }

    @Nullable
    private static Player selectUntamedPlayerTarget(Entity summon) {
        Player selected = null;
        double selectedDistance = Double.MAX_VALUE;
        for (Player candidate : summon.m_9236_().m_6907_()) {
            if (!canUntamedSummonTarget(candidate)) {
                continue;
            }
            double distance = summon.m_20280_(candidate);
            if (selected == null || distance < selectedDistance) {
                selected = candidate;
                selectedDistance = distance;
            }
        }
        return selected;
    }

    private static boolean canUntamedSummonTarget(Player candidate) {
        return candidate != null
                && candidate.m_6084_()
                && !candidate.m_7500_()
                && !candidate.m_5833_();
    }

    static boolean isUntamedSummonState(
            int tenShadowsIndex,
            boolean ambush,
            double ownerFriendNumber,
            double summonFriendNumber,
            double worker,
            double friendNum2
    ) {
        // All four must hold. With owner friend number 7, a summon with index 2, no ambush, friend
        // number 3 and worker 7 is untamed; the same summon with friend number 7 is not.
        return tenShadowsIndex > 0
                && !ambush
                && summonFriendNumber != ownerFriendNumber
                && (worker == ownerFriendNumber || friendNum2 == ownerFriendNumber);
    }
}
