/*
 * Forwards target relation queries to one static Relations implementation, which must be set
 * through install before a query reaches it; otherwise the query throws IllegalStateException.
 * Some wrappers add guards. The recovery-target, cursed-spirit and exclusion checks return false
 * for null arguments without consulting the implementation. resolveProtectedPlayer replaces a null
 * answer with the given owner. The other queries pass their arguments straight through.
 */
package com.miravio.jja.combat.targeting;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Delegates feature-specific target relation queries to an installed implementation.
 */
public final class AttackTargetFeatureRelations {
    /**
     * Shared by every caller, and a later install replaces the earlier implementation.
     */
    private static Relations relations;

    private AttackTargetFeatureRelations() {
    }

    public static void install(Relations value) {
        // A null implementation is rejected with NullPointerException, so the field keeps its
        // previous value.
        relations = Objects.requireNonNull(value, "relations");
    }

    public static boolean isUntamedAttackAgainstPlayer(LevelAccessor world, Entity attacker, Entity target) {
        return relations().isUntamedAttackAgainstPlayer(world, attacker, target);
    }

    public static boolean isUntamedOwnedSummon(Entity summon) {
        return relations().isUntamedOwnedSummon(summon);
    }

    @Nullable
    public static Entity resolveUntamedCreditSource(LevelAccessor world, Entity source) {
        return relations().resolveUntamedCreditSource(world, source);
    }

    public static boolean isAssignedAlly(Entity summon, Entity target) {
        return relations().isAssignedAlly(summon, target);
    }

    /**
     * Returns the player a protection relation resolves to, or {@code owner} when it resolves none.
     */
    public static Player resolveProtectedPlayer(Entity summon, Player owner) {
        Player resolved = relations().resolveProtectedPlayer(summon, owner);
        return resolved == null ? owner : resolved;
    }

    public static boolean isRegisteredRecoveryTarget(Player owner, UUID targetId) {
        // A null owner or target id short-circuits to false before relations() is reached, so
        // these inputs return false even when nothing is installed.
        return owner != null
                && targetId != null
                && relations().isRegisteredRecoveryTarget(owner, targetId);
    }

    public static boolean isCursedSpirit(Entity target) {
        // A null target returns false before the installed implementation is looked up.
        return target != null && relations().isCursedSpirit(target);
    }

    public static boolean shouldExcludeCombatTarget(Entity target) {
        return target != null && relations().shouldExcludeCombatTarget(target);
    }

    /**
     * Every delegating query passes through this check, so a missing install surfaces at the first
     * query that reaches it.
     */
    private static Relations relations() {
        if (relations == null) {
            throw new IllegalStateException("AttackTargetFeatureRelations has not been installed");
        }
        return relations;
    }

    /**
     * Relation queries that must be installed before AttackTarget consults them.
     */
    public interface Relations {
        boolean isUntamedAttackAgainstPlayer(LevelAccessor world, Entity attacker, Entity target);

        boolean isUntamedOwnedSummon(Entity entity);

        @Nullable
        Entity resolveUntamedCreditSource(LevelAccessor world, Entity source);

        boolean isAssignedAlly(Entity summon, Entity entity);

        @Nullable
        Player resolveProtectedPlayer(Entity summon, Player fallback);

        boolean isRegisteredRecoveryTarget(Player owner, UUID targetId);

        boolean isCursedSpirit(Entity entity);

        boolean shouldExcludeCombatTarget(Entity entity);
    }
}
