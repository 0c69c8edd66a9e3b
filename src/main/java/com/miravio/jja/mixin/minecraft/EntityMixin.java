package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.EntityAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMixin {
    /** A non-null override from the adapter replaces vanilla's isInvulnerableTo answer. */
    @ModifyReturnValue(method = "m_6673_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$resolveInvulnerability(boolean original, DamageSource damageSource) {
        Boolean override = EntityAdapter.resolveInvulnerabilityOverride((Entity) (Object) this, damageSource);
        return override != null ? override : original;
    }

    /** Inside the shadow dimension gravity is off, whatever vanilla says. */
    @ModifyReturnValue(method = "m_20068_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$disableGravityInShadowDimension(boolean original) {
        return original || EntityAdapter.shouldDisableGravity((Entity) (Object) this);
    }

    /** A non-null override from the adapter replaces vanilla's isEyeInFluid answer. */
    @ModifyReturnValue(method = "m_204029_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$resolveEyeInFluid(boolean original, TagKey<Fluid> fluidTag) {
        Boolean override = EntityAdapter.resolveEyeInFluidOverride((Entity) (Object) this, fluidTag);
        return override != null ? override : original;
    }

    /** A non-null override from the adapter replaces vanilla's isInWall answer. */
    @ModifyReturnValue(method = "m_5830_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$resolveInWall(boolean original) {
        Boolean override = EntityAdapter.resolveInWallOverride((Entity) (Object) this);
        return override != null ? override : original;
    }

    /** A non-null override from the adapter replaces vanilla's canCollideWith answer. */
    @ModifyReturnValue(method = "m_7337_", at = @At("RETURN"), remap = false, require = 1)
    private boolean jja$resolveCanCollideWith(boolean original, Entity obstacle) {
        Boolean override = EntityAdapter.resolveCanCollideWithOverride((Entity) (Object) this, obstacle);
        return override != null ? override : original;
    }

    /** push(entity) does nothing when the adapter suppresses the push between this and the entity. */
    @Inject(method = "m_7334_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressPush(Entity pushed, CallbackInfo ci) {
        if (EntityAdapter.shouldSuppressPush((Entity) (Object) this, pushed)) {
            ci.cancel();
        }
    }

    /** Inside the shadow dimension falling below the world does not remove the entity. */
    @Inject(method = "m_6088_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressBelowWorldTransition(CallbackInfo ci) {
        if (EntityAdapter.shouldSuppressBelowWorldTransition((Entity) (Object) this)) {
            ci.cancel();
        }
    }

    /** Every getBoundingBox answer is the box the body-health limb penalty leaves (place inferred). */
    @ModifyReturnValue(method = "m_20191_", at = @At("RETURN"), remap = false, require = 1)
    private AABB jja$adjustBodyHealthBoundingBox(AABB original) {
        return EntityAdapter.adjustBodyHealthBoundingBox((Entity) (Object) this, original);
    }
}
