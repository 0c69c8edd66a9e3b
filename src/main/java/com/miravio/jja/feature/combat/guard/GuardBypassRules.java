/*
 * Decides whether an attack gets past the Jujutsucraft guard. It does when the attacker is a
 * living entity whose effective main hand holds a slash weapon, unless the defending player holds
 * a guard-eligible weapon in the main hand, the offhand or a usable extra hand.
 */
package com.miravio.jja.feature.combat.guard;

import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandStateRules;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandInventoryService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GuardBypassRules {
    private GuardBypassRules() {
    }

    public static boolean shouldBypassJujutsucraftGuard(@Nullable Entity defender, @Nullable Entity attacker) {
        if (!(attacker instanceof LivingEntity livingEntity)) {
            return false;
        }
        if (hasGuardEligibleWeapon(defender)) {
            return false;
        }
        return TwinnedBodyEffectiveMainHandService.hasMatching(livingEntity, PlayerHandStateRules::isSlashWeapon);
    }

    private static boolean hasGuardEligibleWeapon(@Nullable Entity entity) {
        // Only players are checked for a guarding weapon, so a non-player or null defender never
        // stops the bypass.
        if (!(entity instanceof Player player)) {
            return false;
        }
        return PlayerHandStateRules.isGuardEligibleWeapon(player, player.m_21205_())
                || PlayerHandStateRules.isGuardEligibleWeapon(player, player.m_21206_())
                || TwinnedBodyExtraHandInventoryService.hasUsableExtraHandMatching(player,
                        stack -> PlayerHandStateRules.isGuardEligibleWeapon(player, stack));
    }
}
