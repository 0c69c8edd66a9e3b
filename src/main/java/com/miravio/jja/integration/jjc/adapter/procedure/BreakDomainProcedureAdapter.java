/*
 * Wraps the procedure's boolean write into a tag so that DomainSessionCleanupRuntime can veto it:
 * when it asks to suppress the shared interior barrier break for this world, entity, key and
 * value, the write is skipped, and otherwise the original write runs.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainSessionCleanupRuntime;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class BreakDomainProcedureAdapter {
    private BreakDomainProcedureAdapter() {
    }

    public static void putBarrierBreak(CompoundTag tag, String key, boolean value,
                                       LevelAccessor world, Entity entity,
                                       Operation<Void> original) {
        if (DomainSessionCleanupRuntime.shouldSuppressSharedInteriorBarrierBreak(world, entity, key, value)) {
            return;
        }
        original.call(tag, key, value);
    }
}
