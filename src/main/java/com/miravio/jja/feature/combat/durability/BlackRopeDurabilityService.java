/*
 * Wears a held Black Rope by one point after a hit by a player attacker on a living target. It
 * runs only when the hit lowered health or applied BodyHealth damage and the player's variables
 * mark a physical attack; the durability change goes through TwinnedBodyEffectiveMainHandService
 * with a Black Rope predicate.
 */
package com.miravio.jja.feature.combat.durability;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Damages a held Black Rope after a physical-technique hit that dealt body or BodyHealth damage.
 */
public final class BlackRopeDurabilityService {
    /**
     * Health drops no larger than this are ignored: going from 20 to 19.99995 does not count,
     * while 20 to 19.9 does.
     */
    private static final double HEALTH_EPSILON = 0.0001D;

    private BlackRopeDurabilityService() {
    }

    public static void hurtAfterPhysicalTechniqueDamage(
            @Nullable Entity attacker,
            @Nullable Entity target,
            double oldHealth,
            double currentHealth,
            boolean bodyHealthDamageApplied) {
        if (!(attacker instanceof Player player) || !(target instanceof LivingEntity) || player.m_9236_().m_5776_()) {
            return;
        }
        if (!didDamageApply(oldHealth, currentHealth, bodyHealthDamageApplied) || !isPhysicalAttack(player)) {
            return;
        }

        TwinnedBodyEffectiveMainHandService.hurtMatching(
                player,
                stack -> stack.m_41720_() == JujutsucraftModItems.BLACK_ROPE.get(),
                1);
    }

    private static boolean didDamageApply(double oldHealth, double currentHealth, boolean bodyHealthDamageApplied) {
        return currentHealth < oldHealth - HEALTH_EPSILON || bodyHealthDamageApplied;
    }

    /**
     * Missing player variables count as not a physical attack, so no rope is worn.
     */
    private static boolean isPhysicalAttack(Player player) {
        JujutsucraftModVariables.PlayerVariables playerVariables =
                JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
        return playerVariables != null && playerVariables.PhysicalAttack;
    }
}
