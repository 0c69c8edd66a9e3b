package com.miravio.jja.combat.targeting;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Who may be chosen as a target. Players keep a list of registered attack targets; summons owned
 * by a player, and the player's area techniques while a technique target selection is active,
 * reach other players (and their summons) only through that list. A summon never turns on its
 * owner, the player it protects, or summons protecting the same player. Untamed summons are the
 * exception: they may attack the player who called them.
 */
final class AttackTargetSelectionRestrictionService {
    private AttackTargetSelectionRestrictionService() {
    }

    /**
     * The original decision on the mob's current target stands unless this service restricts
     * that target; the untamed allowance can turn it back on.
     */
    public static boolean allowCurrentTarget(LevelAccessor world, Entity entity, boolean original) {
        if (world == null || !(entity instanceof Mob mob)) {
            return original;
        }
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            return original;
        }
        if (shouldAllowUntamedMegumiSummonPlayerTarget(world, entity, target)) {
            return true;
        }
        return original && !shouldRestrictCurrentTarget(world, entity, target);
    }

    /**
     * Returns null when the target must not be kept, so the caller treats the mob as having none.
     */
    @Nullable
    public static LivingEntity resolveCurrentTargetForValidation(LevelAccessor world, Mob mob, LivingEntity target) {
        if (world == null || mob == null || target == null) {
            return target;
        }
        if (shouldAllowUntamedMegumiSummonPlayerTarget(world, mob, target)) {
            return target;
        }
        return shouldRestrictCurrentTarget(world, mob, target) ? null : target;
    }

    public static boolean shouldRestrictCurrentTarget(LevelAccessor world, Entity attacker, Entity target) {
        return AttackAutoTargetSelectionContextService.shouldRejectCandidate(target)
                || shouldBlockSummonAllyDamage(world, attacker, target)
                || CombatTargetingRelations.shouldBlockDisguisedNaturalTarget(world, attacker, target)
                || shouldRejectPlayerOwnedSummonAttack(world, attacker, target);
    }

    public static boolean shouldAllowUntamedMegumiSummonPlayerTarget(LevelAccessor world, Entity attacker, Entity target) {
        return world != null
                && attacker != null
                && target instanceof Player
                && AttackTargetFeatureRelations.isUntamedAttackAgainstPlayer(world, attacker, target);
    }

    /**
     * A summon of a player may attack another player only with PvP on, when the target is
     * registered by its owner or the player it protects, and when the target is neither of those
     * two.
     */
    public static boolean shouldRejectPlayerOwnedSummonAttack(LevelAccessor world, Entity attacker, Entity target) {
        if (world == null || attacker == null || !(target instanceof Player)) {
            return false;
        }
        Player owner = resolvePlayerOwnedSummonOwner(world, attacker);
        if (owner == null || shouldAllowUntamedMegumiSummonPlayerTarget(world, attacker, target)) {
            return false;
        }
        Player protectedPlayer = AttackTargetFeatureRelations.resolveProtectedPlayer(attacker, owner);
        UUID targetId = target.m_20148_();
        boolean registered = hasRegisteredAttackTarget(owner, targetId)
                || hasRegisteredAttackTarget(protectedPlayer, targetId);
        boolean protectedPrincipal = SummonTargetingPolicy.sharesProtectionPrincipal(
                owner.m_20149_(), protectedPlayer.m_20149_(), target.m_20149_(), target.m_20149_());
        return SummonTargetingPolicy.shouldRejectPlayerTarget(
                CombatTargetingRelations.isPvpEnabled(world), registered, protectedPrincipal);
    }

    /**
     * A player's summon spares its owner, its assigned ally, the player it protects and other
     * player-owned summons that protect the same player.
     */
    public static boolean shouldBlockSummonAllyDamage(LevelAccessor world, Entity attacker, Entity target) {
        if (world == null || attacker == null || target == null || attacker == target) {
            return false;
        }
        Player owner = resolvePlayerOwnedSummonOwner(world, attacker);
        if (owner == null || shouldAllowUntamedMegumiSummonPlayerTarget(world, attacker, target)) {
            return false;
        }
        if (target == owner || AttackTargetFeatureRelations.isAssignedAlly(attacker, target)) {
            return true;
        }
        Player protectedPlayer = AttackTargetFeatureRelations.resolveProtectedPlayer(attacker, owner);
        if (target == protectedPlayer) {
            return true;
        }
        Player targetOwner = resolvePlayerOwnedSummonOwner(world, target);
        if (targetOwner == null) {
            return false;
        }
        Player targetProtectedPlayer = AttackTargetFeatureRelations.resolveProtectedPlayer(target, targetOwner);
        return SummonTargetingPolicy.sharesProtectionPrincipal(
                owner.m_20149_(), protectedPlayer.m_20149_(),
                targetOwner.m_20149_(), targetProtectedPlayer.m_20149_());
    }

    /**
     * Whether the reverse cursed output of a player's recovery summon goes to this target: it
     * heals friends and hurts cursed spirits, so a registered player is not healed and a cursed
     * spirit is hurt only when it is an enemy.
     */
    public static boolean shouldTargetOwnedSummonRctOutput(LevelAccessor world, Entity source, LivingEntity actualTarget) {
        if (world == null || source == null || actualTarget == null || actualTarget == source) {
            return false;
        }
        Player owner = resolvePlayerOwnedSummonOwner(world, source);
        if (actualTarget == owner) {
            return true;
        }
        boolean workerSummon = owner != null && CombatTargetingRelations.supportsOwnedSummonRecovery(source);
        boolean cursedSpirit = AttackTargetFeatureRelations.isCursedSpirit(actualTarget);
        if (actualTarget instanceof Player) {
            boolean registered = hasRegisteredAttackTarget(owner, actualTarget.m_20148_());
            return !AttackTargetSelectionRestrictionRules.shouldRestrictRoundDeerRecoveryTarget(
                    workerSummon, true, registered, cursedSpirit);
        }
        boolean hostileToOwner = owner != null && NonHostileAttackPolicy.canAttackByAffinity(world, actualTarget, owner);
        return !AttackTargetSelectionRestrictionRules.shouldRestrictOwnedSummonRecoveryEntityTarget(
                workerSummon, false, hostileToOwner, cursedSpirit);
    }

    /**
     * Applies only inside a technique target selection, to techniques of a player (or of what a
     * player owns) aimed at players or player-owned entities: those need to be registered.
     */
    public static boolean shouldRestrictTechniqueTarget(LevelAccessor world, Entity agent, Entity target) {
        if (!TechniqueTargetSelectionScope.isActive() || world == null || agent == null || target == null) {
            return false;
        }
        Player listOwner = resolveListOwner(world, agent);
        if (listOwner == null || target == listOwner || !isPlayerOrPlayerOwnedEntity(world, target)) {
            return false;
        }
        return !isRegisteredPlayerOrOwnedTarget(world, listOwner, target);
    }

    public static boolean shouldAllowPrayerSongWeakness(LevelAccessor world, Entity source, Entity target) {
        if (world == null || source == null || target == null) {
            return false;
        }
        Player listOwner = resolveListOwner(world, source);
        boolean registered = listOwner != null && isRegisteredPlayerOrOwnedTarget(world, listOwner, target);
        return AttackTargetActionRules.shouldAllowPrayerSongWeakness(isPlayerOrPlayerOwnedEntity(world, target), registered);
    }

    /**
     * True when the player behind source (itself, its root owner, or the owner of its summon) has
     * registered the target.
     */
    public static boolean hasRegisteredAttackTarget(LevelAccessor world, Entity source, Entity target) {
        if (world == null || source == null || target == null) {
            return false;
        }
        Player listOwner = resolveListOwner(world, source);
        return listOwner != null && hasRegisteredAttackTarget(listOwner, target.m_20148_());
    }

    public static boolean hasRegisteredAttackTarget(@Nullable Player owner, @Nullable UUID targetId) {
        return AttackTargetFeatureRelations.isRegisteredRecoveryTarget(owner, targetId);
    }

    /**
     * The player at the root of an owned entity's owner chain; null for players themselves, for
     * unowned entities and for untamed summons, which do not serve their caller.
     */
    @Nullable
    public static Player resolvePlayerOwnedSummonOwner(LevelAccessor world, Entity entity) {
        if (world == null || entity == null || entity instanceof Player) {
            return null;
        }
        String ownerUuid = CombatTargetingRelations.ownerUuid(entity);
        if (ownerUuid == null || ownerUuid.isBlank() || AttackTargetFeatureRelations.isUntamedOwnedSummon(entity)) {
            return null;
        }
        Entity root = CombatTargetingRelations.rootOwner(world, entity);
        return root instanceof Player player && root != entity ? player : null;
    }

    public static boolean isPlayerOrPlayerOwnedEntity(LevelAccessor world, Entity target) {
        return target instanceof Player || resolvePlayerOwnedSummonOwner(world, target) != null;
    }

    @Nullable
    private static Player resolveListOwner(LevelAccessor world, Entity source) {
        if (source instanceof Player player) {
            return player;
        }
        if (CombatTargetingRelations.rootOwner(world, source) instanceof Player rootPlayer) {
            return rootPlayer;
        }
        return resolvePlayerOwnedSummonOwner(world, source);
    }

    private static boolean isRegisteredPlayerOrOwnedTarget(LevelAccessor world, Player listOwner, Entity target) {
        if (hasRegisteredAttackTarget(listOwner, target.m_20148_())) {
            return true;
        }
        Player targetOwner = resolvePlayerOwnedSummonOwner(world, target);
        return targetOwner != null && hasRegisteredAttackTarget(listOwner, targetOwner.m_20148_());
    }
}
