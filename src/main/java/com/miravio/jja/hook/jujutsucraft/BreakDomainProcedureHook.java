/*
 * Wraps the write of a barrier-break flag into a compound tag. The original put runs only when
 * JjaDomainApi does not suppress a shared-interior barrier break for this world, entity, key and
 * flag.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class BreakDomainProcedureHook {
    private BreakDomainProcedureHook() {
    }

    public static void putBarrierBreak(CompoundTag compound, String key, boolean breakFlag, LevelAccessor world, Entity entity, Operation<Void> operation) {
        // When suppressed, the tag is left untouched, so no value for the key is written at all.
        if (!JjaDomainApi.shouldSuppressSharedInteriorBarrierBreak(world, entity, key, breakFlag)) {
            operation.call(compound, key, breakFlag);
        }
    }

}
