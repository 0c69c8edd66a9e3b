/*
 * Wraps the player model's animation setup. The adapter holds the entity and model being posed for
 * the whole of vanilla's run, then copies twinned-body arm poses onto the model once vanilla
 * posing is done. Enter and exit bracket every call, so the context is set for exactly one model
 * at a time.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.PlayerModelAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    /**
     * setupAnim runs inside the setup-animation context; once vanilla has posed the model, the
     * twinned-body arm poses are synced. The context is exited even if either throws.
     */
    @WrapMethod(
            method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            remap = false,
            require = 1
    )
    private void jja$setupAnimWithTwinnedBodyArmPoses(LivingEntity livingEntity, float limbSwing, float limbSwingAmount,
                                                      float ageInTicks, float netHeadYaw, float headPitch,
                                                      Operation<Void> original) {
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // Enter must come before the original call so the context is in place for all of vanilla's
        // posing.
        PlayerModelAdapter.enterSetupAnimation(livingEntity, model);
        try {
            original.call(livingEntity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Sync runs only after a normal return of the original, so it reads vanilla's finished
            // arm angles. If the original throws, sync is skipped, but the exit in finally still
            // runs.
            PlayerModelAdapter.syncTwinnedBodyArmPoses(livingEntity, model);
        } finally {
            PlayerModelAdapter.exitSetupAnimation();
        }
    }
}
