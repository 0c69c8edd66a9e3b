/*
 * Reacts to a lost Sukuna effect on the server by scheduling a check two ticks later. That check
 * removes the domain expansion effect only from a ServerPlayer whose PlayerCurseTechnique or
 * PlayerCurseTechnique2 rounds to 21, who lacks the Sukuna effect and who still has domain
 * expansion.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.itadori;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.JjcTickScheduler;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class ItadoriSukunaDomainLifecycleService {
    private static final int CLEANUP_DELAY_TICKS = 2;

    private ItadoriSukunaDomainLifecycleService() {
    }

    public static void requestDomainCleanupAfterSukunaEffectLoss(LevelAccessor world, Entity entity) {
        if (world == null || world.m_5776_() || entity == null) {
            return;
        }

        // Effects are re-read when the task runs, so if the Sukuna effect is present again by
        // then, nothing is removed.
        JjcTickScheduler.schedule(CLEANUP_DELAY_TICKS, () -> cleanupDomainIfSukunaEffectEnded(entity));
    }

    private static void cleanupDomainIfSukunaEffectEnded(Entity entity) {
        // Entities other than server players are skipped, even though the task was scheduled for
        // them.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (!isItadoriPlayer(player)) {
            return;
        }
        if (player.m_21023_(JjcEffects.get(JjcEffect.SUKUNA_EFFECT))) {
            return;
        }
        if (!player.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))) {
            return;
        }

        player.m_21195_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
    }

    private static boolean isItadoriPlayer(LivingEntity entity) {
        JjcPlayerState variables = JjcPlayerStates.find(entity);
        // A missing player state counts as not matching, so no effect is removed.
        if (variables == null) {
            return false;
        }

        return Math.round(variables.PlayerCurseTechnique) == 21L
                || Math.round(variables.PlayerCurseTechnique2) == 21L;
    }
}
