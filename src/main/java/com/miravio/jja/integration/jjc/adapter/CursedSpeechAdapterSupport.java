/*
 * Forwards a pending no-hit usage refund for an entity and its JjcPlayerState to
 * InumakiJjcHooks.refundPendingUsage, adding no logic of its own.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.jjc.character.InumakiJjcHooks;
import com.miravio.jja.player.jjc.JjcPlayerState;

import net.minecraft.world.entity.Entity;

final class CursedSpeechAdapterSupport {
    private CursedSpeechAdapterSupport() {
    }

    static void refundPendingNoHitUsage(Entity entity, JjcPlayerState state) {
        InumakiJjcHooks.refundPendingUsage(entity, state);
    }
}
