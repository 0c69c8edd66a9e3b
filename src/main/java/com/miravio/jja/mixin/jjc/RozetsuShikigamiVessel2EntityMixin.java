package com.miravio.jja.mixin.jjc;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselAnimationService;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.mcreator.jujutsucraft.entity.RozetsuShikigamiVessel2Entity;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RozetsuShikigamiVessel2Entity.class, remap = false)
public abstract class RozetsuShikigamiVessel2EntityMixin {

    /**
     * Each isMoving() result inside movementPredicate passes through the service; require = 1 makes
     * loading fail if no call matches.
     */
    @ModifyExpressionValue(method = "movementPredicate", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/core/animation/AnimationState;isMoving()Z"), require = 1, remap = false)
    private boolean jja$resolveWalkMoving(boolean original) {
        // The cast goes through Object because the mixin class is not an Entity at compile time.
        return RozetsuVesselAnimationService.resolveWalkMoving((Entity) (Object) this, original);
    }

    /**
     * The limb swing amount read by movementPredicate goes through the service in the same way.
     */
    @ModifyExpressionValue(method = "movementPredicate", at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/core/animation/AnimationState;getLimbSwingAmount()F"), require = 1, remap = false)
    private float jja$resolveWalkLimbSwingAmount(float original) {
        return RozetsuVesselAnimationService.resolveWalkLimbSwingAmount((Entity) (Object) this, original);
    }
}
