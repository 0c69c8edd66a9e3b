/*
 * Public entry points for technique target restriction and the prayer-song weakness check, each
 * forwarding its arguments unchanged to AttackTargetSelectionRestrictionService.
 */
package com.miravio.jja.combat.targeting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** 技术目标判定的对外入口，委托给 AttackTargetSelectionRestrictionService。 */
public final class TechniqueTargetingPolicy
{
	private TechniqueTargetingPolicy()
	{
	}

	public static boolean shouldRestrictTarget(LevelAccessor world, Entity agent, Entity target)
	{
		return AttackTargetSelectionRestrictionService.shouldRestrictTechniqueTarget(world, agent, target);
	}

	public static boolean shouldAllowPrayerSongWeakness(LevelAccessor world, Entity source, Entity target)
	{
		return AttackTargetSelectionRestrictionService.shouldAllowPrayerSongWeakness(world, source, target);
	}
}
