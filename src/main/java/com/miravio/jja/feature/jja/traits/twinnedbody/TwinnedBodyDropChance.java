/*
 * Rolls a rare drop of the master twinned body item. A roll in [0, SIX_EYES_LOOT_TABLE_CHANCE)
 * counts as a drop, and rollAndSpawn uses that test to spawn the item as an entity at a given
 * position on the server.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelAccessor;

public final class TwinnedBodyDropChance {
	public static final double SIX_EYES_LOOT_TABLE_CHANCE = 0.0037735849056603774D;

	private TwinnedBodyDropChance() {
	}

	/**
	 * Negative rolls never drop, and the upper bound is exclusive, so a roll exactly equal to the
	 * chance fails.
	 */
	public static boolean shouldDrop(double roll) {
		return roll >= 0.0D && roll < SIX_EYES_LOOT_TABLE_CHANCE;
	}

	public static boolean shouldDrop(RandomSource random) {
		// A null source returns false without drawing.
		return random != null && shouldDrop(random.m_188500_());
	}

	public static ItemStack createStack() {
		return new ItemStack((ItemLike) TwinnedBodyItems.ITEM_MASTER_TWINNED_BODY.get());
	}

	public static void rollAndSpawn(LevelAccessor world, double x, double y, double z) {
		// Levels that are not a ServerLevel never spawn anything.
		if (!(world instanceof ServerLevel serverLevel) || !shouldDrop(serverLevel.m_213780_())) {
			return;
		}
		ItemEntity itemEntity = new ItemEntity(serverLevel, x, y, z, createStack());
		itemEntity.m_32060_();
		serverLevel.m_7967_(itemEntity);
	}
}
