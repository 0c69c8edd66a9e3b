/*
 * Delegates frame acceleration for the projection sorcery AI to NaoyaProjectionFrameRuntime,
 * passing the world and entity; nothing is returned.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.naoya.NaoyaProjectionFrameRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIProjectionSorceryProcedureAdapter {
    private AIProjectionSorceryProcedureAdapter() {}

    public static void accelerateProjectionFrames(LevelAccessor world, Entity entity) {
        NaoyaProjectionFrameRuntime.accelerateProjectionFrames(world, entity);
    }
}
