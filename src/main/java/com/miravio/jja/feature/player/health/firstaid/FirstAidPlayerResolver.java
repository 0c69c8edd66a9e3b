/*
 * Narrows an entity to a Player, but only while First Aid is loaded.
 */
package com.miravio.jja.feature.player.health.firstaid;

import com.miravio.jja.compat.firstaid.FirstAidCompatRuntime;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

final class FirstAidPlayerResolver {
    private FirstAidPlayerResolver() {
    }

    @Nullable
    static Player resolve(@Nullable Entity entity) {
        // Returns null for null or non-player input, when m_5776_ is true, or when First Aid is
        // absent.
        if (!(entity instanceof Player player) || player.m_9236_().m_5776_() || !FirstAidCompatRuntime.isFirstAidLoaded()) {
            return null;
        }

        return player;
    }
}
