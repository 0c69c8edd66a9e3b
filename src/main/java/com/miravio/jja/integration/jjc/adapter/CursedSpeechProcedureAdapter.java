/*
 * Hooks for the cursed speech procedure: one refunds a pending no-hit usage using a player state
 * copied from the native variables, one gates an extra cooldown on the entity's stored hit count,
 * and one scales backlash damage down for non-players.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CursedSpeechProcedureAdapter {
    /**
     * Persistent-data key read as a number; a value of 1 or more counts as at least one hit.
     */
    private static final String KEY_HIT_COUNT = "cnt10";

    private CursedSpeechProcedureAdapter() {
    }

    public static void afterNoHitUsageRefund(Entity entity, JujutsucraftModVariables.PlayerVariables playerVariables) {
        CursedSpeechAdapterSupport.refundPendingNoHitUsage(entity, JjcPlayerStateAdapter.copyFrom(playerVariables));
    }

    public static boolean shouldApplyDontMoveAdditionalCooldown(Entity entity) {
        // A null entity, or a stored count below 1, skips the extra cooldown.
        return entity != null && entity.getPersistentData().m_128459_(KEY_HIT_COUNT) >= 1.0D;
    }

    public static float resolveBacklashDamage(Entity entity, float amount) {
        if (entity instanceof Player) {
            return amount;
        }
        // Non-players take a fifth of the backlash, so an amount of 10 becomes 2.
        return amount / 5.0F;
    }
}
