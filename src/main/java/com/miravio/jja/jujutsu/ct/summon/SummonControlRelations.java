/*
 * Resolves which player a controlled summon serves, and turns the summon's stored control mode and
 * ally UUID into adjusted behavior values: the protected player, the follow-teleport command,
 * follow coordinates, the despawn decision and the attack roll. The ally UUID and the mode are
 * both read from the summon's persistent data. The ally lookup clears a stored UUID that names the
 * owner or one of the owner's registered combat targets. Most hooks take an original value and
 * return it unchanged when no live ally applies, so callers can pass their default straight
 * through.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.combat.targeting.RegisteredCombatTargets;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SummonControlRelations {

    private SummonControlRelations() {
    }

    public static Optional<Player> resolveAssignedAllyPlayer(Entity summon) {
        // The owner is found through RegisteredCombatTargets; a null summon passes a null owner,
        // and the two-argument form then returns empty.
        Player owner = summon == null ? null : RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon);
        return resolveAssignedAllyPlayer(summon, owner);
    }

    public static Player resolveProtectedPlayer(@Nullable Entity summon, @Nullable Player trueOwner) {
        // A null owner gives null. Otherwise the assigned ally is returned only while alive, and
        // in every other case the owner is returned.
        if (trueOwner == null) {
            return null;
        }
        Optional<Player> assignedAlly = resolveAssignedAllyPlayer(summon, trueOwner);
        return assignedAlly.filter(LivingEntity::m_6084_).orElse(trueOwner);
    }

    /**
     * Empty unless the summon is on a server level and has a parseable ally UUID. An ally equal to
     * the owner, or listed as one of the owner's combat targets, is cleared from the summon's
     * data, so this lookup can write. An ally who is not on the server's player list gives empty
     * without being cleared.
     */
    public static Optional<Player> resolveAssignedAllyPlayer(@Nullable Entity summon, @Nullable Player trueOwner) {
        if (summon == null || !(summon.m_9236_() instanceof ServerLevel serverLevel)) {
            return Optional.empty();
        }
        UUID allyUuid = parseUuid(EntityPersistentData.get(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID));
        if (allyUuid == null || serverLevel.m_7654_() == null) {
            return Optional.empty();
        }
        if (trueOwner != null && allyUuid.equals(trueOwner.m_20148_())) {
            EntityPersistentData.clear(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
            return Optional.empty();
        }
        if (trueOwner != null && RegisteredCombatTargets.contains(trueOwner, allyUuid)) {
            EntityPersistentData.clear(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID);
            return Optional.empty();
        }
        return Optional.ofNullable(serverLevel.m_7654_().m_6846_().m_11259_(allyUuid));
    }

    public static boolean isAssignedAlly(Entity summon, Entity candidate) {
        if (summon == null || candidate == null) {
            return false;
        }
        // No stored or parseable UUID gives false; otherwise the ally UUID is compared with the
        // candidate's UUID.
        UUID allyUuid = parseUuid(EntityPersistentData.get(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID));
        return allyUuid != null && allyUuid.equals(candidate.m_20148_());
    }

    public static boolean isAssignedToOtherPlayer(Entity owner, Entity summon) {
        if (owner == null || summon == null) {
            return false;
        }
        // True only when a parseable ally UUID is stored and it differs from the owner's UUID;
        // with no ally set, the result is false.
        UUID allyUuid = parseUuid(EntityPersistentData.get(summon, SummonEntityData.CONTROL_ALLY_PLAYER_UUID));
        return allyUuid != null && !allyUuid.equals(owner.m_20148_());
    }

    public static boolean shouldPreventIdleDespawn(boolean original, @Nullable Entity entity) {
        // Only a true original in FOLLOW mode can change. It becomes false while the resolved
        // owner exists and is alive; every other case returns the original.
        if (!original || entity == null || readMode(entity) != SummonControlMode.FOLLOW) {
            return original;
        }
        Player owner = RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(entity.m_9236_(), entity);
        return owner != null && owner.m_6084_() ? false : original;
    }

    public static String remapFollowTeleportInstruction(@Nullable Entity summon, @Nullable String command) {
        if (summon == null || command == null) {
            return command;
        }
        // The command is rewritten only when a live assigned ally exists. The new command spreads
        // the summon around the ally's X and Z with spread distance 4, maximum range 8 and teams
        // not respected.
        Optional<Player> assignedAlly = resolveAssignedFollowTarget(summon);
        if (assignedAlly.isEmpty()) {
            return command;
        }
        Player followTarget = assignedAlly.get();
        return "spreadplayers " + followTarget.m_20185_() + " " + followTarget.m_20189_() + " 4 8 false @s";
    }

    /**
     * Replaces the original X only when coordinateOwner is the summon's owner and the assigned
     * ally is alive; the Y and Z variants below use the same check.
     */
    public static double resolveAssignedFollowTargetX(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
        return resolveAssignedFollowTargetForOwnerCoordinate(summon, coordinateOwner)
                .map(Entity::m_20185_)
                .orElse(original);
    }

    public static double resolveAssignedFollowTargetY(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
        return resolveAssignedFollowTargetForOwnerCoordinate(summon, coordinateOwner)
                .map(Entity::m_20186_)
                .orElse(original);
    }

    public static double resolveAssignedFollowTargetZ(@Nullable Entity summon, @Nullable Entity coordinateOwner, double original) {
        return resolveAssignedFollowTargetForOwnerCoordinate(summon, coordinateOwner)
                .map(Entity::m_20189_)
                .orElse(original);
    }

    public static boolean shouldUseRangedOnlyFollowAttacks(@Nullable Entity summon) {
        return summon != null
                && readMode(summon) == SummonControlMode.FOLLOW
                && RegisteredCombatTargets.resolvePlayerOwnedSummonOwner(summon.m_9236_(), summon) != null;
    }

    public static int remapFollowAttackRoll(@Nullable Entity summon, int originalRoll) {
        // Rolls of 3 or below, and all rolls outside FOLLOW mode or without a resolved owner, pass
        // through unchanged.
        if (!shouldUseRangedOnlyFollowAttacks(summon) || originalRoll <= 3) {
            return originalRoll;
        }
        // Higher rolls wrap into 1 to 3: 4 gives 1, 5 gives 2, 6 gives 3 and 7 gives 1.
        return 1 + Math.floorMod(originalRoll - 1, 3);
    }

    private static Optional<Player> resolveAssignedFollowTargetForOwnerCoordinate(@Nullable Entity summon, @Nullable Entity coordinateOwner) {
        if (summon == null || coordinateOwner == null) {
            return Optional.empty();
        }
        // Compares the summon's owner UUID string with coordinateOwner's; an empty owner UUID
        // gives empty.
        String ownerUuid = JjcEntityRelations.ownerUuid(summon);
        if (ownerUuid.isEmpty() || !ownerUuid.equals(coordinateOwner.m_20149_())) {
            return Optional.empty();
        }
        // A coordinateOwner that is not a player passes null as owner, so the clearing checks for
        // owner and combat targets are skipped.
        Optional<Player> assignedAlly = resolveAssignedAllyPlayer(summon, coordinateOwner instanceof Player player ? player : null);
        return assignedAlly.filter(LivingEntity::m_6084_);
    }

    private static Optional<Player> resolveAssignedFollowTarget(Entity summon) {
        // The owner here comes from JjcEntityRelations.directOwner rather than
        // RegisteredCombatTargets, and only an owner that is a Player turns on the clearing
        // checks.
        Optional<Player> assignedAlly = resolveAssignedAllyPlayer(summon, JjcEntityRelations.directOwner(summon.m_9236_(), summon) instanceof Player player ? player : null);
        return assignedAlly.filter(LivingEntity::m_6084_);
    }

    /**
     * A null summon reads as DEFAULT, and an unknown stored id also becomes DEFAULT through
     * fromId.
     */
    static SummonControlMode readMode(@Nullable Entity summon) {
        return summon == null
                ? SummonControlMode.DEFAULT
                : SummonControlMode.fromId(EntityPersistentData.get(summon, SummonEntityData.CONTROL_MODE).intValue());
    }

    /**
     * Null, empty or malformed text gives null instead of throwing, so every caller treats it as
     * no ally.
     */
    private static @Nullable UUID parseUuid(String rawUuid) {
        if (rawUuid == null || rawUuid.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(rawUuid);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
