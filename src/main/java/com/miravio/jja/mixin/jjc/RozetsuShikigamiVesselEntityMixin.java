package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselAnimationService;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVesselEntity;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RozetsuShikigamiVesselEntity.class, remap = false)
public abstract class RozetsuShikigamiVesselEntityMixin {

    /**
     * Every isMoving() result in movementPredicate is replaced by the service's answer; with require
     * = 1, loading fails if no call matches.
     */
    @ModifyExpressionValue(method = "movementPredicate", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/core/animation/AnimationState;isMoving()Z"), require = 1, remap = false)
    private boolean jja$resolveWalkMoving(boolean original) {
        // Casting via Object is needed because the mixin is not an Entity at compile time.
        return RozetsuVesselAnimationService.resolveWalkMoving((Entity) (Object) this, original);
    }

    /**
     * The limb swing amount in movementPredicate is routed through the service the same way.
     */
    @ModifyExpressionValue(method = "movementPredicate", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/core/animation/AnimationState;getLimbSwingAmount()F"), require = 1, remap = false)
    private float jja$resolveWalkLimbSwingAmount(float original) {
        return RozetsuVesselAnimationService.resolveWalkLimbSwingAmount((Entity) (Object) this, original);
    }
}
