/*
 * Lets hooks on profession-marker and entity-type tag checks report false for a combat target
 * while non-hostile attack is enabled, and canAttackByAffinity runs JjcTargeting.canAttack with
 * that override switched off. The switch is a per-thread depth counter: withAffinityQuery raises
 * it around the call and shouldIgnoreAffinity reads it, so marker or tag lookups made on the same
 * thread during canAttack see their original values. Package-private overloads take plain booleans
 * and strings instead of entities.
 */
package com.miravio.jja.combat.targeting;

import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

/**
 * 开启非敌对攻击时，对战斗目标忽略职业标记与 forge 分组 entity-type tag 的匹配结果；
 * 处于亲和查询期间则不忽略，让原有判定照常求值。
 */
public final class NonHostileAttackPolicy
{
	/**
	 * Only these three keys are overridden; any other key passes its original value through.
	 */
	private static final Set<String> PROFESSION_MARKER_KEYS = Set.of(
		"JujutsuSorcerer",
		"CursedSpirit",
		"CurseUser");
	/**
	 * Starts at 0 on every thread; above 0 means a canAttackByAffinity call is running on this
	 * thread.
	 */
	private static final ThreadLocal<Integer> AFFINITY_QUERY_DEPTH = ThreadLocal.withInitial(() -> 0);

	private NonHostileAttackPolicy()
	{
	}

	/** 在亲和查询作用域内调用 JjcTargeting.canAttack；任一参数为 null 时返回 false。 */
	public static boolean canAttackByAffinity(LevelAccessor world, Entity attacker, Entity target)
	{
		if (world == null || attacker == null || target == null)
		{
			return false;
		}

		return withAffinityQuery(() -> JjcTargeting.canAttack(world, attacker, target));
	}

	public static boolean resolveProfessionMarkerValue(boolean original, String markerKey, Entity target)
	{
		// Forces false only when the target qualifies and the key is in PROFESSION_MARKER_KEYS; in
		// every other case the caller's value is returned.
		if (!shouldIgnoreAffinity(target) || !PROFESSION_MARKER_KEYS.contains(markerKey))
		{
			return original;
		}

		return false;
	}

	public static boolean resolveEntityTypeTagMatch(boolean original, TagKey<EntityType<?>> tag, Entity target)
	{
		if (!shouldIgnoreAffinity(target) || !isFriendlyGroupTag(tag))
		{
			return original;
		}

		return false;
	}

	/**
	 * Same rule as the tag overload, with ignoreAffinity passed in instead of computed from an
	 * entity.
	 */
	static boolean resolveEntityTypeTagMatch(boolean original, String namespace, String path, boolean ignoreAffinity)
	{
		if (!ignoreAffinity || !isFriendlyGroupTag(namespace, path))
		{
			return original;
		}

		return false;
	}

	/** 当前线程是否处于亲和查询中。 */
	public static boolean isAffinityQueryActive()
	{
		return AFFINITY_QUERY_DEPTH.get() > 0;
	}

	private static boolean shouldIgnoreAffinity(Entity target)
	{
		// An active affinity query, the setting being off, a null target or a non-combat target
		// each leaves results untouched.
		return !isAffinityQueryActive()
			&& CombatTargetingSettings.attackNonHostileEnabled()
			&& target != null
			&& isCombatTarget(target instanceof LivingEntity, target.m_213877_(), target.m_20147_(), (target instanceof Mob mob) && mob.m_21525_(), target.getPersistentData().m_128471_("domain_entity"));
	}

	/** 只有存活、未移除、非无敌、非无 AI 的 Mob 且不是领域实体的生物才算战斗目标。 */
	static boolean isCombatTarget(boolean livingTarget, boolean removed, boolean invulnerable, boolean noAi, boolean domainEntity)
	{
		return livingTarget && !removed && !invulnerable && !noAi && !domainEntity;
	}

	private static boolean isFriendlyGroupTag(TagKey<EntityType<?>> tag)
	{
		if (tag == null)
		{
			return false;
		}

		ResourceLocation location = tag.f_203868_();

		// Tags from any other registry never match, even with a forge group path.
		return Registries.f_256939_.equals(tag.f_203867_())
			&& isFriendlyGroupTag(location.m_135827_(), location.m_135815_());
	}

	/** 按命名空间与路径识别 forge 的五个分组 tag。 */
	private static boolean isFriendlyGroupTag(String namespace, String path)
	{
		return "forge".equals(namespace) && (
			"group_1".equals(path)
				|| "group_2".equals(path)
				|| "group_3".equals(path)
				|| "group_4".equals(path)
				|| "group_5".equals(path));
	}

	/** 按线程记录嵌套深度，允许递归进入；深度归零时清除 ThreadLocal。 */
	private static boolean withAffinityQuery(BooleanSupplier action)
	{
		// The decrement sits in finally, so the depth drops back even if action throws; nesting
		// goes 0, 1, 2 and back, and at 0 the entry is removed, which get then recreates as 0
		// through withInitial.
		AFFINITY_QUERY_DEPTH.set(AFFINITY_QUERY_DEPTH.get() + 1);

		try
		{
			return action.getAsBoolean();
		}
		finally
		{
			int nextDepth = AFFINITY_QUERY_DEPTH.get() - 1;

			if (nextDepth == 0)
			{
				AFFINITY_QUERY_DEPTH.remove();
			}
			else
			{
				AFFINITY_QUERY_DEPTH.set(nextDepth);
			}
		}
	}
}
