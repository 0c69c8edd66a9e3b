/*
 * Consumes a totem of undying held in one of the two twinned-body extra hands and applies its
 * revival to the player. On the server it picks the right extra hand before the left and removes
 * one totem from that hand's stored stack. It then records the item-use statistic, fires the
 * used-totem advancement trigger, applies fresh effects and broadcasts an entity event. Whether a
 * hand is usable, and what it holds, come from the combat and inventory services.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TwinnedBodyExtraHandTotemService {
	private TwinnedBodyExtraHandTotemService() {
	}

	/**
	 * False for null and for any non-player; otherwise true when either extra hand is usable and
	 * holds a totem, with no side effects.
	 */
	public static boolean hasUsableTotem(@Nullable LivingEntity livingEntity) {
		if (livingEntity instanceof Player player) {
			return isUsableTotem(player, TwinnedBodyExtraHand.RIGHT) || isUsableTotem(player, TwinnedBodyExtraHand.LEFT);
		}

		return false;
	}

	public static boolean tryUseAfterVanillaHandsFail(@Nullable LivingEntity livingEntity, @Nullable DamageSource damageSource) {
		return tryUseAfterVanillaHandsFail(livingEntity, damageSource, true);
	}

	/**
	 * Returns true only after a totem was consumed; with restoreVanillaHealth false, health is
	 * left for the caller to set.
	 */
	public static boolean tryUseAfterVanillaHandsFail(@Nullable LivingEntity livingEntity, @Nullable DamageSource damageSource, boolean restoreVanillaHealth) {
		if (!(livingEntity instanceof ServerPlayer player) || player.level().isClientSide()) {
			return false;
		}

		// A null source passes, but a totem never stops a source tagged as bypassing
		// invulnerability.
		if (damageSource != null && damageSource.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return false;
		}

		TwinnedBodyExtraHand hand = resolveTotemHand(player);
		if (hand == null) {
			return false;
		}

		ItemStack stack = TwinnedBodyExtraHandInventoryService.get(player, hand);
		// The copy is taken before shrinking, so the advancement trigger sees the totem as it was
		// held. A stack of 1 becomes empty, and that empty stack is written back to the hand.
		ItemStack usedTotem = stack.copy();
		stack.shrink(1);
		TwinnedBodyExtraHandInventoryService.set(player, hand, stack);

		player.awardStat(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING));
		CriteriaTriggers.USED_TOTEM.trigger(player, usedTotem);
		applyVanillaTotemEffects(player, restoreVanillaHealth);
		player.level().broadcastEntityEvent(player, (byte) 35);

		return true;
	}

	@Nullable
	private static TwinnedBodyExtraHand resolveTotemHand(Player player) {
		if (isUsableTotem(player, TwinnedBodyExtraHand.RIGHT)) {
			return TwinnedBodyExtraHand.RIGHT;
		}
		if (isUsableTotem(player, TwinnedBodyExtraHand.LEFT)) {
			return TwinnedBodyExtraHand.LEFT;
		}

		return null;
	}

	private static boolean isUsableTotem(Player player, TwinnedBodyExtraHand hand) {
		return TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)
			&& TwinnedBodyExtraHandInventoryService.get(player, hand).is(Items.TOTEM_OF_UNDYING);
	}

	private static void applyVanillaTotemEffects(ServerPlayer player, boolean restoreVanillaHealth) {
		if (restoreVanillaHealth) {
			player.setHealth(1.0F);
		}
		// Effects are cleared before the three below are added, so those three survive. Durations
		// are in ticks and amplifiers start at 0, so 900 ticks at amplifier 1 is Regeneration II.
		player.removeAllEffects();
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
		player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
		player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
	}
}
