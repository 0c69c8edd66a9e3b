/*
 * Runs each ThrowingItemOnEntityTickUpdateProcedure.execute call inside a
 * TwinnedBodyDragonBone.ReturnScope that ThrowingItemOnEntityTickUpdateProcedureAdapter opens from
 * the call's world and entity.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.miravio.jja.integration.jjc.adapter.procedure.ThrowingItemOnEntityTickUpdateProcedureAdapter;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyDragonBone;

import net.mcreator.jujutsucraft.procedures.ThrowingItemOnEntityTickUpdateProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ThrowingItemOnEntityTickUpdateProcedure.class, remap = false)
public abstract class ThrowingItemOnEntityTickUpdateProcedureMixin {
    /**
     * The native tick runs inside the Dragon Bone return scope; the scope closes even if the native
     * code throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$twinnedBodyDragonBoneReturn(LevelAccessor world, double x, double y, double z, Entity entity,
            Operation<Void> original) {
        // The scope opens before the native tick starts, and try-with-resources closes it after
        // the tick returns or throws. The body never reads the variable, which is held only so
        // that it gets closed.
        try (TwinnedBodyDragonBone.ReturnScope scope =
                ThrowingItemOnEntityTickUpdateProcedureAdapter.beginTwinnedBodyDragonBoneReturn(world, entity)) {
            original.call(world, x, y, z, entity);
        }
    }
}
