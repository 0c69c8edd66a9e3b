/*
 * Lets an extra hand holding the Items.f_42747_ item save the player on the server. A hand
 * qualifies only when TwinnedBodyExtraHandCombatService.canUseExtraHand allows it. RIGHT is always
 * checked before LEFT, so when both qualify the right hand's item is used. On use, one item is
 * taken from that hand and the change is written back through the inventory service's set. The
 * stat and criterion trigger then fire, the effects are applied, and entity event 35 is broadcast.
 * Callers get true only when an item was actually used.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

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

/**Lets a totem of undying held in an extra hand save the player like a vanilla-held totem.*/
public final class TwinnedBodyExtraHandTotemService {
    private TwinnedBodyExtraHandTotemService() {
    }

    public static boolean hasUsableTotem(@Nullable LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        return isUsableTotem(player, TwinnedBodyExtraHand.RIGHT)
                || isUsableTotem(player, TwinnedBodyExtraHand.LEFT);
    }

    public static boolean tryUseAfterVanillaHandsFail(@Nullable LivingEntity entity, @Nullable DamageSource damageSource) {
        // The two-argument form always asks for health to be restored.
        return tryUseAfterVanillaHandsFail(entity, damageSource, true);
    }

    public static boolean tryUseAfterVanillaHandsFail(@Nullable LivingEntity entity, @Nullable DamageSource damageSource, boolean restoreVanillaHealth) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        // A ServerPlayer whose level reports client side is rejected, so the item is only ever
        // used from server logic.
        if (player.m_9236_().m_5776_()) {
            return false;
        }
        // A null damage source skips the tag check; any source tagged DamageTypeTags.f_268738_
        // blocks use.
        if (damageSource != null && damageSource.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }

        TwinnedBodyExtraHand hand = resolveTotemHand(player);
        if (hand == null) {
            return false;
        }

        ItemStack totem = TwinnedBodyExtraHandInventoryService.get(player, hand);
        // The copy is taken before m_41774_ changes the stack, so the criterion trigger receives
        // the stack with its original count.
        ItemStack used = totem.m_41777_();
        totem.m_41774_(1);
        // m_41774_ changes the stack returned by get in place, and set writes it back so the
        // service's set runs its server sync.
        TwinnedBodyExtraHandInventoryService.set(player, hand, totem);
        player.m_36246_(Stats.f_12982_.m_12902_(Items.f_42747_));
        CriteriaTriggers.f_10551_.m_74431_(player, used);
        applyVanillaTotemEffects(player, restoreVanillaHealth);
        player.m_9236_().m_7605_(player, (byte) 35);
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
                && TwinnedBodyExtraHandInventoryService.get(player, hand).m_150930_(Items.f_42747_);
    }

    private static void applyVanillaTotemEffects(ServerPlayer player, boolean restoreVanillaHealth) {
        // When false, health is left as it is, but the remaining calls and effects still apply.
        if (restoreVanillaHealth) {
            player.m_21153_(1.0F);
        }
        player.m_21219_();
        // Durations are in ticks: 900 with amplifier 1, then 100 with amplifier 1, then 800 with
        // amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
    }
}
