/*
 * Charges durability to the held weapons of a player under the Star Rage effect, in proportion to
 * the damage dealt. Dealt damage is the larger of the health drop and a separately reported
 * body-part loss, rounded up. EffectiveHandItems then applies that amount, using a filter that
 * rejects null and empty stacks, stacks failing m_41763_, and both Garuda items.
 */
package com.miravio.jja.equipment.durability;

import com.miravio.jja.equipment.EffectiveHandItems;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class StarRageWeaponDurabilityService {
    private StarRageWeaponDurabilityService() {
    }

    public static void hurtAfterDamage(@Nullable Entity source, @Nullable Entity target, double oldHealth,
            double currentHealth, double bodyPartHealthLoss) {
        // Exits for non-player sources, non-living targets, levels where m_5776_ is true, players
        // for whom m_7500_ holds, and players without Star Rage; requireNonNull fails fast if that
        // effect is not registered.
        if (!(source instanceof Player player) || !(target instanceof LivingEntity) || player.m_9236_().m_5776_()
                || player.m_7500_() || !player.m_21023_(Objects.requireNonNull(JjcEffects.get(JjcEffect.STAR_RAGE)))) {
            return;
        }

        int durabilityDamage = resolveDurabilityDamage(oldHealth, currentHealth, bodyPartHealthLoss);
        // A zero result, meaning no measurable damage, skips the hand-item walk entirely.
        if (durabilityDamage > 0) {
            EffectiveHandItems.hurtMatching(player, StarRageWeaponDurabilityService::shouldHurtWeapon, durabilityDamage);
        }
    }

    public static int resolveDurabilityDamage(double oldHealth, double currentHealth, double bodyPartHealthLoss) {
        // m_14165_ rounds up, so 2.1 dealt becomes 3 durability, while 0 stays 0.
        return Mth.m_14165_(resolveDealtDamage(oldHealth, currentHealth, bodyPartHealthLoss));
    }

    public static double resolveDealtDamage(double oldHealth, double currentHealth, double bodyPartHealthLoss) {
        // Example: old 20, current 17 and body-part loss 5 give 5; old 10, current 12 and no
        // body-part loss give -2, which is clamped to 0.
        return Math.max(0.0D, Math.max(oldHealth - currentHealth, bodyPartHealthLoss));
    }

    static boolean shouldHurtWeapon(@Nullable ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41763_()
                && !isGarudaWeapon(stack);
    }

    private static boolean isGarudaWeapon(ItemStack stack) {
        Item item = stack.m_41720_();
        return item == JjcItems.get(JjcItem.GARUDA_ITEM) || item == JjcItems.get(JjcItem.GARUDA_ITEM_BALL);
    }
}
