/*
 * Handles use of the domain-expansion mastery item. Each use awards the first advancement the
 * player lacks in a fixed order, and the config chooses between the plain order and the
 * domain-progression order. handle returns false for a null entity or stack or for any other item.
 * For this item it applies a cooldown and a click sound and returns true, using up one item only
 * when the use is confirmed.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.config.JjaCommonConfig;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;
import com.miravio.jja.util.JjaCommandHelper;
import com.miravio.jja.util.JjaItemUseHelper;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class DomainMasteryItemHandler {
	public static final ResourceLocation MASTERY_DOMAIN_EXPANSION_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft",
			"mastery_domain_expansion");
	public static final ResourceLocation MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft",
			"mastery_open_barrier_type_domain");
	public static final ResourceLocation ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft",
			"anti_open_barrier_type_domain");

	/**
	 * Order used when domain progression is off: three awards.
	 */
	private static final List<ResourceLocation> ITEM_AWARD_ORDER = List.of(
			MASTERY_DOMAIN_EXPANSION_ID, ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID, MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID);

	/**
	 * Domain progression inserts its sure-hit and selective steps after domain expansion mastery.
	 */
	private static final List<ResourceLocation> DOMAIN_PROGRESSION_ITEM_AWARD_ORDER = List.of(
			MASTERY_DOMAIN_EXPANSION_ID, DomainExpansionProgression.SUREHIT_SUREKILL_DOMAIN_ID,
			DomainExpansionProgression.SELECTIVE_SUREHIT_ID, ANTI_OPEN_BARRIER_TYPE_DOMAIN_ID,
			MASTERY_OPEN_BARRIER_TYPE_DOMAIN_ID);

	private DomainMasteryItemHandler() {
	}

	public static boolean handle(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemStack) {
		if (entity == null || itemStack == null
				|| itemStack.m_41720_() != JujutsucraftModItems.ITEM_MASTER_DOMAIN_EXPANSION.get()) {
			return false;
		}

		// This is true only when a missing advancement was just awarded; confirmConsumableUse
		// makes the final decision on using up the item.
		boolean shouldConsume = awardNext(entity);
		boolean consume = JjaItemUseHelper.confirmConsumableUse(world, entity, shouldConsume);
		// The cooldown of 5 applies whether or not the item is used up.
		JjaItemUseHelper.applyCooldown(entity, itemStack, 5);
		JjaCommandHelper.executeAsEntity(entity, "playsound ui.button.click master @s");
		if (consume) {
			itemStack.m_41774_(1);
		} else {
			JjaItemUseHelper.displayDontUse(entity);
		}
		return true;
	}

	private static boolean awardNext(Entity entity) {
		if (entity instanceof ServerPlayer serverPlayer) {
			// Only the first missing advancement is tried per use. With the plain order, a player
			// who already has domain expansion mastery gets the anti open barrier one next.
			for (ResourceLocation advancementId : awardOrder()) {
				if (!JjaPlayerProgressionApi.has(serverPlayer, advancementId)) {
					return JjaPlayerProgressionApi.award(serverPlayer, advancementId);
				}
			}
			// When every advancement is already held, the use awards nothing and does not count as
			// consumable.
			return false;
		}
		return false;
	}

	private static List<ResourceLocation> awardOrder() {
		return JjaCommonConfig.DOMAIN_PROGRESSION.get() ? DOMAIN_PROGRESSION_ITEM_AWARD_ORDER : ITEM_AWARD_ORDER;
	}
}
