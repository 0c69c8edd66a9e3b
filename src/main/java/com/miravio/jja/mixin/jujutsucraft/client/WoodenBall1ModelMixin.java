/*
 * Once the wooden ball model's custom animations are set, passes the model and its entity to
 * WoodenBall1ModelHook to adjust the direction of the shot.
 */
package com.miravio.jja.mixin.jujutsucraft.client;

import com.miravio.jja.hook.jujutsucraft.client.WoodenBall1ModelHook;

import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;
import net.mcreator.jujutsucraft.entity.model.WoodenBall1Model;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

@Mixin(value = WoodenBall1Model.class, remap = false)
public abstract class WoodenBall1ModelMixin extends GeoModel<WoodenBall1Entity> {
	/**
	 * TAIL runs the hook after the original animation code, so the original code cannot overwrite
	 * the hook's changes.
	 */
	@Inject(method = "setCustomAnimations", at = @At("TAIL"), remap = false, require = 1)
	private void jja$fixHanamiWoodenBallShotDirection(WoodenBall1Entity animatable, long instanceId, AnimationState<WoodenBall1Entity> animationState, CallbackInfo ci) {
		WoodenBall1ModelHook.fixJjaShotDirection(this, animatable);
	}
}
