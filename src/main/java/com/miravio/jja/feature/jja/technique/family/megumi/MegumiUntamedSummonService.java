/*
 * Recognises Ten Shadows summons in the untamed state, meaning summons whose owner relationship
 * marks them as hostile to the summoning player. It also acts on them. The ownership check
 * resolves the summon's owner UUID to a server player and compares friend numbers through
 * isUntamedSummonState. The target sync points such a summon at the nearest eligible player. The
 * owner-chain walk climbs from an attacker through its owners to find such a summon. The generic
 * walk takes accessor functions, and the entity overloads bind them to JjaJujutsucraftRuntimeApi.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.ReturnTenShadowsNumProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class MegumiUntamedSummonService {
    private static final int MAX_OWNER_DEPTH = 5;
    private static final String KEY_CNT4 = "cnt4";
    private static final String KEY_TARGET_UUID = "TARGET_UUID";
    private static final String KEY_CNT_TARGET = "cnt_target";
    private static final String KEY_AMBUSH = "Ambush";
    private static final String KEY_FRIEND_NUM2 = "friend_num2";
    private static final double PLAYER_TARGET_TICKS = 40.0D;

    private MegumiUntamedSummonService() {}

    public static boolean shouldSkipCapacityAccounting(@Nullable Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }

        // This applies only while the player's current skill is an untamed one. In that case cnt4
        // is reset to 0 as a side effect before returning true, so the call is not a pure query.
        int currentSkillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(player);
        if (!MegumiSummonBranchResolver.isUntamedSkill(player, currentSkillId)) {
            return false;
        }

        player.getPersistentData().m_128347_(KEY_CNT4, 0.0D);
        return true;
    }

    public static boolean isUntamedOwnedSummon(@Nullable Entity summon) {
        if (summon == null) {
            return false;
        }
        // The owner is resolved in the summon's own level from the owner UUID stored on the
        // summon.
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(
                summon.m_9236_(),
                JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(summon)
        );
        return isUntamedOwnedSummonOf(summon, owner);
    }

    public static boolean isUntamedOwnedSummonOf(@Nullable Entity summon, @Nullable Entity owner) {
        if (summon == null || !(owner instanceof ServerPlayer)) {
            return false;
        }
        // The owner's UUID string must match the one recorded on the summon. Because equals is
        // called on the owner's string, a summon with no recorded owner UUID fails this check.
        if (!owner.m_20149_().equals(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(summon))) {
            return false;
        }

        // The Ten Shadows number is rounded to an int, and only values above zero count as a
        // technique.
        int techniqueIndex = (int) Math.round(ReturnTenShadowsNumProcedure.execute(summon));
        double ownerFriendNum = JjaJujutsucraftRuntimeApi.jjaGetFriendNum(owner);
        return isUntamedSummonState(
                techniqueIndex,
                summon.getPersistentData().m_128471_(KEY_AMBUSH),
                ownerFriendNum,
                JjaJujutsucraftRuntimeApi.jjaGetFriendNum(summon),
                JjaJujutsucraftRuntimeApi.jjaGetFriendNumWorker(summon),
                summon.getPersistentData().m_128459_(KEY_FRIEND_NUM2)
        );
    }

    public static boolean syncUntamedPlayerTarget(@Nullable Entity summon) {
        if (!isUntamedOwnedSummon(summon)) {
            return false;
        }

        // If no player in the level passes canUntamedSummonTarget, nothing is written and the
        // result is false.
        Player player = selectUntamedPlayerTarget(summon);
        if (player == null) {
            return false;
        }

        summon.getPersistentData().m_128359_(KEY_TARGET_UUID, player.m_20149_());
        // cnt_target is only ever raised: a stored 60 stays 60, while a stored 10 becomes 40.
        summon.getPersistentData().m_128347_(
                KEY_CNT_TARGET,
                Math.max(summon.getPersistentData().m_128459_(KEY_CNT_TARGET), PLAYER_TARGET_TICKS)
        );
        // The UUID and counter are written for every summon, but only Mob instances also get their
        // target set directly.
        if (summon instanceof Mob mob) {
            mob.m_6710_(player);
        }
        return true;
    }

    public static boolean isUntamedAttackAgainstPlayer(
            @Nullable LevelAccessor world,
            @Nullable Entity attacker,
            @Nullable Entity targetCandidate
    ) {
        // The attack counts only when the target is a Player and the attacker's owner chain
        // contains an untamed summon of the root owner.
        if (world == null || attacker == null || !(targetCandidate instanceof Player)) {
            return false;
        }
        return hasUntamedOwnedSummonInOwnerChain(world, attacker);
    }

    public static boolean hasUntamedOwnedSummonInOwnerChain(@Nullable LevelAccessor world, @Nullable Entity attacker) {
        return resolveUntamedOwnedSummonInOwnerChain(world, attacker) != null;
    }

    public static boolean hasUntamedOwnedSummonInOwnerChain(
            @Nullable LevelAccessor world,
            @Nullable Entity attacker,
            @Nullable ServerPlayer owner
    ) {
        return resolveUntamedOwnedSummonInOwnerChain(world, attacker, owner) != null;
    }

    public static @Nullable Entity resolveUntamedOwnedSummonInOwnerChain(
            @Nullable LevelAccessor world,
            @Nullable Entity attacker
    ) {
        // The chain is searched only when the root owner of the attacker is a server player;
        // otherwise the result is null.
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootOwner(world, attacker);
        return owner instanceof ServerPlayer player
                ? resolveUntamedOwnedSummonInOwnerChain(world, attacker, player)
                : null;
    }

    public static @Nullable Entity resolveUntamedOwnedSummonInOwnerChain(
            @Nullable LevelAccessor world,
            @Nullable Entity attacker,
            @Nullable ServerPlayer owner
    ) {
        if (world == null || attacker == null || owner == null) {
            return null;
        }
        // This binds the generic walk to entity UUID lookup in this world and to
        // isUntamedOwnedSummonOf.
        return resolveUntamedOwnedSummonInOwnerChain(
                attacker,
                owner,
                JjaJujutsucraftRuntimeApi::jjaGetOwnerUuid,
                ownerUuid -> JjaJujutsucraftRuntimeApi.jjaResolveOwnerByUuid(world, ownerUuid),
                MegumiUntamedSummonService::isUntamedOwnedSummonOf
        );
    }

    // Walks up the owner links from the attacker, at most MAX_OWNER_DEPTH steps, stopping at the owner itself.
    @Nullable
    static <T> T resolveUntamedOwnedSummonInOwnerChain(
            @Nullable T attacker,
            @Nullable T owner,
            Function<T, String> ownerUuidGetter,
            Function<String, T> ownerResolver,
            BiPredicate<T, T> untamedOwnedSummonPredicate
    ) {
        if (attacker == null || owner == null) {
            return null;
        }

        T current = attacker;
        // The attacker is tested at depth 0, so with MAX_OWNER_DEPTH 5 the attacker plus up to
        // four resolved owners are tested. The loop also ends when the resolver returns null.
        for (int depth = 0; current != null && depth < MAX_OWNER_DEPTH; depth++) {
            if (untamedOwnedSummonPredicate.test(current, owner)) {
                return current;
            }
            String ownerUuid = normalizeOwnerUuid(ownerUuidGetter.apply(current));
            // A missing owner UUID (null is normalised to empty) ends the walk with no match.
            if (ownerUuid.isEmpty()) {
                return null;
            }
            current = ownerResolver.apply(ownerUuid);
            // Reaching the root owner stops the walk without testing the owner as a summon. The
            // check compares references, so the resolver must return the same instance that was
            // passed in.
            if (current == owner) {
                break;
            }
        }

        return null;
    }

    static <T> boolean hasUntamedOwnedSummonInOwnerChain(
            @Nullable T attacker,
            @Nullable T owner,
            Function<T, String> ownerUuidGetter,
            Function<String, T> ownerResolver,
            BiPredicate<T, T> untamedOwnedSummonPredicate
    ) {
        return resolveUntamedOwnedSummonInOwnerChain(
                attacker,
                owner,
                ownerUuidGetter,
                ownerResolver,
                untamedOwnedSummonPredicate
        ) != null;
    }

    private static String normalizeOwnerUuid(@Nullable String ownerUuid) {
        return ownerUuid == null ? "" : ownerUuid;
    }

    private static @Nullable Player selectUntamedPlayerTarget(Entity summon) {
        Player selected = null;
        // This is a nearest-player search by the summon's distance to each player. Ties keep the
        // player seen first.
        double selectedDistance = Double.MAX_VALUE;

        for (Player player : summon.m_9236_().m_6907_()) {
            if (!canUntamedSummonTarget(player)) {
                continue;
            }

            double distance = summon.m_20280_(player);
            if (selected == null || distance < selectedDistance) {
                selected = player;
                selectedDistance = distance;
            }
        }

        return selected;
    }

    /**
     * Null players are skipped, and all three state checks on the player must pass before it can
     * be targeted.
     */
    private static boolean canUntamedSummonTarget(Player player) {
        return player != null
                && player.m_6084_()
                && !player.m_7500_()
                && !player.m_5833_();
    }

    static boolean isUntamedSummonState(
            int techniqueIndex,
            boolean ambush,
            double ownerFriendNum,
            double summonFriendNum,
            double summonFriendNumWorker,
            double summonFriendNum2
    ) {
        // A summon is untamed when it has a technique index, is not an ambush summon, and its own
        // friend number differs from the owner's while its worker or friend_num2 number equals it.
        // For example, with owner 7, summon 3 and worker 7 this is true, but a summon friend
        // number of 7 makes it false.
        return techniqueIndex > 0
                && !ambush
                && summonFriendNum != ownerFriendNum
                && (summonFriendNumWorker == ownerFriendNum
                || summonFriendNum2 == ownerFriendNum);
    }
}
