/*
 * Splits natural hunger healing for a player between the mod's body-health recovery and the native
 * heal. `shouldAllowNaturalHeal` gates every path: it is false while a revive is waiting or the
 * player counts as a cursed spirit. `prepareNaturalHeal` first recovers brain damage, then offers
 * the amount to body health. It returns what native code should still heal.
 * `enterNaturalHealScope` adapts the soul coordinator's heal scope so callers can close it with
 * try-with-resources.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthRecoveryService;
import com.miravio.jja.jujutsu.rct.RCTBrainService;
import com.miravio.jja.jujutsu.rct.RCTMath;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.jujutsu.soul.SoulRecoveryCoordinator;

import net.minecraft.world.entity.player.Player;

public final class FoodDataAdapter {
    private FoodDataAdapter() {
    }

    public static boolean shouldAllowNaturalHeal(Player player) {
        return !ReviveFlowService.isWaiting(player) && !RCTMath.isCursedSpirit(player);
    }

    /**
     * A player the native check rejects still counts as a candidate when healing is allowed and
     * brain damage exists, so the heal path can run and recover it.
     */
    public static boolean shouldTreatAsNaturalHealCandidate(Player player, boolean nativeCanHeal) {
        return nativeCanHeal || (shouldAllowNaturalHeal(player) && RCTBrainService.hasBrainDamage(player));
    }

    public static float prepareNaturalHeal(Player player, float amount) {
        boolean allowed = shouldAllowNaturalHeal(player);
        boolean handledByBodyHealth = false;
        if (allowed) {
            // Brain damage is recovered before body health takes the amount, and this happens
            // whether or not body health then handles the heal.
            RCTBrainService.recoverBrainDamageFromNaturalHunger(player);
            handledByBodyHealth = BodyHealthRecoveryService.applyNaturalRecoveryExcludingZeroParts(player, amount);
        }
        return resolveNativeHealAmount(allowed, handledByBodyHealth, amount);
    }

    public static NaturalHealScope enterNaturalHealScope() {
        SoulRecoveryCoordinator.DirectHealScope healScope = SoulRecoveryCoordinator.enterNaturalHungerHeal();
        return healScope::close;
    }

    /**
     * Example: allowed with body health not handling 2.0 returns 2.0. If body health handled it,
     * or healing is disallowed, the result is 0.0, so the heal is never applied twice.
     */
    static float resolveNativeHealAmount(boolean allowed, boolean handledByBodyHealth, float amount) {
        return allowed && !handledByBodyHealth ? amount : 0.0F;
    }

    @FunctionalInterface
    public interface NaturalHealScope extends AutoCloseable {
        @Override
        void close();
    }
}
