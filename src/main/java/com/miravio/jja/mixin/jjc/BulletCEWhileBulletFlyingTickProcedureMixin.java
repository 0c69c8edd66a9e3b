/*
 * Wraps JJC's bullet flying tick with a particle context that the adapter enters at HEAD and
 * leaves at RETURN. The context is entered with the bullet and its source entity. In between, each
 * string read from a CompoundTag in execute passes through the adapter with both entities, and the
 * adapter may swap the particle id.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.BulletCEWhileBulletFlyingTickProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.BulletCEWhileBulletFlyingTickProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BulletCEWhileBulletFlyingTickProcedure.class, remap = false)
public abstract class BulletCEWhileBulletFlyingTickProcedureMixin {
    /**
     * Enters the particle context of the bullet and its owner at HEAD; the matching exit sits at every
     * normal return of execute.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, CallbackInfo callbackInfo) {
        // Both entities come straight from execute's arguments; no null check is made here.
        BulletCEWhileBulletFlyingTickProcedureAdapter.enterCEParticleContext(entity, immediatesourceentity);
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(LevelAccessor world, double x, double y, double z, Entity entity, Entity immediatesourceentity, CallbackInfo callbackInfo) {
        // exit takes no arguments, so it ends the current context rather than naming the entities
        // given at HEAD.
        BulletCEWhileBulletFlyingTickProcedureAdapter.exitCEParticleContext();
    }

    /**
     * The place was inferred: every CompoundTag.m_128461_ string read in execute; Ishigori's bullets
     * change only their particle id.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/nbt/CompoundTag;m_128461_(Ljava/lang/String;)Ljava/lang/String;"), remap = false, require = 1)
    private static String jja$resolveParticleId(CompoundTag tag, String key, Operation<String> original,
            @Local(argsOnly = true, ordinal = 0) Entity entity, @Local(argsOnly = true, ordinal = 1) Entity immediatesourceentity) {
        // The native read runs first with the same tag and key. Ordinal 0 picks the entity
        // argument and ordinal 1 immediatesourceentity, matching the HEAD handler's order. The
        // adapter sees the key, so it can tell a particle id from other strings.
        return BulletCEWhileBulletFlyingTickProcedureAdapter.resolveParticleId(entity, immediatesourceentity, key, original.call(tag, key));
    }
}
