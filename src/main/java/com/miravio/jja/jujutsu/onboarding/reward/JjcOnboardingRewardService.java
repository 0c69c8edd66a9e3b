package com.miravio.jja.jujutsu.onboarding.reward;

import com.miravio.jja.jujutsu.onboarding.OnboardingSettings;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Starter rewards handed out when a server player earns JJC's start advancement.
 */
public final class JjcOnboardingRewardService {
	static final ResourceLocation START_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "start_jujutsu_craft");

	private JjcOnboardingRewardService() {
	}

	public static boolean shouldGrantForAdvancement(@Nullable ResourceLocation earnedAdvancementId, boolean serverPlayer) {
		return serverPlayer && START_ADVANCEMENT_ID.equals(earnedAdvancementId);
	}

	/**
	 * Gives the configured numbers of cursed technique and profession changers; a count of 0 or less
	 * gives none. Items that do not fit are dropped at the player.
	 */
	public static void grantConfiguredRewards(Player player) {
		give(player, JjcItems.get(JjcItem.CURSED_TECHNIQUE_CHANGER), OnboardingSettings.cursedTechniqueChangerCount());
		give(player, JjcItems.get(JjcItem.PROFESSION_CHANGER), OnboardingSettings.professionChangerCount());
	}

	/**
	 * While the forced random technique rule is on, one cursed technique changer from the inventory
	 * is used at once, as if from the main hand. The main hand item is put back afterwards and what
	 * is left of the changer returns to its slot. Returns whether a changer was used.
	 */
	public static boolean useCursedTechniqueChangerIfForced(Player player) {
		if (!JjcOnboardingRules.forceRandomTechnique()) {
			return false;
		}
		Item changerItem = JjcItems.get(JjcItem.CURSED_TECHNIQUE_CHANGER);
		Inventory inventory = player.m_150109_();
		int slot = findSlot(inventory, changerItem);
		if (slot < 0) {
			return false;
		}
		ItemStack held = player.m_21205_();
		ItemStack changer = inventory.m_8020_(slot);
		if (held == changer) {
			held = ItemStack.f_41583_;
		}
		inventory.m_6836_(slot, ItemStack.f_41583_);
		player.m_21008_(InteractionHand.MAIN_HAND, changer);
		changer.m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
		ItemStack remaining = player.m_21205_();
		player.m_21008_(InteractionHand.MAIN_HAND, held);
		if (inventory.m_8020_(slot).m_41619_()) {
			inventory.m_6836_(slot, remaining);
		} else if (!remaining.m_41619_()) {
			ItemHandlerHelper.giveItemToPlayer(player, remaining);
		}
		return true;
	}

	private static void give(Player player, @Nullable Item item, int count) {
		if (item == null) {
			return;
		}
		for (int index = 0; index < count; index++) {
			ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(item));
		}
	}

	private static int findSlot(Inventory inventory, @Nullable Item item) {
		if (item == null) {
			return -1;
		}
		for (int slot = 0; slot < inventory.m_6643_(); slot++) {
			if (inventory.m_8020_(slot).m_150930_(item)) {
				return slot;
			}
		}
		return -1;
	}
}
