/*
 * Routes entity data writes through SynchedEntityDataAdapter. The owning entity is recorded when
 * the data object is constructed, and every value passed to set(accessor, value, boolean) is
 * handed to resolveBodyHealthDataWrite along with that owner, this data object and the accessor.
 * Whatever the adapter returns replaces the argument before the vanilla write goes ahead.
 */
package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.SynchedEntityDataAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SynchedEntityData.class)
public abstract class SynchedEntityDataMixin {
    /**
     * Set once, at the end of construction, and not written anywhere else in this mixin.
     */
    @Unique
    private Entity jja$owner;

    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void jja$captureBodyHealthOwner(Entity entity, CallbackInfo ci) {
        this.jja$owner = entity;
    }

    @ModifyVariable(
            method = "set(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;Z)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 1
    )
    private <T> T jja$routeBodyHealthVanillaDataWrite(T value,
                                                     @Local(argsOnly = true) EntityDataAccessor<T> accessor) {
        return SynchedEntityDataAdapter.resolveBodyHealthDataWrite(
                this.jja$owner,
                (SynchedEntityData) (Object) this,
                accessor,
                value
        );
    }
}
