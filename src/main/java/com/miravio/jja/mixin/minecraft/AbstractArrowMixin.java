package com.miravio.jja.mixin.minecraft;

import com.miravio.jja.integration.minecraft.adapter.AbstractArrowAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowMixin {
    /** The whole entity hit runs inside one body-part drop motion capture, closed even if it throws. */
    @WrapMethod(method = "m_5790_", remap = false, require = 1)
    private void jja$captureHitMotion(EntityHitResult hitResult, Operation<Void> original) {
        try (AbstractArrowAdapter.MotionCaptureScope scope = AbstractArrowAdapter.beginHitMotionCapture()) {
            original.call(hitResult);
        }
    }

    /**
     * In RCT granite context the hit applies the caster's output instead of the damage and counts
     * as a hit; otherwise vanilla hurt runs.
     */
    @WrapOperation(
            method = "m_5790_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            remap = false,
            require = 1
    )
    private boolean jja$applyRctOutputOnly(Entity target, DamageSource damageSource, float amount,
                                           Operation<Boolean> original) {
        if (AbstractArrowAdapter.applyRctOutputOnly((AbstractArrow) (Object) this, target, damageSource, amount)) {
            return true;
        }
        return original.call(target, damageSource, amount);
    }

    /**
     * The knockback push is skipped for RCT granite; otherwise the motion before and after it is
     * recorded.
     */
    @WrapOperation(
            method = "m_5790_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_5997_(DDD)V"),
            remap = false,
            require = 1
    )
    private void jja$pushAfterHit(LivingEntity target, double x, double y, double z, Operation<Void> original) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        if (AbstractArrowAdapter.shouldSuppressRctGraniteKnockback(arrow, target)) {
            return;
        }
        Vec3 before = AbstractArrowAdapter.captureMotion(target);
        original.call(target, x, y, z);
        AbstractArrowAdapter.recordMotionAfterPush(target, before);
    }
}
