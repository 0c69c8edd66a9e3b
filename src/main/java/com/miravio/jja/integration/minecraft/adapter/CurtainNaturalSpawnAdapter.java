/*
 * Allows a natural spawn only when the original check passed and the curtain runtime permits
 * spawning at the mob's coordinates; a false original skips the curtain query.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainRuntimeService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

public final class CurtainNaturalSpawnAdapter {
    private CurtainNaturalSpawnAdapter() {
    }

    public static boolean resolveNaturalSpawnPosition(boolean original, ServerLevel level, Mob mob) {
        return original && CurtainRuntimeService.allowsNaturalSpawn(level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
    }
}
