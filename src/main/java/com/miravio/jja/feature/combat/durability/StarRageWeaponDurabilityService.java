/*
 * Turns damage dealt by a player under the Star Rage effect into durability loss on matching held
 * items. hurtAfterDamage checks attacker, target and effect, rounds the dealt damage to a whole
 * amount, and hands that amount plus the shouldHurtWeapon filter to
 * TwinnedBodyEffectiveMainHandService.
 */
package com.miravio.jja.feature.combat.durability;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;

import java.util.Objects;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Applies outgoing damage dealt under Star Rage as durability loss to the attacker's held weapon.
 * Creative players and Garuda weapons are exempt.
 */
public final class StarRageWeaponDurabilityService {
    private StarRageWeaponDurabilityService() {
    }

    public static void hurtAfterDamage(
            @Nullable Entity attacker,
            @Nullable Entity target,
            double oldHealth,
            double currentHealth,
            double bodyHealthPartHealthLoss) {
        if (!(attacker instanceof Player player) || !(target instanceof LivingEntity) || player.m_9236_().m_5776_()) {
            return;
        }
        if (player.m_7500_() || !player.m_21023_(Objects.requireNonNull(JujutsucraftModMobEffects.STAR_RAGE.get()))) {
            return;
        }
        // Zero or less means nothing to apply, so no item is touched.
        int durabilityDamage = resolveDurabilityDamage(oldHealth, currentHealth, bodyHealthPartHealthLoss);
        if (durabilityDamage <= 0) {
            return;
        }

        TwinnedBodyEffectiveMainHandService.hurtMatching(
                player,
                StarRageWeaponDurabilityService::shouldHurtWeapon,
                durabilityDamage);
    }

    public static int resolveDurabilityDamage(double oldHealth, double currentHealth, double bodyHealthPartHealthLoss) {
        return Mth.m_14165_(resolveDealtDamage(oldHealth, currentHealth, bodyHealthPartHealthLoss));
    }

    /**
     * Takes the larger of the health drop and the BodyHealth part loss, floored at zero: old 20,
     * current 14.5, part loss 3 gives 5.5; a heal (current above old) with no part loss gives 0.
     */
    public static double resolveDealtDamage(double oldHealth, double currentHealth, double bodyHealthPartHealthLoss) {
        return Math.max(0.0D, Math.max(oldHealth - currentHealth, bodyHealthPartHealthLoss));
    }

    /**
     * Accepts only non-null, non-empty stacks that pass the damageable check and are neither
     * Garuda item.
     */
    static boolean shouldHurtWeapon(@Nullable ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41763_()
                && !isGarudaWeapon(stack);
    }

    private static boolean isGarudaWeapon(ItemStack stack) {
        Item item = stack.m_41720_();
        return item == JujutsucraftModItems.GARUDA_ITEM.get() || item == JujutsucraftModItems.GARUDA_ITEM_BALL.get();
    }
}
