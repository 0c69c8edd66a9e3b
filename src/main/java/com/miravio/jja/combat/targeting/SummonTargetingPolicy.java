/*
 * Public facade over AttackTargetSelectionRestrictionService for summon targeting, ally-damage and
 * output decisions, plus two package-private helpers that work only on the strings and booleans
 * passed in. sharesProtectionPrincipal compares owner and assigned-player ids, and
 * shouldRejectPlayerTarget combines three precomputed flags; neither holds state.
 */
package com.miravio.jja.combat.targeting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

/** 召唤物目标判定的对外入口，委托给 AttackTargetSelectionRestrictionService。 */
public final class SummonTargetingPolicy
{
	private SummonTargetingPolicy()
	{
	}

	public static boolean allowUntamedPlayerTarget(LevelAccessor world, Entity attacker, Entity target)
	{
		return AttackTargetSelectionRestrictionService.shouldAllowUntamedMegumiSummonPlayerTarget(world, attacker, target);
	}

	public static boolean allowCurrentTarget(LevelAccessor world, Entity mob, boolean original)
	{
		return AttackTargetSelectionRestrictionService.allowCurrentTarget(world, mob, original);
	}

	public static LivingEntity resolveCurrentTargetForValidation(LevelAccessor world, Mob mob, LivingEntity target)
	{
		return AttackTargetSelectionRestrictionService.resolveCurrentTargetForValidation(world, mob, target);
	}

	public static boolean shouldRejectAttack(LevelAccessor world, Entity attacker, Entity target)
	{
		return AttackTargetSelectionRestrictionService.shouldRejectPlayerOwnedSummonAttack(world, attacker, target);
	}

	public static boolean shouldBlockAllyDamage(LevelAccessor world, Entity attacker, Entity target)
	{
		return AttackTargetSelectionRestrictionService.shouldBlockSummonAllyDamage(world, attacker, target);
	}

	public static boolean shouldTargetRctOutput(LevelAccessor world, Entity source, LivingEntity actualTarget)
	{
		return AttackTargetSelectionRestrictionService.shouldTargetOwnedSummonRctOutput(world, source, actualTarget);
	}

	static boolean sharesProtectionPrincipal(
		String firstOwnerUuid,
		String firstAssignedPlayer,
		String secondOwnerUuid,
		String secondAssignedPlayer)
	{
		// True when any of the four owner/assigned pairings match; e.g. a first assigned player
		// "a" and a second owner "a" share a principal even if the owner ids differ.
		return matches(firstOwnerUuid, secondOwnerUuid)
			|| matches(firstOwnerUuid, secondAssignedPlayer)
			|| matches(firstAssignedPlayer, secondOwnerUuid)
			|| matches(firstAssignedPlayer, secondAssignedPlayer);
	}

	/** JJC 不允许攻击、目标属于同一受保护主体、或未由受保护玩家登记时，拒绝以玩家为目标。 */
	static boolean shouldRejectPlayerTarget(boolean jjcAllowed, boolean registeredByProtectedPlayer, boolean protectedPrincipal)
	{
		// A player target is allowed only when JJC allows it, it is outside the shared protected
		// principal, and it was registered by a protected player; failing any one rejects.
		return !jjcAllowed || protectedPrincipal || !registeredByProtectedPlayer;
	}

	private static boolean matches(String first, String second)
	{
		// Null or empty strings never match, so two unset fields are not treated as the same
		// principal.
		return first != null && !first.isEmpty() && second != null && !second.isEmpty() && first.equals(second);
	}
}
