/*
 * Forwards registered-target and player-ownership queries unchanged to
 * AttackTargetSelectionRestrictionService, giving other code a public entry point for them.
 */
package com.miravio.jja.combat.targeting;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/** 登记攻击目标相关查询的对外入口，全部委托给 AttackTargetSelectionRestrictionService。 */
public final class RegisteredCombatTargets
{
	private RegisteredCombatTargets()
	{
	}

	public static boolean contains(LevelAccessor world, Entity source, Entity target)
	{
		return AttackTargetSelectionRestrictionService.hasRegisteredAttackTarget(world, source, target);
	}

	public static boolean contains(@Nullable Player owner, @Nullable UUID targetId)
	{
		return AttackTargetSelectionRestrictionService.hasRegisteredAttackTarget(owner, targetId);
	}

	public static @Nullable Player resolvePlayerOwnedSummonOwner(LevelAccessor world, Entity entity)
	{
		return AttackTargetSelectionRestrictionService.resolvePlayerOwnedSummonOwner(world, entity);
	}

	public static boolean isPlayerOrPlayerOwnedEntity(LevelAccessor world, Entity target)
	{
		return AttackTargetSelectionRestrictionService.isPlayerOrPlayerOwnedEntity(world, target);
	}
}
