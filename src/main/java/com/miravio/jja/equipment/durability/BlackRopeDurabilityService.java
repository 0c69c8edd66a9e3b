/*
 * Takes one durability point from a held black rope after a player's physical technique hurts a
 * living entity. All guards must pass first: a player source, a living target, a level where
 * m_5776_ is false, a real damage signal and the player's PhysicalAttack flag.
 */
package com.miravio.jja.equipment.durability;

import com.miravio.jja.equipment.EffectiveHandItems;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class BlackRopeDurabilityService {
    /**
     * Tolerance so floating-point noise in health values is not read as a hit.
     */
    private static final double HEALTH_EPSILON = 0.0001D;

    private BlackRopeDurabilityService() {
    }

    public static void hurtAfterPhysicalTechniqueDamage(@Nullable Entity souceEntity, @Nullable Entity entity,
            double oldHealth, double currentHealth, boolean healthDamageApplied) {
        // Any failed guard returns without touching items; the player binding exists only once the
        // first instanceof test has passed.
        if (!(souceEntity instanceof Player player) || !(entity instanceof LivingEntity)
                || player.m_9236_().m_5776_() || !didDamageApply(currentHealth, oldHealth, healthDamageApplied)
                || !isPhysicalAttack(player)) {
            return;
        }
        // The filter compares item identity, so any stack of the black rope item matches, whatever
        // its count or data.
        EffectiveHandItems.hurtMatching(player, stack -> stack.m_41720_() == JjcItems.get(JjcItem.BLACK_ROPE), 1);
    }

    private static boolean didDamageApply(double currentHealth, double oldHealth, boolean healthDamageApplied) {
        // Example: old 20.0 and current 19.99995 fall within the epsilon, so only the flag can
        // count; current 19.5 counts on its own.
        return currentHealth < oldHealth - HEALTH_EPSILON || healthDamageApplied;
    }

    private static boolean isPhysicalAttack(Player player) {
        JjcPlayerState player_vars = JjcPlayerStates.find(player);
        // A player with no state record is treated as not making a physical attack.
        return player_vars != null && player_vars.PhysicalAttack;
    }
}
